/*
 * Shows a payment page in a web view and turns the URL of each finished page into a result for the
 * registered listeners. Callers set url, isDoPayment and the listeners first, because
 * initListeners passes url to initWebView. initWebView configures the view and, when the cookie
 * list captured at construction is non-empty, copies those cookies into the shared CookieManager
 * before loading. The client's onPageFinished decodes each URL and routes success, failure and
 * error-code pages to onNewCardAddedListener or onMakeOrder3DSListener, hiding the web view after
 * a success.
 */
package il.co.calrivia.mcdonalds.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import il.co.calrivia.mcdonalds.server_responses.MakeOrderResponse
import il.co.calrivia.mcdonalds.utils.WebViewUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView
import il.co.calrivia.widgets.InManageWebView
import java.net.HttpCookie
import java.net.URLDecoder

class PaymentWebViewFragment : McBaseFragment() {

    var paymentMethodTypeId: String? = null
    var isDoPayment : Boolean = false
    var onNewCardAddedListener: OnNewCardAddedListener? = null
    var onMakeOrder3DSListener: OnMakeOrder3DSListener? = null
    var webView: InManageWebView? = null
    var tvTitle: InManageTextView? = null
    var url = ""

    /**
     * Captured when the fragment is created; initWebView uses this list to decide whether to seed
     * cookies before the first load.
     */
    private var cookies = app().requestManager.cocCookieList

    /**
     * onCardAdded fires for success pages only when isDoPayment is true; onCardAddFail gets the
     * decoded URL for a /failure/ page or null for an ErrorCode= page, whatever isDoPayment is.
     */
    interface OnNewCardAddedListener {
        fun onCardAdded(response: DoPaymentResponse)
        fun onCardAddFail(response: String?)
    }
    /**
     * Receives a MakeOrderResponse parsed from the decoded URL: success pages only when
     * isDoPayment is false, failure and error-code pages in either mode.
     */
    interface OnMakeOrder3DSListener {
        fun onMakeOrderSuccess(response : MakeOrderResponse)
        fun onMakeOrderFailed(response : MakeOrderResponse)
    }

    override fun getContentResource(): Int {
       return R.layout.fragment_webview
    }

    override fun initHeader() {
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(v: View?) {
        if (v == null)
            return
        webView = v.findViewById(R.id.webView)
        tvTitle = v.findViewById(R.id.tvTitle)
        app().requestManager.cocCookieList
    }

    override fun initTexts(translations: Translations?) {
    }

    override fun initListeners() {
        webView?.let { WebViewUtils.fixFontScale(it) }
        webView?.defaultFocusHighlightEnabled = false
        // The page is loaded here, so url must be set before this runs; assigning url afterwards
        // does not reload the view.
        initWebView(url)
    }

    private val client = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favIcon: Bitmap?) {
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            app().requestManager.cocCookieList
            try {
                // Decoding first lets the substring checks match parameters that arrive
                // percent-encoded, for example json%3D becomes json=.
                val decodedUrl = URLDecoder.decode(url, "UTF-8")
                // A finished page whose URL has both "/success/" and "json=" ends the flow:
                // isDoPayment picks whether it is parsed as a card result or a 3DS order result.
                if(decodedUrl.contains("/success/") && decodedUrl.contains("json=")){
                    if(isDoPayment){
                        val response = DoPaymentResponse(decodedUrl)
                        // The response is also published through the payment manager's
                        // doPaymentResponse holder, before the listener is called.
                        app().mcPaymentManager.doPaymentResponse.value = response
                        onNewCardAddedListener?.onCardAdded(
                            response
                        )
                        // Hiding the web view keeps the success page off screen once the result
                        // has been handed on.
                        webView?.visibility  = View.GONE
                    }else{
                        val response = MakeOrderResponse(decodedUrl)
                        onMakeOrder3DSListener?.onMakeOrderSuccess(
                            response
                        )
                        webView?.visibility = View.GONE
                    }

                }else if (!decodedUrl.contains("return_3ds_payment_form.php")) {
                    // Pages containing return_3ds_payment_form.php skip this whole branch, so they
                    // never count as failures; a /failure/ page notifies both listeners, whichever
                    // are set.
                    if(decodedUrl.contains("/failure/")){
                        onMakeOrder3DSListener?.onMakeOrderFailed(MakeOrderResponse(decodedUrl))
                        onNewCardAddedListener?.onCardAddFail(decodedUrl)
                    }else{
                        // Any other page counts as an error only if it carries ErrorCode=; pages
                        // without it produce no callback.
                        if (decodedUrl.contains("ErrorCode=")) {
                            // Reported one second later through a Handler bound to the current
                            // thread's Looper, which exists because WebViewClient callbacks run on
                            // the UI thread.
                            Handler().postDelayed({
                                onMakeOrder3DSListener?.onMakeOrderFailed(MakeOrderResponse(decodedUrl))
                                onNewCardAddedListener?.onCardAddFail(null)
                            },1000)
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception from decoding or from building a response is only logged, so that
                // page produces no callback.
                e.printStackTrace()

            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(url: String) {
        // The client is installed before any load so onPageFinished also sees the first page.
        webView?.webViewClient = client
        val settings = webView?.settings

        settings?.javaScriptCanOpenWindowsAutomatically = true

        settings?.builtInZoomControls = false


            settings?.domStorageEnabled = true
            settings?.loadWithOverviewMode = true
            settings?.useWideViewPort = true
            settings?.javaScriptEnabled = true
            webView?.requestFocus()
            CookieManager.getInstance().setAcceptCookie(true)

            // Third-party cookies are enabled per WebView; setAcceptCookie alone does not cover
            // them.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

            // With stored cookies, loadUrl runs in the callback, once the cookies are set.
            if (cookies.isNullOrEmpty()) {
                webView?.loadUrl(url)
            } else {
                setCookie(cookies
            ) {
                webView?.loadUrl(url)
            }
            }


    }

    @SuppressLint("ObsoleteSdkInt")
    private fun setCookie(cookies: List<HttpCookie>?, valueCallback: ValueCallback<Boolean>?) {
        if (cookies == null || cookies.isEmpty()) return

            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.removeAllCookies {
                for (cookie in cookies) {
                    val cookieString =
                        "${cookie.name}=${cookie.value}; domain=${cookie.domain}"
                    cookieManager.setCookie(
                        cookie.domain,
                        cookieString
                    )
                }
                // Flushing writes the new cookies to persistent storage before the callback lets
                // loadUrl start the request.
                cookieManager.flush()
                valueCallback?.onReceiveValue(true)
            }


    }

    override fun onResume() {
        super.onResume()
        if(webView == null)
            return

        // Reapplies the disabled focus highlight each time the fragment resumes.
        webView?.defaultFocusHighlightEnabled = false
    }

    override fun onDestroy() {
        super.onDestroy()
        if(webView == null)
            return

        webView?.defaultFocusHighlightEnabled = false
    }
}
