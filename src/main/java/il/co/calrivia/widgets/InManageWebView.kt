/*
 * Wraps WebView so that navigation is routed to the app's handlers before any in-place load. Each
 * link is first offered to a registered listener for share, read-more or video urls. It then goes
 * to the app's deep-link manager, a custom tab, the dialer or the mail app, and only otherwise
 * loads in the view. Callers construct the view, call one initWebView variant, and then load
 * content through loadUrl or loadRtlDataWithBaseURL. The initWebView variant copies the IWebView
 * cookie list into the shared CookieManager and installs the inner client. The isShowProgressBar
 * flag is set by the load methods and read by that client to decide whether the app's progress
 * dialog appears while a page starts.
 */
package il.co.calrivia.widgets

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import il.co.calrivia.R
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.base.BaseApplication.Companion.app
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.IWebView

import java.net.HttpCookie

class InManageWebView : WebView {
    companion object {

        const val KEY_WEB_ADDRESS = "http://"
        const val KEY_WEB_ADDRESS2 = "https://"
        /**
         * Besides marking video links, this exact text is the urlType handed to the listener for
         * them.
         */
        private const val KEY_VIDEO = "isInmanageVideo=1"
        private const val KEY_SHARE = "share"
        private const val KEY_READ_MORE = "readmore"

        const val HTML_TYPE = "text/html"
        const val ENCODING_UTF_8 = "UTF-8"

        // Returns true when the url was handled outside the web view (deep link, custom tab, dialer or mail).
        fun isOpenLink(
            baseApplication: BaseApplication,
            url: String?,
            isOpenCustomTab: Boolean
        ): Boolean {
            if (url == null) {
                return false
            }

            // The deep-link check runs before every other branch and pushes a forced, animated
            // fragment. A url it accepts never reaches the custom-tab, dialer or mail branches.
            if (BaseApplication.app.deepLinkManager.handleDeepLink(url, getPushFragmentOption(true))) {
                return true
            }

            // Web urls leave the view only when isOpenCustomTab is set. Otherwise they fall
            // through to false and the WebView loads them itself.
            return if ((KEY_WEB_ADDRESS in url || KEY_WEB_ADDRESS2 in url) && isOpenCustomTab) {
                baseApplication.systemServicesManager.openCustomTabsIntent(baseApplication, url)
                true
            } else if (url.contains("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                // NEW_TASK is needed because the intent is started from the application context
                // rather than from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                baseApplication.startActivity(intent)
                true
            } else if (url.contains("mailto:")) {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                baseApplication.startActivity(intent)
                true
            } else {
                false
            }
        }

        private fun getPushFragmentOption(isShouldAnimate: Boolean): PushFragmentOption {
            val pushFragmentOption = PushFragmentOption()
            pushFragmentOption.isShouldForceFragment = true
            pushFragmentOption.isShouldAnimate = isShouldAnimate
            return pushFragmentOption
        }

        /**
         * Only bare tags without attributes are rewritten, so "<p class=x>" stays unchanged. For
         * example, "<p>Hi</p>" becomes `<body dir="rtl";><p dir="rtl">Hi</p></body>`.
         */
        fun formatRtlHtml(string: String): String {
            return "<body dir=\"rtl\";>" +
                    string
                            .replace("<ul>", "<ul dir=\"rtl\">")
                            .replace("<ol>", "<ol dir=\"rtl\">")
                            .replace("<div>", "<div dir=\"rtl\">")
                            .replace("<h>", "<h dir=\"rtl\">")
                            .replace("<p>", "<p dir=\"rtl\">") +
                    "</body>"
        }
    }

    /**
     * Defaults to false and is set only by the load overloads. The value persists, so later plain
     * loadUrl calls reuse the last setting.
     */
    private var isShowProgressBar: Boolean = false
    var onShouldOverrideUrlLoadingListener: OnShouldOverrideUrlLoadingListener? = null
    private var isInitialized = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Every constructor runs this. The plain WebViewClient keeps link clicks inside the view until
     * initWevView replaces it with InmanageWebViewClient.
     */
    private fun init() {
        val webSettings = settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        webViewClient = WebViewClient()
    }

    /**
     * All three public entry points read cocCookieList and differ only in the zoom and custom-tab
     * flags they pass.
     */
    fun initWebView(iWebView: IWebView, valueCallback: ValueCallback<Boolean>) {
        initWevView(iWebView.cocCookieList, valueCallback, isEnableZoom = false, isOpenCustomTab = false)
    }

    fun initWebView(iWebView: IWebView, isOpenCustomTab: Boolean, valueCallback: ValueCallback<Boolean>) {
        initWevView(iWebView.cocCookieList, valueCallback, isEnableZoom = false, isOpenCustomTab)
    }

    fun initWebViewWithZoom(iWebView: IWebView, valueCallback: ValueCallback<Boolean>) {
        initWevView(iWebView.cocCookieList, valueCallback, isEnableZoom = true, isOpenCustomTab = false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWevView(
        cookies: List<HttpCookie>?,
        valueCallback: ValueCallback<Boolean>?,
        isEnableZoom: Boolean,
        isOpenCustomTab: Boolean,
    ) {
        isInitialized = true
        webChromeClient = WebChromeClient()
        val webSettings: WebSettings = settings
        webSettings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            loadWithOverviewMode = true
            // Wide viewport follows the zoom flag, which overrides the true value set in init when
            // zoom is off.
            useWideViewPort = isEnableZoom
            builtInZoomControls = isEnableZoom
            displayZoomControls = false
            setSupportZoom(isEnableZoom)
        }
        CookieManager.getInstance().setAcceptCookie(true)
        // With a null or empty cookie list, existing cookies are kept and valueCallback is never
        // invoked, so a caller waiting on it would not proceed.
        cookies?.let {
            setCookie(it, valueCallback)
        }
        setLayerType(this)
        setBackgroundColor(Color.TRANSPARENT)
        // The client is created with this call's custom-tab flag; calling an init variant again
        // replaces it.
        webViewClient = InmanageWebViewClient(isOpenCustomTab)
    }

    /**
     * Replaces the stored cookies without reconfiguring settings or the client, and passes no
     * completion callback.
     */
    fun setCookies(iWebView: IWebView) {
        CookieManager.getInstance().setAcceptCookie(true)
        setCookie(iWebView.cocCookieList, null)
    }

    private fun setCookie(cookies: List<HttpCookie>?, valueCallback: ValueCallback<Boolean>?) {
        // Returning early here means an empty list never clears cookies already in the manager.
        if (cookies.isNullOrEmpty()) return
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Removal is asynchronous, so the new cookies are written inside its completion; writing
        // them earlier could let the removal wipe them.
        cookieManager.removeAllCookies {
            for (cookie: HttpCookie in cookies) {
                // A cookie named "sid" with value "abc" and domain "a.b" yields "sid=abc;
                // domain=a.b", which is stored under the url "a.b".
                val cookieString =
                    "${cookie.name}=${cookie.value}; domain=${cookie.domain}"
                cookieManager.setCookie(cookie.domain, cookieString)
            }
            cookieManager.flush()
            // This callback fires only after flush, so a caller can wait for it before loading
            // pages that need the cookies.
            valueCallback?.onReceiveValue(true)
        }
    }

    private fun setLayerType(webView: WebView) {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    /**
     * Hides the app-wide progress dialog so it does not linger over another screen while the page
     * is paused.
     */
    override fun onPause() {
        BaseApplication.app.dialogManager.hideProgressDialog()
        super.onPause()
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
    }

    /**
     * The flag is stored before loading so that onPageStarted, which fires during this load,
     * already sees it.
     */
    fun loadUrl(url: String, isShowProgressBar: Boolean) {
        this.isShowProgressBar = isShowProgressBar
        loadUrl(url)
    }

    private fun openLinkInBrowser(baseApplication: BaseApplication, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val currentActivity: BaseFragmentActivity? = baseApplication.currentActivity
        currentActivity?.startActivity(intent)
    }

    /**
     * Declared inner so it can read the outer isShowProgressBar and
     * onShouldOverrideUrlLoadingListener directly.
     */
    private inner class InmanageWebViewClient(var isOpenCustomTab: Boolean) : WebViewClient() {

        /**
         * This client-owned dialog is separate from the one dialogManager shows; hideProgressBar
         * dismisses only this one.
         */
        private var progressDialog: ProgressDialog? = null

        override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
            if (isShowProgressBar) {
                app.dialogManager.showProgressBarDialog()
            }
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // The progress dialog is hidden on a resource error, so it cannot stay visible over
            // the page.
            if (isShowProgressBar) {
                app.dialogManager.hideProgressDialog()
            }
        }

        private fun openUrlOrShowView(view: InManageWebView, client: InmanageWebViewClient) {
            if (!isOpenLink(app, view.url, client.isOpenCustomTab)) {
                view.visibility = VISIBLE
                client.hideProgressBar()
            }
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            if (onShouldOverrideUrlLoadingListener != null) {
                var urlType: String? = null
                // When several keys match, share wins over readmore, which wins over video. For
                // example, ".../share?readmore" is reported as "share".
                if (url.contains(KEY_SHARE) || url.contains(KEY_READ_MORE) || url.contains(KEY_VIDEO)) {
                    urlType = if (url.contains(KEY_SHARE)) {
                        KEY_SHARE
                    } else {
                        if (url.contains(KEY_READ_MORE)) {
                            KEY_READ_MORE
                        } else {
                            KEY_VIDEO
                        }
                    }

                    onShouldOverrideUrlLoadingListener?.onShouldOverrideUrlLoading(url, urlType)
                    // Returning true stops the WebView from navigating, leaving the url entirely
                    // to the listener.
                    return true
                }
            }
            // Urls that isOpenLink does not handle fall back to the default WebViewClient
            // behaviour and load in the view.
            return if (isOpenLink(app, url, isOpenCustomTab)) {
                true
            } else super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            // This runs whatever the flag is, so a dialog shown by any earlier load is also
            // closed.
            app.dialogManager.hideProgressDialog()
            hideProgressBar()
        }

        private fun showProgressDialog() {
            // Any previous dialog is dismissed before showing a new one, so at most one is held.
            progressDialog?.dismiss()
            progressDialog = ProgressDialog.show(
                app.currentActivity as Context?,
                null,
                null,
                true
            )
            progressDialog?.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
            // The layout is set after show, on a transparent, non-dimming window, so only the
            // custom progress view appears.
            progressDialog?.setContentView(R.layout.view_progress_bar_dialog)
        }

        private fun hideProgressBar() {
            if (progressDialog != null && progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Forces the keyboard action to Done for any field in the page; the connection from super is
     * returned unchanged.
     */
    class CustomWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
        override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
            val connection = super.onCreateInputConnection(outAttrs)
            outAttrs?.imeOptions = EditorInfo.IME_ACTION_DONE
            return connection
        }
    }

    interface OnShouldOverrideUrlLoadingListener {
        /**
         * urlType is one of "share", "readmore" or the KEY_VIDEO text, as chosen in
         * shouldOverrideUrlLoading.
         */
        fun onShouldOverrideUrlLoading(url: String, urlType: String)
    }

    fun loadRtlDataWithBaseURL(baseUrl: String?, data: String, fontHtml: String) {
        // fontHtml is placed before data, and both are wrapped together by formatRtlHtml.
        loadDataWithBaseURL(
            baseUrl,
            formatRtlHtml(fontHtml + data),
            HTML_TYPE,
            ENCODING_UTF_8,
            ""
        )
    }

    fun loadRtlDataWithBaseURL(baseUrl: String?, data: String, fontHtml: String, isShowProgressBar: Boolean) {
        // Empty data is ignored entirely: nothing loads and the progress flag keeps its previous
        // value.
        if (data.isNotEmpty()) {
            this.isShowProgressBar = isShowProgressBar
            loadRtlDataWithBaseURL(baseUrl, data, fontHtml)
        }
    }

}
