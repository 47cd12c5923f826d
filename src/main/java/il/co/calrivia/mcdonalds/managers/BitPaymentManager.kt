/*
 * Runs a payment through an external app as a five-step process: step 1 sends the payment request,
 * step 2 opens the returned application link, step 3 polls the payment status on the main looper,
 * step 4 sends the finish request and step 5 ends the process. The payment response is kept both
 * in a private field and in mcPaymentManager's shared value, and every read goes through
 * getDoPaymentResponse. Once the deeplink string is non-empty, polling ends and its text after
 * "data=" goes into the finish request. Timeouts, failed statuses, failed requests and a confirmed
 * back press all cancel through cancelProcess and onCancelProcess.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.BaseDialogManager
import il.co.calrivia.managers.BaseProcessManager
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.fragments.BitFragment
import il.co.calrivia.mcdonalds.server_request_data.DoPaymentRequestData
import il.co.calrivia.mcdonalds.server_requests.CancelBitPaymentServerRequest
import il.co.calrivia.mcdonalds.server_requests.DoPaymentServerRequest
import il.co.calrivia.mcdonalds.server_requests.FinishBitPaymentRequest
import il.co.calrivia.mcdonalds.server_requests.GetPaymentStatusServerRequest
import il.co.calrivia.mcdonalds.server_responses.CancelOrderResponse
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import il.co.calrivia.mcdonalds.server_responses.GetPaymentStatusResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.LoggingHelper
import java.io.Serializable

/**
 * Step changes are handled in onStepChanged, with startStep 1 and lastStep 5. Only the companion
 * can call the private constructor.
 */
