/*
 * Drives a card payment shown in a WebView as one kind of process. showWebView installs a client
 * that shows a progress dialog while each page loads and, when a page finishes, checks its URL for
 * success, failure or error markers. JSON carried after "json=" in those URLs goes to overridable
 * success and failure hooks. A failure URL's "&url=" target is kept, so handleResponse can reload
 * it in the same WebView.
 */
package il.co.calrivia.managers

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import il.co.calrivia.server_responses.BaseResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import java.net.URLDecoder
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

open class BasePaymentManager : BaseProcessManager() {

    // Attributes
    protected var webViewUrl: String? = null

    protected var webView: WebView? = null

    protected fun onStartPayment() {}

    override val startStep: Int = 0

    override val lastStep: Int get() {
        val bundle: Bundle? = this.bundle
        val lastStep: Int
        // Bundle.getInt returns 0 for a missing key, which equals startStep, so a bundle without
        // the key also takes this branch.
        if (bundle != null && bundle.getInt(REQUEST_PAYMENT_TYPE_KEY) == startStep) {
            lastStep = LAST_STEP_STOP_PAYMENT_MANAGER
        } else {
            lastStep = onLastStepPayment()
        }
        return lastStep
    }

    override val processIndex: Int = BaseAppManager.BaseProcessTypeEnum.PAYMENT_PROCESS.index

    /**
     * The base process start runs first, then the payment hook.
     */
    override fun onStartProcess() {
        super.onStartProcess()
        onStartPayment()
    }

    protected open fun onPaymentSuccess(response: JSONObject?) {}

    protected open fun onPaymentFailure(response: JSONObject?) {}

    protected open fun onErrorMessageFromCreditCard() {}

    val client: WebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            app().dialogManager.showProgressBarDialog()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        // Every finished page is parsed, and the Boolean that parseUrlStatus returns is not used
        // here.
        override fun onPageFinished(view: WebView, url: String) {
            app().dialogManager.hideProgressDialog()
            parseUrlStatus(url)
        }
    }

    protected fun parseUrlStatus(url: String): Boolean {
        try {
            // Pluses are escaped to %2b first so URLDecoder keeps them as a literal '+' instead of
            // turning them into spaces; for example, "a+b%20c" decodes to "a+b c".
            val goodUrl = URLDecoder.decode(url.replace("\\+".toRegex(), "%2b"), "UTF-8")

            // Markers are checked in the order success, failure, error, so a URL that matches
            // several triggers only the first. The JSON is everything after the first "json="; for
            // example, ".../success/?json={"id":1}" gives {"id":1}.
            if (goodUrl.contains(PREFIX_SUCCESS_URL)) {
                onPaymentSuccess(JSONObject(StringUtils.substringAfter(goodUrl, PREFIX_START_URL)))
                return true
            } else if (goodUrl.contains(PREFIX_FAILURE_URL)) {
                onPaymentFailure(JSONObject(
                        StringUtils.substringAfter(goodUrl, PREFIX_START_URL)))
                if (goodUrl.contains(PREFIX_DATA_URL)) {
                    // The retry target is everything after "&url=", kept for handleResponse.
                    webViewUrl = StringUtils.substringAfter(goodUrl, PREFIX_DATA_URL)
                }
                return true
            } else if (goodUrl.contains(PREFIX_ERROR)) {
                onErrorMessageFromCreditCard()
                return true
            }
        } catch (e: Exception) {
        }
        // Any exception is swallowed and reported as false, the same as a URL with no marker. This
        // includes malformed JSON and an exception thrown by a hook.
        return false
    }

    /**
     * The response is ignored; the method only reloads the URL saved by a failure. It does nothing
     * until both that URL and a WebView from showWebView exist.
     */
    protected fun handleResponse(response: BaseResponse?) {
        webViewUrl?.let {
            webView?.loadUrl(it)
        }
    }

    fun showWebView(webView: WebView, url: String) {
        // The WebView is stored for handleResponse and hideWebView, and the client is set before
        // loadUrl so the first page's callbacks reach parseUrlStatus.
        this.webView = webView
        with(webView) {
            webViewClient = client
            requestFocus(View.FOCUS_DOWN)
            loadUrl(url)
        }
    }

    fun hideWebView() {
        webView?.visibility = View.GONE
    }

    override fun reset() {
        resetInstance()
        super.reset()
    }

    private fun onLastStepPayment(): Int = LAST_STEP_STOP_PAYMENT_MANAGER

    companion object : SingletonHolder<BasePaymentManager>({ BasePaymentManager() }) {

        // Statics
        private const val LAST_STEP_STOP_PAYMENT_MANAGER = 4
        private const val REQUEST_PAYMENT_TYPE_KEY = "getToken"

        // Intermediate step numbers for subclasses, between startStep 0 and the last step 4.
        protected const val FIRST_STEP_START_PAYMENT_MANAGER = 1
        protected const val SECOND_STEP_PAYMENT_FRAGMENT = 2
        protected const val THIRD_STEP_DO_PAYMENT_PARSE_RESPONSE = 3

        const val PREFIX_START_URL = "json="
        const val PREFIX_DATA_URL = "&url="
        const val PREFIX_SUCCESS_URL = "/success/?"
        const val PREFIX_FAILURE_URL = "/failure/?"
        const val PREFIX_ERROR = "ErrorCode="
    }
}
