package il.co.calrivia.mcdonalds.activities

import android.webkit.JavascriptInterface
import il.co.calrivia.managers.BaseLanguageManager
import org.json.JSONObject

/**
 * BlingsJavascriptInterface.kt
 *
 * Provides JavaScript-accessible methods for the Blings WebView.
 * Exposes product data and the scene chosen from the user's balance to the Blings JavaScript code.
 */
class BlingsJavascriptInterface(
    private val blingsData: JSONObject,
    private val activity: UnifiedMcActivity
) {

    /**
     * Returns the Blings data as a JSON string.
     * This data contains the products for the Blings scene.
     */
    @JavascriptInterface
    fun getBlingsData(): String {
        // Serialized on every call, so JavaScript always sees the current contents of blingsData.
        return blingsData.toString()
    }

    /**
     * Determines which Blings scene to display based on:
     * 1. Number of available products
     * 2. User's McCoin balance
     * 3. Whether the current language is Arabic
     */
    @JavascriptInterface
    fun getScene(): String {
        // getJSONObject throws if "products" is missing or not an object, so the caller's
        // JavaScript try/catch receives that error.
        val productCount = blingsData.getJSONObject("products").length()
        // A missing user or a non-numeric balance counts as 0, which selects a zero_points scene
        // when there are no products.
        val balance = (activity.app().userManager.user?.mcCoinsBalance?.toIntOrNull() ?: 0)
        // Despite the variable name, only Arabic is compared; every other language gets the scenes
        // without the _ar suffix.
        val isHebrewOrArabic = activity.app().languageManager.applicationLanguage.title == BaseLanguageManager.LanguageEnum.AR.title

        // Example: 0 products with balance 5 gives "low_points", and 7 products in Arabic gives
        // "4_products_ar"; any count of four or more shares the same scene.
        return when (productCount) {
            0 -> if (isHebrewOrArabic) { if (balance > 0) "low_points_ar" else "zero_points_ar" }
            else { if (balance > 0) "low_points" else "zero_points" }
            1 -> if (isHebrewOrArabic) { "1_products_ar" } else { "1_products" }
            2 -> if (isHebrewOrArabic) { "2_products_ar" } else { "2_products" }
            3 -> if (isHebrewOrArabic) { "3_products_ar" } else { "3_products" }
            else -> if (isHebrewOrArabic) { "4_products_ar" } else { "4_products" }
        }
    }
}
