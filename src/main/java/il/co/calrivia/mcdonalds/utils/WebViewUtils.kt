/*
 * Helpers for WebView content that pick a per-language HTML snippet and set text zoom.
 */
package il.co.calrivia.mcdonalds.utils

import android.webkit.WebSettings
import android.webkit.WebView
import il.co.calrivia.mcdonalds.application.McApplication

object WebViewUtils {

    fun getCssSuffixByLanguageId(languageId: String): String {
        val generalDeclaration = McApplication.app.generalDeclaration
        val languages = generalDeclaration?.languages
        val language = languages?.firstOrNull { it.id == languageId }
        // Gives an empty string when there is no declaration, no language with this id, or no
        // constHtml.
        return language?.constHtml ?: ""
    }

    fun fixFontScale(webView: WebView) {
        val settings: WebSettings = webView.settings
        // textZoom is a percentage, so text shows at 90 percent of normal size.
        settings.textZoom = 90.0f.toInt()
    }
}
