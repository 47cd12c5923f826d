/*
 * Shows a waiting screen while someone else pays for the order through a shared link, with a
 * countdown and periodic server checks of the payment status. `initTexts` loads `paymentSettings`
 * and calls `setupTimerAndScheduling`, which starts a `CountDownTimer` and posts one delayed start
 * per entry of `statusSamplingScheduleMap`. Each entry starts a repeating status request at its
 * own interval and replaces the entry before it. Every successful response refreshes the share
 * link and SMS text and restarts the countdown from the server's `timeLeft`. An APPROVED, DECLINED
 * or TIMES_UP status closes this sheet, stops all timers and opens the matching result sheet.
 * `stopAllTimersAndScheduling` sets `isSessionClosed`, so responses that arrive afterwards are
 * ignored.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.external_payment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.ExternalPaymentSettings
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.OrderConstants
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment
import il.co.calrivia.mcdonalds.server_request_data.GetExternalPaymentStatusData
import il.co.calrivia.mcdonalds.server_requests.CancelOrderServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserLastOrdersServerRequest
import il.co.calrivia.mcdonalds.server_requests.external_payment.GetExternalPaymentStatusRequest
import il.co.calrivia.mcdonalds.server_responses.CancelOrderResponse
import il.co.calrivia.mcdonalds.server_responses.GetExternalPaymentStatusResponse
import il.co.calrivia.mcdonalds.utils.SharedPreferencesHandler
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView
import il.co.calrivia.base.PushFragmentOption
import org.json.JSONObject

class ExternalPaymentAwaitsBottomSheet : BaseBottomSheet() {

    var ivClose: ImageView? = null
    var ivAnimation: LottieAnimationView? = null
    var tvTitle: InManageTextView? = null
    var tvSubtitle: InManageTextView? = null
    var tvTimer: InManageTextView? = null
    var ivStartIcon: ImageView? = null

    /**
     * Both stay empty until the first successful status response fills them, so sharing before
     * then sends the template with an empty link.
     */
    var shareLink = ""
    var smsMessage = ""
    /**
     * Sent unchanged in every status request and in the cancellation; it keeps this empty default
     * unless it is assigned before the sheet is shown.
     */
    var orderId = ""

    var ivShare: ImageView? = null
    var rlShare: RelativeLayout? = null
    var tvShareTitle: InManageTextView? = null
    var tvShareSubtitle: InManageTextView? = null

    /**
     * Its `selectedOrderType` decides between the delivery and restaurant paths after every
     * outcome. The approved path dereferences it with `!!`, so it must be set by the time OK is
     * tapped there.
     */
    var currentOrder: Order? = null

    // Timer and scheduling variables
    private var paymentSettings: ExternalPaymentSettings? = null
    /**
     * Replaced whenever a status response carries a positive `timeLeft`. It is null after
     * `onTimerExpired` or `stopAllTimersAndScheduling`.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds one handler per schedule entry; each handler holds that entry's delayed start until it
     * fires or is cleared.
     */
    private val scheduledHandlers = mutableListOf<Handler>()
    /**
     * Drives only the repeating poll of the schedule entry that started most recently; it is
     * replaced when a later entry begins.
     */
    private var currentIntervalHandler: Handler? = null
    /**
     * Index into the sorted schedule of the entry that owns polling now. A runnable whose own
     * index differs stops reposting itself.
     */
    private var currentScheduleIndex: Int = 0
    /**
     * Wall-clock time of the latest countdown start. Because each server `timeLeft` restart resets
     * it, the polling window is measured from the last restart, not from when the sheet opened.
     */
    private var startTime: Long = 0L
    /**
     * Once true, late status responses are dropped. It goes back to false only in
     * `setupTimerAndScheduling`.
     */
    private var isSessionClosed = false

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_payment_awaits
    }

    /**
     * Stopping happens on both detach and destroy, whichever comes first. A second call only
     * repeats cancels on cleared or null handlers.
     */
    override fun onDetach() {
        stopAllTimersAndScheduling()
        super.onDetach()
    }

    override fun onDestroy() {
        stopAllTimersAndScheduling()
        super.onDestroy()
    }

    /**
     * Back does not simply leave the screen; it opens the cancellation confirmation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cancelExternalPayment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Touches outside the sheet must not close it, because closing would leave the payment
        // session without a cancel decision.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        tvTimer = view.findViewById(R.id.tvTimer)
        ivAnimation = view.findViewById(R.id.ivAnimation)
        ivStartIcon = view.findViewById(R.id.ivStartIcon)
        tvShareTitle = view.findViewById(R.id.tvShareTitle)
        tvShareSubtitle = view.findViewById(R.id.tvShareSubtitle)
        ivShare = view.findViewById(R.id.ivShare)
        rlShare = view.findViewById(R.id.rlShare)

        tvTimer?.setForceSpeedee(true)
    }

    override fun initTexts(view: View, translations: Translations) {
        val generalDeclaration = McApplication.app.generalDeclaration

        tvTitle?.text = generalDeclaration?.externalPaymentContent?.externalPaymentTranslations?.waitingForContactPaymentTitle
        tvSubtitle?.text = generalDeclaration?.externalPaymentContent?.externalPaymentTranslations?.waitingForContactPaymentSubtitle

        tvShareTitle?.text = generalDeclaration?.externalPaymentContent?.externalPaymentTranslations?.shareLinkTitle
        tvShareSubtitle?.text = generalDeclaration?.externalPaymentContent?.externalPaymentTranslations?.shareLinkSubtitle

        //load anim
        val animUrl = generalDeclaration?.mediaServer + generalDeclaration?.externalPaymentContent?.waitingForContactPaymentAnim
        ivAnimation?.setAnimation(R.raw.payment_awaits)

        // Load media
        ImageUtils.loadImage(generalDeclaration?.mediaServer + (generalDeclaration?.externalPaymentContent?.externalPaymentImages?.sendLinkButton), ivShare)
        ImageUtils.loadImage(generalDeclaration?.mediaServer + (generalDeclaration?.externalPaymentContent?.externalPaymentImages?.popupLogo), ivStartIcon)

        // Setup timer from generalDeclaration - start immediately since we're showing this screen
        tvTimer?.text = generalDeclaration?.externalPaymentContent?.totalSessionTime.toString()

        // Setup payment settings
        paymentSettings = McApplication.app.generalDeclaration?.externalPaymentContent?.externalPaymentSettings

        // Start timer and scheduling immediately
        setupTimerAndScheduling()

    }

    override fun initListeners() {

        ivClose?.setOnClickListener {
            cancelExternalPayment()
        }

        // Fills the template's placeholders before sharing. For example, "Hi [X], pay [AMOUNT] at
        // [LINK]" with first name Dana, amount 42 and link L becomes "Hi Dana, pay 42 at L". A
        // missing first name becomes an empty string.
        rlShare?.setOnClickListener {
            var message = smsMessage.replace("[X]", McApplication.app.userManager.user?.firstName ?: "")
            message = message.replace("[AMOUNT]", (McApplication.app.mcPaymentManager.doPaymentResponse.value?.amountDue).toString())
            message = message.replace("[LINK]", shareLink)

            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, message)
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, message)
            McApplication.app.currentActivity?.startActivity(shareIntent)
        }

    }

    /**
     * Opens a confirmation sheet. Choosing cancel stops all polling, cancels the order on the
     * server and clears the session flag. Choosing continue dismisses the confirmation and shows
     * this sheet again. Timers are stopped only in the cancel branch, so status checks keep
     * running while the confirmation is open.
     */
    private fun cancelExternalPayment() {
        val externalPaymentCancellation = ExternalPaymentCancellationBottomSheet()
        externalPaymentCancellation.onCancellationDecision = object : ExternalPaymentCancellationBottomSheet.OnCancellationDecision {
            override fun onCancel() {
                stopAllTimersAndScheduling()
                cancelOrder()
                McApplication.app.mcPaymentManager.isThereExternalPaymentOrderInSession = false
                externalPaymentCancellation.dismissAllowingStateLoss()
            }

            override fun onContinue() {
                externalPaymentCancellation.dismissAllowingStateLoss()
                try {
                    // Any exception from showing this sheet again is caught and printed, so the
                    // confirmation's dismissal is not interrupted.
                    show(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        externalPaymentCancellation.show()
    }

    /**
     * Cancels `orderId` on the server. Only on success does it refresh the last-orders list, send
     * analytics, store the returned coin balance, remove the order from the ongoing list and lower
     * the on-disk ongoing count. Failures go to the listener's default handling, and this sheet
     * stays as it is.
     */
    private fun cancelOrder() {
        McApplication.app.orderManager.sendCancelOrderRequest(orderId,
            false, object : OnServerRequestDoneListener<CancelOrderServerRequest, CancelOrderResponse> {

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: CancelOrderServerRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }

                override fun onSuccess(requestName: String, baseServerRequest: CancelOrderServerRequest, baseResponse: CancelOrderResponse) {
                    // Request the user's last orders again
                    val getUserLastOrdersServerRequest = GetUserLastOrdersServerRequest(RequestOptions(false, true))
                    McApplication.app.requestManager.addToRequestQueue(getUserLastOrdersServerRequest)

                    AnalyticsManager.getInstance().sendEventToAnalytics("cancel_my_order", null, null, null)

                    McApplication.app.userManager.user?.mcCoinsBalance = baseResponse.mcCoinsBalance
                    McApplication.app.orderManager!!.removeOrderFromOnGoingList(orderId)

                    val sharedPreferencesHandler = SharedPreferencesHandler(McApplication.app)
                    sharedPreferencesHandler.decreaseOngoingOrdersFromDisk()
                    // Delivery and future-delivery orders keep the current screen. All other types
                    // leave the order flow and return to the main tab.
                    if (currentOrder?.selectedOrderType != OrderConstants.ORDER_TYPE_DELIVERY && currentOrder?.selectedOrderType != OrderConstants.ORDER_TYPE_FUTURE_DELIVERY) {
                        McApplication.app.orderManager?.isOrderFlowEnrolled?.postValue(false)
                        McApplication.app.mainActivity?.onMainTabSelected()
                    }

                    dismissAllowingStateLoss()

                }
            })
    }

    /**
     * Resets the closed flag so new responses are accepted again. Nothing starts when settings are
     * null or `totalSessionTime` is zero or negative.
     */
    private fun setupTimerAndScheduling() {
        isSessionClosed = false
        paymentSettings?.let { settings ->
            val totalSessionTimeInSeconds = settings.totalSessionTime

            if (totalSessionTimeInSeconds > 0) {
                startCountdownTimer(totalSessionTimeInSeconds)
                startScheduledRequests(settings.statusSamplingScheduleMap)
            }
        }
    }

    /**
     * Converts seconds to milliseconds and ticks once per second; for example, 300 gives 300000
     * ms. It does not cancel an existing timer itself, so callers cancel first when one may
     * already run.
     */
    private fun startCountdownTimer(totalSeconds: Int) {
        val totalMillis = (totalSeconds * 1000).toLong()

        countDownTimer = object : CountDownTimer(totalMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value, so 4999 ms shows as 4 seconds.
                val seconds = (millisUntilFinished / 1000).toInt()
                updateTimerDisplay(seconds)
            }

            override fun onFinish() {
                updateTimerDisplay(0)
                onTimerExpired()
            }
        }
        countDownTimer?.start()
        startTime = System.currentTimeMillis()
    }

    /**
     * Splits seconds into minutes and seconds, for example 125 becomes 02:05. Minutes are not
     * capped, so 6000 seconds shows 100:00.
     */
    private fun updateTimerDisplay(seconds: Int) {
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        tvTimer?.text = String.format("%02d:%02d", minutes, remainingSeconds)
    }

    /**
     * Each map key is the delay in seconds from now, and its value is the polling interval that
     * applies from then on. Sorting by delay makes a later index mean a later start. For example,
     * {60:10, 0:5} polls every 5 s at once and switches to every 10 s after 60 s. An empty map
     * means no polling; only the countdown runs.
     */
    private fun startScheduledRequests(scheduleMap: Map<Int, Int>) {
        if (scheduleMap.isEmpty()) return

        val sortedSchedule = scheduleMap.toList().sortedBy { it.first }

        sortedSchedule.forEachIndexed { index, (delaySeconds, intervalSeconds) ->
            val handler = Handler(Looper.getMainLooper())
            scheduledHandlers.add(handler)

            handler.postDelayed({
                startIntervalRequests(intervalSeconds, index, sortedSchedule)
            }, delaySeconds * 1000L)
        }
    }

    /**
     * Cancels the previous entry's repeating poll and takes ownership through
     * `currentScheduleIndex`. It then runs the first poll immediately, and each run reposts itself
     * after `intervalSeconds`.
     */
    private fun startIntervalRequests(intervalSeconds: Int, scheduleIndex: Int, sortedSchedule: List<Pair<Int, Int>>) {
        currentIntervalHandler?.removeCallbacksAndMessages(null)
        currentScheduleIndex = scheduleIndex
        currentIntervalHandler = Handler(Looper.getMainLooper())

        // Send immediately once when the delay period is finished
        val intervalRunnable = object : Runnable {
            override fun run() {
                val currentTime = System.currentTimeMillis()
                val elapsedSeconds = (currentTime - startTime) / 1000


                // Polling continues only while the time since `startTime` is below the configured
                // session length and this entry is still the current one. If the settings are
                // null, the limit is 0 and the poll stops after its first request.
                if (elapsedSeconds < (paymentSettings?.totalSessionTime ?: 0) &&
                    currentScheduleIndex == scheduleIndex) {

                    startPaymentSampling()
                    currentIntervalHandler?.postDelayed(this, intervalSeconds * 1000L)
                }
            }
        }

        intervalRunnable.run()
    }

    /**
     * Sends one status request for `orderId`. A successful response is ignored when the session is
     * closed or the fragment is no longer added. Otherwise it updates the share data, restarts the
     * countdown and acts on the status. Failures go to `handlePaymentStatusError`.
     */
    fun startPaymentSampling() {

        McApplication.app.requestManager.addToRequestQueue(GetExternalPaymentStatusRequest(GetExternalPaymentStatusData(orderId),RequestOptions(false, true, true),object :
            OnServerRequestDoneListener<GetExternalPaymentStatusRequest, GetExternalPaymentStatusResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: GetExternalPaymentStatusRequest, baseResponse: GetExternalPaymentStatusResponse) {
                if (isSessionClosed || !isAdded) return

                shareLink = baseResponse.paymentLink
                smsMessage = baseResponse.smsMessage

                // The old countdown is always cancelled first, so only one runs. If `timeLeft` is
                // zero or less, no countdown restarts, the display keeps its last value and
                // `startTime` is unchanged.
                countDownTimer?.cancel()

                if(baseResponse.timeLeft > 0){
                    startCountdownTimer(baseResponse.timeLeft)
                }


                handlePaymentStatusResponse(baseResponse)
            }

            override fun onFailure(requestName: String, baseServerRequest: GetExternalPaymentStatusRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                handlePaymentStatusError(serverRequestFailure)
            }

        }))


    }



    /**
     * Only the three final statuses are acted on. Any other status leaves the sheet open, and the
     * scheduled polls continue.
     */
    private fun handlePaymentStatusResponse(response: GetExternalPaymentStatusResponse) {

        // Approved: the sheet closes, all polling stops, analytics are sent, and the approved
        // sheet shows the server's popup texts. Its OK clears the back stack, fills the order ids
        // and store, checks the coins game, updates the balance and opens the matching tracker.
        if (response.paymentStatus == GetExternalPaymentStatusRequest.ExternalPaymentStatus.APPROVED.paymentStatus) {
                    dismissAllowingStateLoss()
            stopAllTimersAndScheduling()

            AnalyticsManager.getInstance().sendEventToAnalytics("external_payment_completed" ,null,null,null)

                    val externalPaymentApproved = ExternalPaymentApprovedBottomSheet()
                externalPaymentApproved.popupTitle = response.popupTitle
                externalPaymentApproved.popupButton = response.popupButton
                externalPaymentApproved.popupIcon = response.popupIcon
                externalPaymentApproved.popupPersonalMessage = response.popupPersonalMessage

                externalPaymentApproved.onOkClicked = object : ExternalPaymentApprovedBottomSheet.OnOkClicked{
                    override fun onOkClicked() {
                        McApplication.app.currentActivity?.clearAllFragmentsBackStack()

                        currentOrder?.orderIdForServer = orderId
                        currentOrder?.orderIdForDisplay = response.getTrackerStatusResponse?.mcdonaldsOrderId
                        currentOrder?.selectedStoreId = Integer.parseInt(response.getTrackerStatusResponse?.storeId)
                        currentOrder?.orderIdForServer?.let {
                            McApplication.app.mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(it)
                        }

                        // The balance is replaced only when the server sends a non-empty value;
                        // otherwise the user's current balance is kept.
                        var mcMoneyBalance = response.makeOrderResponse?.mcmoneyBalance
                        if(mcMoneyBalance != null && mcMoneyBalance.isNotEmpty()){
                            McApplication.app.userManager.user?.mcCoinsBalance = mcMoneyBalance
                        }

                        // Order types 4 and 16 continue to the delivery tracker
                        if (currentOrder?.selectedOrderType == OrderConstants.ORDER_TYPE_DELIVERY ||
                            currentOrder?.selectedOrderType == OrderConstants.ORDER_TYPE_FUTURE_DELIVERY) {
                            // The delivery path also resets the global order state through
                            // `onDeliveryExternalPaymentApproved`; the restaurant path leaves it
                            // unchanged.
                            val fragment = TrackerDeliveryFragment(currentOrder!!)
                            fragment.trackerStatusExternalPayment = response.getTrackerStatusResponse
                            McApplication.app.currentActivity?.pushFragment(fragment, PushFragmentOption(true, false, false))
                            onDeliveryExternalPaymentApproved()
                        } else {
                            McApplication.app.currentActivity?.pushFragment(TrackerRestaurantFragment(currentOrder!!), PushFragmentOption(true, false, false))
                        }

                    }

                }

                externalPaymentApproved.show(true)

        } else if (response.paymentStatus == GetExternalPaymentStatusRequest.ExternalPaymentStatus.DECLINED.paymentStatus) {
                    dismissAllowingStateLoss()
                stopAllTimersAndScheduling()

            val externalPaymentDenied = ExternalPaymentDeniedBottomSheet()
            externalPaymentDenied.onDeniedOkClicked = object :
                ExternalPaymentDeniedBottomSheet.OnDeniedOkClicked {
                override fun onOkClicked() {
                    externalPaymentDenied.dismissAllowingStateLoss()
                    if (currentOrder?.selectedOrderType != OrderConstants.ORDER_TYPE_DELIVERY &&
                        currentOrder?.selectedOrderType != OrderConstants.ORDER_TYPE_FUTURE_DELIVERY) {
                        McApplication.app.mainActivity?.onMainTabSelected()
                    }
                }

            }
            externalPaymentDenied.popupTitle = response.popupTitle
            externalPaymentDenied.popupButton = response.popupButton
            externalPaymentDenied.popupIcon = response.popupIcon
            externalPaymentDenied.show(true)

        } else if (response.paymentStatus == GetExternalPaymentStatusRequest.ExternalPaymentStatus.TIMES_UP.paymentStatus) {
                    dismissAllowingStateLoss()
                    stopAllTimersAndScheduling()

                    val externalPaymentExpired = ExternalPaymentExpiredBottomSheet()
                    externalPaymentExpired.popupTitle = response.popupTitle
                    externalPaymentExpired.popupButton = response.popupButton
                    externalPaymentExpired.popupIcon = response.popupIcon
                    externalPaymentExpired.popupMessage = response.popupContent
                externalPaymentExpired.onTimesUp = object : ExternalPaymentExpiredBottomSheet.OnTimesUp{
                    override fun timesUp() {
                        externalPaymentExpired.dismissAllowingStateLoss()

                        if (currentOrder?.selectedOrderType != OrderConstants.ORDER_TYPE_DELIVERY &&
                            currentOrder?.selectedOrderType != OrderConstants.ORDER_TYPE_FUTURE_DELIVERY) {
                            McApplication.app.mainActivity?.onMainTabSelected()
                        }
                    }

                }

                    externalPaymentExpired.show(true)

            }


    }

    /**
     * A failed status request changes nothing here. The next repost of the current interval, if
     * any, sends another request.
     */
    private fun handlePaymentStatusError(error: BaseServerRequestResponse.ServerRequestFailureResponse) {
    }

    /**
     * Once the countdown reaches zero, one more status request is sent so the server can report
     * the final status.
     */
    private fun onTimerExpired() {
        countDownTimer?.cancel()
        countDownTimer = null

        startPaymentSampling()

    }

    /**
     * Sets the closed flag before cancelling, so responses already in flight are dropped. It then
     * clears the countdown, every delayed schedule start and the active interval poll.
     */
    private fun stopAllTimersAndScheduling() {
        isSessionClosed = true
        countDownTimer?.cancel()
        countDownTimer = null

        scheduledHandlers.forEach { handler ->
            handler.removeCallbacksAndMessages(null)
        }
        scheduledHandlers.clear()

        currentIntervalHandler?.removeCallbacksAndMessages(null)
        currentIntervalHandler = null
    }

    /**
     * Clears the selected store, the order flow flags, the current order, the order type, the
     * packing type and the cached store menu, so the next order starts from empty state.
     */
    fun onDeliveryExternalPaymentApproved(){
        McApplication.app.storesManager.selectedStoreLiveData.value = Store()

        val orderManager = McApplication.app.orderManager
        orderManager.isOrderFlowEnrolled.postValue(false)
        orderManager.didChooseStore.postValue(false)
        orderManager.currentOrder = Order()
        orderManager.orderType = ""
        orderManager.selectedPackingType = null

        McApplication.app.storeMenuManager.storeMenuResponse = JSONObject()
        McApplication.app.storeMenuManager.storeMenu = null

        dismissAllowingStateLoss()
    }

    override fun isDraggable(): Boolean {
        return false
    }

    /**
     * With `isDraggable`, `isCancelable` and `dismissWhenBackPressed` all false, the sheet is left
     * only through the close button, the back confirmation or a final payment status.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    override fun dismissWhenBackPressed(): Boolean {
        return false
    }
}
