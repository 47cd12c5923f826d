/*
 * Shows terms-of-use content in a WebView, taking either a remote URL or an inline HTML string
 * from the fragment arguments. initViews reads both arguments, binds the WebView and applies the
 * font-scale adjustment before initWebView chooses what to load. An empty url selects the inline
 * HTML, with a language-specific CSS suffix appended. Any other url is loaded directly.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.webkit.WebView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.utils.WebViewUtils
import il.co.calrivia.utils.Translations

class McFriendsTermsOfUseFragment: McBaseFragment() {

    lateinit var webView: WebView
    private var content: String? = null
    var url: String? = null
    val utf = "UTF-8"
    private val textHtml = "text/html"

    override fun getContentResource(): Int {
        return R.layout.fragment_mc_friends_terms_of_use
    }

    override fun initHeader() {
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(view: View?) {
        if (view == null)
            return

        // Both values come from the fragment arguments, and requireArguments throws if none were
        // set.
        content = requireArguments().getString("content")
        url = requireArguments().getString("url")

        webView = view
            .findViewById(R.id.wvMcFriendsTermsOfUse)

        WebViewUtils.fixFontScale(webView)

        initWebView()
    }

    private fun initWebView() {
        //set if url exists
        if (url!!.isEmpty()) {
            // With an empty url, inline content is shown only if it was supplied; missing content
            // leaves the WebView unloaded.
            if (content == null) return
            val cssSuffix: String = WebViewUtils.getCssSuffixByLanguageId(
                app().languageManager.applicationLanguage.id
            )
            // The suffix for the current app language is added after a space, so content
            // "<p>x</p>" becomes "<p>x</p> " followed by the suffix.
            content += " $cssSuffix"
            // The page is loaded with no base URL and no history URL, as text/html in UTF-8.
            webView.loadDataWithBaseURL(null, content!!, textHtml, utf, null)
        } else {
            webView.loadUrl(url!!)
        }
    }

    override fun initListeners() {

    }

    override fun initTexts(translations: Translations?) {

    }
}