class BitPaymentManager private constructor() :
    BaseProcessManager() {

    /**
     * The private constructor is handed to SingletonHolder as the factory. The step constants name
     * the middle steps 2 to 4, while 1 and 5 come from startStep and lastStep.
     */
    companion object : SingletonHolder<BitPaymentManager>(::BitPaymentManager) {

        private const val DIALOG_TAG = "bit_payment"
        /**
         * These are values of GetPaymentStatusResponse.paymentStatus handled in
         * sendGetPaymentStatusServerRequest; any other status leaves polling running.
         */
        private const val PAYMENT_STATUS_SUCCESS = 1
        private const val PAYMENT_STATUS_FAILED = 2
        private const val SAMPLE_BIT_RESPONSE_STEP = 3
        private const val FINISH_PAYMENT_STEP = 4
        private const val OPEN_BIT_DEEPLINK_STEP = 2
    }

    /**
     * Sent as the base payment method type id in every request here and stored as pollingType.
     * handleFinishPayment falls back to it when the response has no payment id.
     */
    private var paymentMethodTypeId = PaymentMethodType.BIT.id;

    override val processIndex = AppManager.ProcessTypeEnum.BIT_PAYMENT.index

    /**
     * Both flags are copied into DoPaymentRequestData when doPayment builds the request;
     * isUseMcMoney also goes into the finish request.
     */
    var isUseMcMoney = false
    var isContinuationPayment = false

    override val startStep = 1

    private var startSampleTimeStamp: Long = 0

    override val lastStep = 5

    /**
     * Once non-empty, onActivityStart restarts polling and the next poll run finishes the payment
     * instead of asking the server. handleFinishPayment reads the text after "data=" and clears
     * this field on success.
     */
    var deeplink: String? = null;
    /**
     * Taken from the shared value at construction, then kept as the fallback for when the shared
     * value is null.
     */
    private var doPaymentResponse: DoPaymentResponse? =
        app().mcPaymentManager.doPaymentResponse.value

    /**
     * Prefers the shared value in mcPaymentManager and uses the private copy only when the shared
     * one is null.
     */
    private fun getDoPaymentResponse(): DoPaymentResponse? {
        return app().mcPaymentManager.doPaymentResponse.value ?: doPaymentResponse
    }

    /**
     * The private copy changes at once, but the shared value is assigned in a task posted to the
     * main looper. Until that task runs, getDoPaymentResponse still returns the old shared value
     * whenever it is not null.
     */
    private fun setDoPaymentResponse(value: DoPaymentResponse?) {
        this.doPaymentResponse = value
        Handler(Looper.getMainLooper()).post() { app().mcPaymentManager.doPaymentResponse.value = value }
    }

    // Helper for polling logic
    private var pollingHandler: Handler? = null
    /**
     * The runnable reads type, id and handler from these fields on each run and returns when any
     * is null. This means a run that starts after stopPullBitPaymentStatus does nothing.
     */
    private var pollingRunnable: Runnable? = null
    private var pollingPaymentId: String? = null
    private var pollingType: String? = null
    /**
     * Absolute deadline on the clock of TimeManager.getCurrentTimeWithOffsetInMillis, recomputed
     * on every call to pullBitPaymentStatus.
     */
    private var pollingEndTime: Long = 0

    /**
     * Below lastStep, polling keeps running after the activity stops, so the status is still
     * checked while the external app is in front.
     */
    override fun onActivityStop(activity: BaseFragmentActivity) {
        super.onActivityStop(activity)

        // Don't stop polling while the BIT payment is in progress
        if (currentStep < lastStep) {
            LoggingHelper.d("BitPaymentManager", "NOT stopping polling - BIT payment in progress")
            // Keep polling alive when user leaves app!
        } else {
            stopPullBitPaymentStatus()
        }
    }


    /**
     * Removes the pending poll and clears the four polling fields. pollingEndTime is left as is,
     * because the next start recomputes it. Calling this with no polling active only reassigns
     * nulls.
     */
    fun stopPullBitPaymentStatus() {
        try {
            pollingRunnable?.let { runnable ->
                pollingHandler?.removeCallbacks(runnable)
            }
            pollingHandler = null
            pollingRunnable = null
            pollingType = null
            pollingPaymentId = null
        } catch (e: Exception) {
            il.co.calrivia.utils.LoggingHelper.e("BitPaymentManager", "Error stopping polling: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Reached from the poll runnable when a deeplink exists, from a successful status with an
     * intent query, and at FINISH_PAYMENT_STEP. Polling stops first, then handleFinishPayment runs
     * about one second later on the main looper.
     */
    fun finishPayment() {
        stopPullBitPaymentStatus()

        // Wait 1 second before finishing
        Handler(Looper.getMainLooper()).postDelayed({
            handleFinishPayment()
        }, 1000)
    }

    /**
     * Step 1 requests the payment. A response without bitData cancels the process; otherwise
     * nextStep moves to step 2, where the link is opened.
     */
    override fun onStartProcess() {
        super.onStartProcess()
        doPayment(
            paymentMethodTypeId,
            null,
            null,
            object : OnPaymentSuccessListener {
                override fun onPaymentSuccess(doPaymentResponse: DoPaymentResponse) {
                    app().mcPaymentManager.doPaymentResponse.setValue(doPaymentResponse);
                    if (doPaymentResponse.bitData != null) {
                        nextStep()
                    } else {
                        cancelProcess()
                    }
                }
            },
        )
    }

    /**
     * Step 2 opens the link, step 3 polls with the payment id, step 4 finishes after the delay in
     * finishPayment, and lastStep ends the process as not cancelled. A missing response at step 2
     * cancels, but a missing link or payment id leaves the process waiting on the current step.
     */
    override fun onStepChanged(
        oldStep: Int,
        newStep: Int,
        isNext: Boolean,
        parameters: Bundle?,
    ) {
        super.onStepChanged(oldStep, newStep, isNext, parameters)
        if (newStep == OPEN_BIT_DEEPLINK_STEP) {
            if (getDoPaymentResponse() == null) {
                cancelProcess()
                return
            }
            val applicationLink = getDoPaymentResponse()?.bitData?.applicationLink
            if (applicationLink != null) {
                loadBitUrl(applicationLink)
            }
        } else if (newStep == SAMPLE_BIT_RESPONSE_STEP) {
            val paymentId = getDoPaymentResponse()?.bitData?.paymentId
            if (paymentId != null) {
                pullBitPaymentStatus(paymentMethodTypeId, paymentId)
            }
        } else if (newStep == FINISH_PAYMENT_STEP) {
            finishPayment()
        } else if (newStep == lastStep) {
            finishProcess(false, null)
        }
    }

    /**
     * wasCanceled is not read here, so the same cleanup runs whichever value arrives.
     * finishBitPayment must read the response before setDoPaymentResponse(null) clears it.
     */
    override fun onFinishProcess(wasCanceled: Boolean, parameters: Bundle?) {
        super.onFinishProcess(wasCanceled, parameters)
        dismissBitDialog()
        stopPullBitPaymentStatus()
        finishBitPayment(this.getDoPaymentResponse());
        deeplink = null
        setDoPaymentResponse(null)
    }

    /**
     * Called after a payment or finish request succeeds, once the response has been stored.
     */
    interface OnPaymentSuccessListener {
        fun onPaymentSuccess(doPaymentResponse: DoPaymentResponse)
    }

    /**
     * The no-argument path passes null, which pops BitFragment when it is showing.
     */
    override fun onCancelProcess() {
        onCancelProcess(null)
    }

    /**
     * Moves currentStep straight to lastStep. A given onApproved replaces the fragment pop, so the
     * back-press caller decides how the screen closes.
     */
    fun onCancelProcess(onApproved: (() -> Unit)? = null) {
        dismissBitDialog()
        currentStep = lastStep
        if (onApproved != null) {
            onApproved()
        } else {
            val currentFragment = app().currentActivity?.fragmentShowing
            if (currentFragment is BitFragment) {
                app().currentActivity?.popFragment()
            }
        }
    }

    /**
     * With a deeplink and a stored response, the step is set to SAMPLE_BIT_RESPONSE_STEP and
     * polling restarts; its first run, after startDelay seconds, sees the deeplink and calls
     * finishPayment. The second argument is paymentMethodTypeId whenever that is not empty, and
     * the payment id only when it is empty.
     */
    override fun onActivityStart(activity: BaseFragmentActivity) {
        super.onActivityStart(activity)
        if (!deeplink.isNullOrEmpty()) {
            val doPaymentResponse = getDoPaymentResponse()
            if (doPaymentResponse != null) {
                currentStep = SAMPLE_BIT_RESPONSE_STEP
                val pullStatusParameterType: String? =
                    if (paymentMethodTypeId.isNotEmpty()) paymentMethodTypeId else doPaymentResponse.bitData?.paymentId
                if (pullStatusParameterType != null) {
                    pullBitPaymentStatus(
                        paymentMethodTypeId,
                        pullStatusParameterType
                    )
                }
            }
        }
    }

    /**
     * Builds the request from the two flags and the given ids, with the remaining fields null.
     * Failure cancels the process; success stores the response before the listener runs.
     */
    private fun doPayment(
        paymentMethodBaseTypeId: String,
        paymentMethodSubTypeId: String?,
        paymentMethodTokenId: String?,
        onPaymentSuccessListener: OnPaymentSuccessListener?
    ) {
        val params = DoPaymentRequestData(
            paymentMethodBaseTypeId,
            null,
            isUseMcMoney,
            null,
            isContinuationPayment,
            null,
            paymentMethodTokenId,
            paymentMethodSubTypeId
        )
        val serverRequestListener =
            object : OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse> {
                override fun onFailure(
                    tag: String,
                    request: DoPaymentServerRequest,
                    error: ServerRequestFailureResponse
                ) {
                    super.onFailure(tag, request, error)
                    cancelProcess()
                }

                override fun onSuccess(
                    tag: String,
                    request: DoPaymentServerRequest,
                    data: DoPaymentResponse
                ) {
                    super.onSuccess(tag, request, data)
                    setDoPaymentResponse(data)
                    onPaymentSuccessListener?.onPaymentSuccess(data)
                }

            }
        val request = DoPaymentServerRequest(
            params,
            serverRequestListener
        )
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * On success, the response is stored in both places, and the order's status URL is copied from
     * it before the listener runs. A failure cancels only when its content is not empty. With
     * empty content, the process stays on its step with polling already stopped by
     * handleFinishPayment.
     */
    private fun finishDoPayment(
        paymentMethodBaseTypeId: String,
        paymentMethodSubTypeId: String?,
        paymentMethodTokenId: String?,
        onPaymentSuccessListener: OnPaymentSuccessListener?
    ) {
        val request = FinishBitPaymentRequest(
            paymentMethodBaseTypeId,
            paymentMethodSubTypeId,
            paymentMethodTokenId,
            isUseMcMoney,
            object :
                OnServerRequestDoneListener<FinishBitPaymentRequest, DoPaymentResponse> {
                override fun onFailure(
                    tag: String,
                    request: FinishBitPaymentRequest,
                    error: ServerRequestFailureResponse
                ) {
                    super.onFailure(tag, request, error)
                    if (error.content.isNotEmpty()) {
                        cancelProcess()
                    }
                }

                override fun onSuccess(
                    tag: String,
                    request: FinishBitPaymentRequest,
                    data: DoPaymentResponse
                ) {
                    super.onSuccess(tag, request, data)
                    setDoPaymentResponse(data)
                    app().mcPaymentManager.doPaymentResponse.value = data;
                    app().orderManager.currentOrder.orderStatusUrl = data.orderStatusUrl
                    onPaymentSuccessListener?.onPaymentSuccess(data)
                }
            }
        )
        app().requestManager.addToRequestQueue(request)
    }

    private fun dismissBitDialog() {
        app().currentActivity?.let { activity ->
            // Only hide BIT dialog, NOT loading dialog!
            app().dialogManager.hideDialog(activity, DIALOG_TAG)
        }
    }

    /**
     * Does nothing for a null response. Otherwise it turns off isShowDialog. On success it reports
     * the purchase and, when an order id is present, hands the response to
     * handleSuccessfulPayment; on failure it shows contentError.
     */
    private fun finishBitPayment(doPaymentResponse: DoPaymentResponse?) {
        doPaymentResponse?.apply {
            isShowDialog = false
            if (this.isSuccess) {
                AnalyticsManager.reportPurchase(this)

                val orderId = this.orderId
                if (!orderId.isNullOrEmpty()) {
                    app().mcPaymentManager.handleSuccessfulPayment(paymentMethodTypeId, this)
                }

            } else {
                app().dialogManager.showMessage(this.contentError)
            }
        }
    }

    /**
     * BitFragment is pushed before the view intent starts, so it already sits behind the external
     * app. FLAG_ACTIVITY_NEW_TASK opens the target in its own task. nextStep then moves to step 3,
     * where polling starts.
     */
    private fun loadBitUrl(paymentUrl: String) {
        pushBitPaymentFragment()

        (app().dialogManager as BaseDialogManager).hideProgressDialog()

        app().currentActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })

        startSampleTimeStamp = TimeManager.getCurrentTimeWithOffsetInMillis()

        nextStep()
    }

    /**
     * Each call restarts polling from scratch, so repeated calls leave a single poll loop. Without
     * bitSamplingParams nothing is scheduled and the process waits. Example: startDelay 5 and
     * maxTime 120 give a first poll 5000 ms later and a deadline 120000 ms after now.
     */
    private fun pullBitPaymentStatus(paymentMethodTypeId: String, paymentId: String) {
        
        // CRITICAL: Stop any existing polling to prevent duplicates
        stopPullBitPaymentStatus()
        
        val bitSamplingParams = app().generalDeclaration?.bitSamplingParams

        if (bitSamplingParams != null) {
            val currentTime = TimeManager.getCurrentTimeWithOffsetInMillis()
            pollingEndTime = currentTime + (bitSamplingParams.maxTime * 1000)

            pollingHandler = Handler(Looper.getMainLooper())
            pollingType = paymentMethodTypeId
            pollingPaymentId = paymentId

            // Each run does one of three things. With a deeplink it finishes the payment. Before
            // the deadline it sends one status request and reschedules itself after
            // intervalLength. Past the deadline it cancels. Responses are not awaited, so slow
            // replies can leave several status requests in flight.
            pollingRunnable = object : Runnable {
                override fun run() {
                    // CRITICAL: Wrap everything in try-catch to prevent crashes
                    try {
                        val type = pollingType
                        val id = pollingPaymentId
                        val handler = pollingHandler
                        
                        // Safety checks
                        if (type == null || id == null || handler == null) {
                            return
                        }

                        val nowTime = TimeManager.getCurrentTimeWithOffsetInMillis()

                        if (!deeplink.isNullOrEmpty()) {
                            // Deeplink has arrived; finish without waiting for the server status.
                            finishPayment()
                        } else if (nowTime < pollingEndTime) {
                            sendGetPaymentStatusServerRequest(type, id)

                            try {
                                handler.postDelayed(this, bitSamplingParams.intervalLength)
                            } catch (e: Exception) {
                                LoggingHelper.e("BitPaymentManager", "Failed to schedule next poll: ${e.message}")
                                // Don't throw, just log and stop polling
                            }
                        } else {
                            cancelProcess()
                        }
                    } catch (e: Exception) {
                        LoggingHelper.e("BitPaymentManager", "Error in polling runnable: ${e.message}")
                        e.printStackTrace()
                        // Don't rethrow, just log and stop polling
                    }
                }
            }

            // Schedule first poll - wrapped in try-catch
            val firstPollDelay = bitSamplingParams.startDelay * 1000
            val scheduled = try {
                pollingHandler?.postDelayed(pollingRunnable!!, firstPollDelay)
                true
            } catch (e: Exception) {
                LoggingHelper.e("BitPaymentManager", "Failed to schedule first poll: ${e.message}")
                false
            }
            
            LoggingHelper.d("BitPaymentManager", "First poll scheduled: $scheduled")
        } else {
            LoggingHelper.e("BitPaymentManager", "bitSamplingParams is NULL!")
        }
    }


    /**
     * Read from generalDeclaration by pullBitPaymentStatus. startDelay and maxTime are multiplied
     * by 1000 there, while intervalLength goes to postDelayed unchanged.
     */
    data class BitSamplingParams(
        val startDelay: Long,
        val intervalLength: Long,
        val maxTime: Long
    ) : Serializable

    /**
     * Stopping polling again covers a loop restarted during the one-second delay, for example by
     * onActivityStart.
     */
    private fun handleFinishPayment() {
        stopPullBitPaymentStatus()

        var doPaymentResponse = getDoPaymentResponse()
        // The payment id, or paymentMethodTypeId when it is missing, fills the sub type id
        // position of finishDoPayment; the deeplink data fills the token id position.
        val tokenId: String = doPaymentResponse?.bitData?.paymentId ?: paymentMethodTypeId

        // For deeplink "x?data=abc", split gives ["x?", "abc"], so "abc" is sent as the token id.
        // A deeplink without "data=", or with nothing after it, sends null instead.
        if (deeplink?.contains("data=")==true&& deeplink?.split("data=")!![1] != "") {
            val deeplinkData = deeplink?.split("data=")?.get(1)

            finishDoPayment(
                paymentMethodTypeId, tokenId, deeplinkData,
                object : OnPaymentSuccessListener {
                    override fun onPaymentSuccess(doPaymentResponse: DoPaymentResponse) {
                        app().mcPaymentManager.doPaymentResponse.value = doPaymentResponse;
                        deeplink = null
                        // Forcing step 4 first makes nextStep land on lastStep from any current
                        // step, which ends the process through onStepChanged.
                        currentStep = FINISH_PAYMENT_STEP
                        nextStep()

                    }
                }
            )
        } else {
            finishDoPayment(
                paymentMethodTypeId,
                tokenId,
                null,
                object : OnPaymentSuccessListener {
                    override fun onPaymentSuccess(doPaymentResponse: DoPaymentResponse) {
                        deeplink = null
                        currentStep = FINISH_PAYMENT_STEP
                        nextStep()

                    }
                }
            )
        }

    }

    /**
     * The back listener always consumes the press. Before lastStep it stops polling and asks for
     * confirmation. "Yes" sends the cancel request; "no" restarts polling, which also resets the
     * deadline to a full maxTime. Without a payment id, either choice does nothing and polling
     * stays stopped.
     */
    private fun pushBitPaymentFragment() {
        val translations = app().appManager.translations
        val orderFragment = BitFragment()
        orderFragment.onBackPressedListener = object : BitFragment.OnBackPressedListener {
            override fun onBackPressed(onApprove: () -> Unit): Boolean {

                if (currentStep < lastStep) {
                    stopPullBitPaymentStatus()

                    (app().dialogManager as BaseDialogManager).showTwoChoiceDialog("",
                        message = translations.getTranslation("mobile_popup_cancel_bit_transaction_title"),

                        DialogButton(
                            translations.getTranslation("mobile_popup_cancel_bit_transaction_yes"),
                            DialogInterface.OnClickListener { _, _ ->
                                getDoPaymentResponse()?.bitData?.paymentId?.let {
                                    sendCancelBitPaymentServerRequest(it, onApprove)
                                }
                            }),

                        DialogButton(
                            translations.getTranslation("mobile_popup_cancel_bit_transaction_no"),
                            DialogInterface.OnClickListener { _, _ ->
                                getDoPaymentResponse()?.bitData?.paymentId?.let {
                                    pullBitPaymentStatus(paymentMethodTypeId, it)
                                }
                            }
                        )
                    )

                    return true
                }
                return true
            }
        }
        app().currentActivity?.pushFragment(orderFragment)
    }


    /**
     * Error id 1904 with content is only logged, so the next scheduled run retries; any other
     * failure cancels. A success status acts only while no deeplink is stored; once one is stored,
     * the next poll run finishes instead. A failed status clears both copies of the response
     * before cancelling, so finishBitPayment receives null. Other status values change nothing.
     */
    private fun sendGetPaymentStatusServerRequest(type: String, paymentId: String) {
        val getBitPaymentStatusServerRequest = GetPaymentStatusServerRequest(
            type,
            paymentId,
            object : OnServerRequestDoneListener<GetPaymentStatusServerRequest, GetPaymentStatusResponse> {

                override fun onFailure(tag: String, request: GetPaymentStatusServerRequest, error: ServerRequestFailureResponse) {
                    super.onFailure(tag, request, error)
                    if (error.content.isNotEmpty() && error.errorId == 1904) {
                        //retry
                        LoggingHelper.d("BitPaymentManager", "Error 1904 - letting polling continue")
                    } else {
                        cancelProcess()
                    }
                }

                override fun onSuccess(
                    tag: String,
                    request: GetPaymentStatusServerRequest,
                    data: GetPaymentStatusResponse
                ) {
                    super.onSuccess(tag, request, data)

                    when (data.paymentStatus) {
                        PAYMENT_STATUS_SUCCESS -> {

                            // When no deeplink has arrived, the query of the activity's current
                            // intent, if not blank, is used as the deeplink and the payment is
                            // finished. Otherwise nextStep finishes it through step 4.
                            if (deeplink.isNullOrEmpty()) {
                                val queryParameters =  app().currentActivity?.getIntent()?.data?.query?.takeIf { it.isNotBlank() }
                                if (queryParameters != null) {
                                    app().bitPaymentManager.deeplink = queryParameters

                                    app().bitPaymentManager.finishPayment()
                                } else {
                                    nextStep()
                                }
                            }
                        }

                        PAYMENT_STATUS_FAILED -> {
                            setDoPaymentResponse(null)
                            app().mcPaymentManager.doPaymentResponse.value = null
                            cancelProcess()

                        }
                    }
                }

            }
        )

        app().requestManager.addToRequestQueue(getBitPaymentStatusServerRequest)
    }

    /**
     * Only a successful cancel reaches cancelProcess(onApprove). A failure leaves the process on
     * its step with polling already stopped by the back handler.
     */
    private fun sendCancelBitPaymentServerRequest(
        bitPaymentId: String,
        onApprove: (() -> Unit)?
    ) {
        val cancelBitPaymentServerRequest = CancelBitPaymentServerRequest(
            bitPaymentId,
            object :
                OnServerRequestDoneListener<CancelBitPaymentServerRequest, CancelOrderResponse> {
                override fun onFailure(
                    tag: String,
                    request: CancelBitPaymentServerRequest,
                    error: ServerRequestFailureResponse
                ) {
                    super.onFailure(tag, request, error)
                }

                override fun onSuccess(
                    tag: String,
                    request: CancelBitPaymentServerRequest,
                    data: CancelOrderResponse
                ) {
                    super.onSuccess(tag, request, data)
                    cancelProcess(onApprove)
                }

            })

        app().requestManager.addToRequestQueue(cancelBitPaymentServerRequest)
    }

    /**
     * onCancelProcess runs before finishProcess, so by the time finishing starts the step is
     * already lastStep and the fragment or callback has been handled.
     */
    fun cancelProcess(onApprove: (() -> Unit)?) {
        onCancelProcess(onApprove)
        finishProcess(true, null)
    }

    /**
     * Narrows the base application to McApplication so mcPaymentManager, orderManager and
     * bitPaymentManager are reachable. The cast throws if the application is another type.
     */
    override fun app(): McApplication {
        return super.app() as McApplication;
    }
}
