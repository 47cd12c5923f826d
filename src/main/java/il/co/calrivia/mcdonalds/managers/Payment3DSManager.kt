/*
 * Runs a 3-D Secure step by pushing a WebView3DSFragment onto the current activity, with a
 * ResultListener that forwards the fragment's results to the caller's own callbacks. doPayment3DS
 * wraps the result URL in a DoPaymentResponse for an optional On3DSResult. makeOrder3DS reports
 * success through OnServerRequestDoneListenerS3; on failure or on onCancelOrder it asks for the
 * order's status again, cancelling the order first in the cancel case. A failure URL goes through
 * handle3DSFailure, which may reset the screen to MainFragmentNewDesign.
 */
package il.co.calrivia.mcdonalds.managers

import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign
import il.co.calrivia.mcdonalds.fragments.WebView3DSFragment
import il.co.calrivia.mcdonalds.interfaces.OnServerRequestDoneListenerS3
import il.co.calrivia.mcdonalds.server_requests.CancelOrderServerRequest
import il.co.calrivia.mcdonalds.server_responses.CancelOrderResponse
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import il.co.calrivia.mcdonalds.server_responses.MakeOrderResponse
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class Payment3DSManager : McBaseManager() {

    /**
     * Both methods have empty default bodies, so an implementer overrides only the outcome it
     * needs.
     */
    interface On3DSResult {
        fun onSuccess(responseObject: BaseServerRequestResponse) {}
        fun onFailure(responseObject: BaseServerRequestResponse) {}
    }

    /**
     * describeContents returns 0 and writeToParcel writes nothing, so a parcel made from a
     * listener carries no data.
     */
    interface ResultListener: Parcelable {
        @Throws(JSONException::class)
        fun onSuccess(url: String)
        @Throws(JSONException::class)
        fun onFailure(url: String)
        fun onCancelOrder()

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    companion object: SingletonHolder<Payment3DSManager>(::Payment3DSManager) {
    }


    /**
     * The fragment is pushed as not cancellable. When on3DSResult is null, the results are
     * dropped, but handle3DSFailure still runs on failure.
     */
    fun doPayment3DS(url3DS: String, on3DSResult: On3DSResult?) {
        show3DSInformativeDialog()
        pushWebViewFragment(url3DS, false, object : ResultListener {
            @Throws(JSONException::class)
            override fun onSuccess(url: String) {
                on3DSResult?.onSuccess(DoPaymentResponse(url))
            }

            @Throws(JSONException::class)
            override fun onFailure(url: String) {
                handle3DSFailure(url)
                on3DSResult?.onFailure(DoPaymentResponse(url))
            }

            override fun onCancelOrder() {}
        })
    }

    /**
     * The fragment is pushed as cancellable. On failure the listener is not called; only an order
     * status request is sent for orderId.
     */
    fun makeOrder3DS(orderId: String, url3DS: String, onServerRequestDoneListener: OnServerRequestDoneListenerS3) {
        show3DSInformativeDialog()
        pushWebViewFragment(url3DS, true, object : ResultListener {
            override fun onSuccess(url: String) {
                onServerRequestDoneListener.onSuccess("makeOrder", MakeOrderResponse(url))
            }

            override fun onFailure(url: String) {
                handle3DSFailure(url)
                app().orderStatusManager.sendGetOrderStatusRequest(orderId, "")
            }

            override fun onCancelOrder() {
                app().orderManager.sendCancelOrderRequest(orderId, false, object: OnServerRequestDoneListener<CancelOrderServerRequest, CancelOrderResponse>{
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: CancelOrderServerRequest,
                        baseResponse: CancelOrderResponse
                    ) {
                        // The screen resets only when the cancel request succeeds: the back stack
                        // is cleared back to the main fragment.
                        if (app().currentActivity is UnifiedMcActivity) {
                            app().currentActivity?.pushFragment(MainFragmentNewDesign(), PushFragmentOption(shouldAnimate = true, shouldAddToBackStack = true, shouldClearFragmentsBackstack = true))
                        }

                        // After 2000 ms on the main looper, the status request runs through
                        // whichever activity is current then; if there is none, the safe call
                        // skips it.
                        Handler(Looper.getMainLooper()).postDelayed({
                            app().currentActivity?.runOnUiThread {
                                app().orderStatusManager.sendGetOrderStatusRequest(orderId, "")
                            }
                        }, 2000)
                    }
                })
            }
        })
    }

    /**
     * When no activity is current, no fragment is pushed and resultListener is never called.
     */
    private fun pushWebViewFragment(url3DS: String, isCancalable: Boolean, resultListener: ResultListener) {
        val fragment = WebView3DSFragment.newInstance(url3DS, resultListener, isCancalable)
        app().currentActivity?.pushFragment(fragment)
    }

    internal fun handle3DSFailure(url: String) {
        val failureResponse = parse3DSFailure(url)

        // Error id 225 clears the back stack to the main fragment, but only inside a
        // UnifiedMcActivity.
        if (failureResponse.errorId == 225 && app().currentActivity is UnifiedMcActivity) {
            app().currentActivity?.pushFragment(MainFragmentNewDesign(), PushFragmentOption(shouldAnimate = true, shouldAddToBackStack = true, shouldClearFragmentsBackstack = true))
        }

        if (failureResponse.errorMessage.isNotEmpty()) {

        }
    }

    /**
     * Takes the text after the first "json=" and reads "id" and "content" from it. For example,
     * "...json={"id":225,"content":"x"}" gives errorId 225. A missing marker or bad JSON is
     * caught, and the defaults 0 and "" are returned.
     */
    private fun parse3DSFailure(url: String): FailureResponse {
        val failureResponse = FailureResponse()
        try {
            val jsonText = StringUtils.substringAfter(url, "json=")
            val jsonObject = JSONObject(jsonText)
            failureResponse.errorId = Parser.jsonParse(jsonObject, "id", 0)
            failureResponse.errorMessage = Parser.jsonParse(jsonObject, "content", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return failureResponse
    }

    fun show3DSInformativeDialog() {
    }

    /**
     * The default values 0 and "" mean no error was parsed.
     */
    private class FailureResponse {
        var errorId = 0
        var errorMessage = ""
    }
}
