/*
 * Hosts a WebView that loads a URL passed in through the fragment arguments and reports the
 * outcome of that page flow to a Payment3DSManager.ResultListener. newInstance packs the URL, the
 * listener and the cancel flag into a Bundle. onCreateView reads the URL and the flag back, then
 * configures and loads the WebView, and initListeners reads the listener. Each finished page load
 * is URL-decoded and matched by substring to pick success or failure.
 */
package il.co.calrivia.mcdonalds.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.managers.Payment3DSManager
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.Translations
import java.net.URLDecoder

class WebView3DSFragment : McBaseFragment() {

    companion object {
        const val INITIAL_URL = "initial_url"
        const val RESULT_LISTENER = "result_listener"
        const val IS_CANCELABLE = "is_cancelable"

        internal fun newInstance(initialUrl: String, listener: Payment3DSManager.ResultListener? = null, isCancelable: Boolean = false): WebView3DSFragment {
            val fragment = WebView3DSFragment()

            val bundle = Bundle()
            bundle.putString(INITIAL_URL, initialUrl)
            // The listener is stored as a Parcelable. A null listener leaves resultListener null,
            // so the listener callbacks are skipped.
            bundle.putParcelable(RESULT_LISTENER, listener)
            bundle.putBoolean(IS_CANCELABLE, isCancelable)

            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var webView: WebView
    private var initialUrl: String? = null
    private var resultListener: Payment3DSManager.ResultListener? = null
    /**
     * Stays null until initUrlAndCancelableParameter runs in onCreateView, and onBackPressed
     * unwraps it with !!.
     */
    private var isCancelable: Boolean? = null

    override fun getContentResource(): Int {
        return R.layout.fragment_3ds_webview
    }

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        initUrlAndCancelableParameter()
        initWebView(initialUrl!!)

        return view
    }

    override fun initViews(view: View?) {
        view?.let {
            webView = it.findViewById(R.id.webView)
        }
    }

    override fun initTexts(translations: Translations?) {

    }

    override fun initListeners() {
        requireArguments().getParcelable<Payment3DSManager.ResultListener>(RESULT_LISTENER)?.let {
            resultListener = it
        }
    }

    private fun initUrlAndCancelableParameter() {
        // Throws if the URL argument is missing. getBoolean below falls back to false when the
        // flag is absent.
        initialUrl = requireArguments().getString(INITIAL_URL)!!
        isCancelable = requireArguments().getBoolean(IS_CANCELABLE)
    }

    private fun initWebView(url: String) {
        webView.webViewClient = client
        // Turned off here and again in onResume and onDestroy, so the focused WebView draws no
        // default focus highlight.
        webView.defaultFocusHighlightEnabled = false

        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.builtInZoomControls = true
        webSettings.domStorageEnabled = true

        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.requestFocus()

        CookieManager.getInstance().setAcceptCookie(true)

        webView.loadUrl(url)
    }

    /**
     * With page history, back steps within the WebView. Without history and with isCancelable
     * false, the base class decides. Otherwise the dismiss dialog path runs. Every path except the
     * base call returns true.
     */
    override fun onBackPressed(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
        } else if (!isCancelable!!) {
            return super.onBackPressed()
        } else {
            showDismiss3dsDialog()
        }

        return true
    }

    private fun showDismiss3dsDialog() {
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.defaultFocusHighlightEnabled = false
    }

    override fun onResume() {
        super.onResume()
        webView.defaultFocusHighlightEnabled = false
    }

    /**
     * Assigned when the fragment is constructed, so it already exists when initWebView attaches
     * it.
     */
    private val client: WebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, urlEncoded: String) {
            LoggingHelper.d(urlEncoded)

            try {
                // A malformed percent sequence makes decode throw, which lands in the catch below
                // and leaves the listener uncalled.
                val url = URLDecoder.decode(urlEncoded, "UTF-8")

                // Pages whose decoded URL contains this form name are skipped, even if they also
                // carry success or failure markers.
                if (url.contains("return_3ds_payment_form.php")) return

                // The success check runs first, so ".../success/?json=x&ErrorCode=1" counts as
                // success. "/success/" without "json=" falls through to the failure test. The
                // listener receives the decoded URL.
                if (url.contains("/success/") && url.contains("json=")) {
                    resultListener?.onSuccess(url)

                    // Only the success branch hides the WebView; after a failure it stays visible.
                    webView.visibility = View.GONE
                } else if (url.contains("/failure/") || url.contains("ErrorCode=")) {
                    resultListener?.onFailure(url)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
