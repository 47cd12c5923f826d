/*
 * Wraps a Google Pay payments client behind one manager: setupGooglePay stores the activity and
 * parameters, rebuilds the client and caches availability, and requestPayment starts the payment
 * sheet. The sheet's result arrives through the host activity, which must pass it to
 * handleActivityResult. That method routes it to the callback saved by requestPayment. The
 * callback is cleared after success, cancel or an error with a status, so each request reports at
 * most once.
 */
package com.renvavan.googlepayandroid.external

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.renvavan.googlepayandroid.internal.GooglePayUtil
import com.renvavan.googlepayandroid.internal.SingletonHolder
import java.math.BigDecimal
import org.json.JSONException
import org.json.JSONObject

class GooglePayManager private constructor(private var activity: Activity) {

    /**
     * Written only by the asynchronous check that setupGooglePay starts, so it reads false until
     * that check completes.
     */
    var isReadyToPay = false
        private set
    /**
     * Built with default parameters until setupGooglePay replaces it along with googlePayParams.
     */
    private var paymentsClient = GooglePayUtil.createPaymentsClient(activity, GooglePayParams())
    private var onGooglePaymentResultCallback: OnGooglePaymentResultCallback? = null
    private var googlePayParams: GooglePayParams = GooglePayParams()

    /**
     * Call this before requestPayment; otherwise payment requests use the default GooglePayParams.
     */
    fun setupGooglePay(googlePayParams: GooglePayParams, activity: Activity) {
        this.activity = activity
        this.googlePayParams = googlePayParams
        paymentsClient = GooglePayUtil.createPaymentsClient(activity, googlePayParams)
        isReadyToPay(object : IsReadyToPayResultCallback {
            override fun onResult(isAvailable: Boolean) {
                isReadyToPay = isAvailable
            }
        })
    }

    /**
     * Returns without calling the callback when either request cannot be built.
     */
    fun isReadyToPay(isReadyToPayResultCallback: IsReadyToPayResultCallback) {
        val isReadyToPayJson = GooglePayUtil.isReadyToPayRequest(googlePayParams) ?: return
        val request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString()) ?: return
        val task = paymentsClient.isReadyToPay(request)
        task.addOnCompleteListener { completedTask ->
            try {
                if (completedTask.isSuccessful) {
                    // Reading result can throw ApiException; the catch below only logs it, so the
                    // callback then never fires.
                    isReadyToPayResultCallback.onResult(completedTask.result)
                } else {
                    isReadyToPayResultCallback.onResult(false)
                }
            } catch (exception: ApiException) {
                Log.w("isReadyToPay failed", exception)
            }
        }
    }

    /**
     * Replaces any callback still pending from an earlier request.
     */
    fun requestPayment(price: Double, onGooglePaymentResultCallback: OnGooglePaymentResultCallback?) {
        this.onGooglePaymentResultCallback = onGooglePaymentResultCallback
        // Converts to hundredths and rounds, e.g. 12.5 becomes 1250 and 0.999 becomes 100.
        val amount = Math.round(price * BigDecimal(100).toLong())
        val paymentDataRequestJson = GooglePayUtil.getPaymentDataRequest(amount.toString(), googlePayParams)
        if (paymentDataRequestJson == null) {
            Log.e("RequestPayment", "Can't fetch payment data request")
            return
        }

        val request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString())

        // Since loadPaymentData may show the UI asking the user to select a payment method, we use
        // AutoResolveHelper to wait for the user interacting with it. Once completed,
        // onActivityResult will be called with the result.
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), activity,
            LOAD_PAYMENT_DATA_REQUEST_CODE)
    }

    /**
     * Ignores request codes other than its own and result codes other than OK, canceled and error.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A null intent or unparsable PaymentData leaves the callback uncalled and
                        // still stored.
                        data?.let { intent ->
                            PaymentData.getFromIntent(intent)?.let { paymentData ->
                                Log.e("handleActivityResult", "result - success")
                                handlePaymentSuccess(paymentData)
                            }
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        // The user cancelled the payment attempt
                        Log.e("handleActivityResult","result - canceled")
                        onGooglePaymentResultCallback?.onCanceled()
                        onGooglePaymentResultCallback = null
                    }
                    AutoResolveHelper.RESULT_ERROR -> {
                        val status = AutoResolveHelper.getStatusFromIntent(data)
                        // With no status in the intent, the callback is neither called nor
                        // cleared.
                        if (status != null) {
                            val msg = String.format(
                                "loadPaymentData failed, Error code: %d",
                                status.statusCode
                            )
                            Log.e("handleActivityResult", msg)
                            onGooglePaymentResultCallback?.onError(status.statusCode)
                            onGooglePaymentResultCallback = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads paymentMethodData.info.billingAddress.name before the token. If any key along either
     * path is missing, JSONException is caught and logged, so onSuccess never fires and the
     * callback stays set.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        val paymentMethodData = paymentData.toJson() ?: return
        try {
            val paymentMethodDataJson = JSONObject(paymentMethodData).getJSONObject("paymentMethodData")
            Log.d("BillingName", paymentMethodDataJson.getJSONObject("info")
                .getJSONObject("billingAddress").getString("name"))
            onGooglePaymentResultCallback?.onSuccess(paymentMethodDataJson.getJSONObject("tokenizationData").getString("token"))
            onGooglePaymentResultCallback = null
        } catch (e: JSONException) {
            Log.e("handlePaymentSuccess", "Error: $e")
        }

    }

    /**
     * Receives exactly one of these per request that resolves, with the token string taken from
     * tokenizationData.
     */
    interface OnGooglePaymentResultCallback {
        fun onSuccess(googlePaymentToken: String)
        fun onCanceled()
        fun onError(statusCode: Int)
    }

    interface IsReadyToPayResultCallback {
        fun onResult(isAvailable: Boolean)
    }

    /**
     * Instances come through this companion, which hands the private constructor to
     * SingletonHolder with an Activity argument.
     */
    companion object : SingletonHolder<GooglePayManager, Activity>(::GooglePayManager) {
        //Request code (can be anything)
        private const val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
    }
}
