/*
 * Shows a content page in an InManageWebView, either as inline HTML or by loading a URL, with an
 * optional title text above it. loadBundleData fills url, contentPage and actionBarTitle from the
 * arguments. initViews binds the views and starts web view setup, and that setup's callback runs
 * loadWebView to take the HTML or the URL path. Pause and resume are forwarded to the web view.
 */
package il.co.calrivia.fragments

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.interfaces.IWebView
import il.co.calrivia.server_request_data.ContentPage
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageWebView

class ContentPageFragment: BaseFragment() {

    companion object {

        const val KEY_URL = "url"
        const val KEY_CONTENT_PAGE_TITLE = "content_page_title"
        const val KEY_CONTENT_PAGE_RESPONSE = "content_page_response"
        const val KEY_ACTION_BAR_TITLE = "action_bar_title"
    }

    protected var contentPage: ContentPage? = null
    protected var url: String? = null
    private var actionBarTitle: String? = null

    protected var tvContent: TextView? = null
    protected var wvContentPage: InManageWebView? = null
    protected var etUrlForDevelopers: EditText? = null

    override fun getContentResource(): Int = R.layout.fragment_content_page

    /**
     * A null bundle leaves every field unchanged. When a content page entry is present, its url
     * replaces the one read from KEY_URL, even if the entry deserializes to null.
     */
    override fun loadBundleData(bundle: Bundle?) {
        bundle?.let {
            url = bundle.getString(KEY_URL)
            if (bundle.containsKey(KEY_CONTENT_PAGE_RESPONSE)) {
                // API 33 and above use the typed lookup; older releases use the deprecated untyped
                // call and a cast.
                contentPage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getSerializable(KEY_CONTENT_PAGE_RESPONSE, ContentPage::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getSerializable(KEY_CONTENT_PAGE_RESPONSE) as ContentPage?
                }

                // Falls back to a new ContentPage so the non-null assertion below cannot throw.
                if (contentPage == null) {
                    contentPage = ContentPage()
                }

                url = contentPage!!.url
            }
            actionBarTitle = bundle.getString(KEY_ACTION_BAR_TITLE)
        }
    }

    /**
     * Only re-reads the arguments; nothing here reloads the views or the web view.
     */
    override fun refreshFragmentContent(bundle: Bundle?) {
        loadBundleData(bundle)
    }

    override fun initViews(view: View?) {
        if (!isViewInflated || view == null) {
            return
        }
        tvContent = view.findViewById(R.id.tvContent)
        tvContent?.visibility = View.GONE

        wvContentPage = view.findViewById(R.id.wvContentPage)
        // Loading waits for the web view's setup callback, which calls loadWebView. The cast
        // throws if the request manager does not implement IWebView.
        wvContentPage?.initWebView(app().requestManager as IWebView) { initWebView() }
        etUrlForDevelopers = view.findViewById(R.id.etUrlForDevelopers)
    }

    override fun initTexts(translations: Translations?) {
        // The title is shown only when both values are set; a null title displays as empty text.
        if (contentPage != null && actionBarTitle != null) {
            tvContent?.apply {
                val title = contentPage!!.title ?: ""
                text = title
                visibility = View.VISIBLE
            }
        }
    }

    override fun initListeners() {
        wvContentPage?.onShouldOverrideUrlLoadingListener = object :
            InManageWebView.OnShouldOverrideUrlLoadingListener {
            // Any navigation the web view intercepts hides the title text.
            override fun onShouldOverrideUrlLoading(url: String, urlType: String) {
                tvContent?.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        wvContentPage?.onResume()
        super.onResume()
    }

    override fun onPause() {
        wvContentPage?.onPause()
        super.onPause()
    }

    protected fun isDebugUser(): Boolean = false

    protected fun loadWebView() {
        // An empty (non-null) url means the page body is rendered from the content HTML
        if (url?.isEmpty() == true) {
            wvContentPage?.let { webView ->
                val layoutParams = webView.layoutParams as ViewGroup.MarginLayoutParams
                webView.layoutParams = layoutParams

                val generalDeclarationResponse =
                    app().sessionData?.generalDeclarationResponse
                val htmlFontStyle =
                    generalDeclarationResponse?.htmlFontStyle
                // Without a font style in the session data nothing is loaded. The inline style
                // removes the body margin and adds 12px padding before the page content.
                htmlFontStyle?.let {
                    webView.loadRtlDataWithBaseURL(
                        null,
                        "<style>body {margin:0px; padding:12px;}</style>${contentPage?.content}",
                        htmlFontStyle
                    )
                }
            }
        } else {
            if (isDebugUser()) {
                etUrlForDevelopers?.visibility = View.VISIBLE
                etUrlForDevelopers?.setText(url)
            }

            // A null url loads nothing, because the empty check above is also false for null.
            url?.let {
                wvContentPage?.loadUrl(it)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Any open progress dialog is hidden before the base class handles back navigation.
        BaseApplication.app.dialogManager.hideProgressDialog()
        return super.onBackPressed()
    }

    private fun initWebView() {
        loadWebView()
    }
}
