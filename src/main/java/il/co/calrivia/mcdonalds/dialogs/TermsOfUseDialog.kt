package il.co.calrivia.mcdonalds.dialogs

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.dialog_fragments.BaseDialogFragment
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.utils.WebViewUtils
import il.co.calrivia.widgets.InManageTextView
import java.util.HashMap
import java.util.Objects

class TermsOfUseDialog : BaseDialogFragment() {

    private lateinit var rootLayout: RelativeLayout
    private lateinit var ivIcon: ImageView
    private lateinit var tvTitle: InManageTextView
    private lateinit var btnConfirm: InManageTextView
    private lateinit var ivClose: ImageView
    private lateinit var webView: WebView
    var onTermsApprovedListener: OnTermsApprovedListener? = null
    
    // Track if WebView is currently displaying the content page
    private var webviewIsShowingContentPage = true
    
    // Terms of use HTML taken from the general declaration
    private val termsOfUserText: String? = McApplication.getApp().generalDeclaration?.termsOfUse
    
    // WebViewClient to intercept clicks
    private val client: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Only http(s) links are loaded, inside this WebView; any other scheme is ignored
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url)
            }
            // Returning true tells the WebView this client handled the URL, so non-http(s) links
            // go nowhere instead of being passed to another app.
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // If the URL is "about:blank" and we weren't on the content page before
            // It means WebView is trying to return to the terms page
            if (url == "about:blank" && !webviewIsShowingContentPage) {
                webviewIsShowingContentPage = true
                // Instead of going back to about:blank, reload the terms of use content
                if (termsOfUserText != null) {
                    // The reload sends the raw terms without createWrappedContent, so after going
                    // back the wrap and overflow styles are not applied.
                    webView.loadDataWithBaseURL(
                        null,
                        termsOfUserText,
                        "text/html",
                        "UTF-8",
                        null
                    )
                }
            }
        }
    }

    override fun getContentResource(): Int {
        return R.layout.dialog_terms_of_use
    }

    override fun initViews(rootView: View?) {
        if (rootView == null) return
        rootLayout = rootView.findViewById(R.id.rootLayout)
        ivIcon = rootView.findViewById(R.id.ivIcon)
        tvTitle = rootView.findViewById(R.id.tvTitle)
        btnConfirm = rootView.findViewById(R.id.btnConfirm)
        ivClose = rootView.findViewById(R.id.ivClose)
        webView = rootView.findViewById(R.id.webView)
        
        // These scroll settings are partly overwritten in initWebView, which runs later from
        // initListeners and switches the bar style to inside overlay.
        webView.run {
            // This will add a side scroll bar to the app
            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = false
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            isScrollbarFadingEnabled = false

            // This will make sure that the container's direction will be LTR
            layoutDirection = View.LAYOUT_DIRECTION_LTR
            
            // Wider scroll bar, sized by the horizontal margin
            scrollBarSize = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        }

    }

    override fun initTexts(translations: ITranslations?) {
        if (translations == null) return

        tvTitle.text = translations.getTranslation("mobile_signup_completion_details_term_of_use_second")
        btnConfirm.text = translations.getTranslation("mobile_alert_btn_confirm")
        
        val bundle = Bundle()
        bundle.putString("title_content_view", 
            translations.getTranslation("mobile_terms_title"))
            
        // The map is filled from the bundle but never passed on; only the bundle goes to
        // analytics.
        val analyticsMap: Map<String, Any> = HashMap()
        if (!bundle.isEmpty) {
            bundle.keySet().forEach { key ->
                (Objects.requireNonNull<Any>(bundle[key]) as Any).let { (analyticsMap as HashMap<String, Any>)[key] = it }
            }
        }
        AnalyticsManager.getInstance().sendEventToAnalytics("content_view", bundle, null, null)
    }

    override fun initListeners() {
        btnConfirm.setOnClickListener {
            onTermsApprovedListener?.onTermsApproved()
            dismissAllowingStateLoss()
        }

        ivClose.setOnClickListener { dismissAllowingStateLoss() }

        // Initialize WebView
        initWebView()
    }

    private fun initWebView() {
        webView.setBackgroundColor(resources.getColor(R.color.grey_web_view_dialog))

        webView.settings.run {
            // JavaScript is enabled so that scripts embedded in the terms HTML can run.
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            builtInZoomControls = false
            setSupportZoom(false)
            defaultTextEncodingName = "UTF-8"

            // Fit the page width to the view
            loadWithOverviewMode = true
            useWideViewPort = true

            // The suffix is appended with no separator, so it joins the last token of the default
            // user agent.
            userAgentString = "$userAgentString" + "inmanage"
        }

        webView.webViewClient = client
        WebViewUtils.fixFontScale(webView)

        webView.run {
            isHorizontalScrollBarEnabled = false
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        }
        
        // Load the terms of use text if available
        if (termsOfUserText != null) {
            // This result is discarded; the content is wrapped again for the actual load below.
            createWrappedContent(termsOfUserText)
            // A null base URL means relative links and images in the terms cannot resolve against
            // any host. If the declaration has no terms, the WebView stays empty.
            webView.loadDataWithBaseURL(
                null,
                createWrappedContent(termsOfUserText),
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    /**
     * The content is inserted as raw HTML, so markup in the terms is rendered, not escaped. For
     * example, "<p>x</p>" ends up inside body as a paragraph.
     */
    private fun createWrappedContent(content: String): String {
        // Wraps the content so long words and images don't overflow horizontally
        return """
            <html>
                <head>
                    <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                    <style>
                        body {
                            word-wrap: break-word;
                            overflow-x: hidden;
                            max-width: 100%;
                        }
                        img {
                            max-width: 100%;
                            height: auto;
                        }
                    </style>
                </head>
                <body>
                    $content
                </body>
            </html>
        """.trimIndent()
    }

    /**
     * Called only from the confirm button, before the dialog is dismissed; closing with the X does
     * not call it.
     */
    interface OnTermsApprovedListener {
        fun onTermsApproved()
    }
}
