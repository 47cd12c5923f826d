/*
 * Holds the menu-search screen's text, including the no-results view and the microphone prompts,
 * as ten public strings read from a JSON object at construction. Each field starts out holding its
 * own lookup key. The init block, which Kotlin runs after these initializers, passes each field to
 * Translators.getTranslte as both the key and the third argument. It then keeps the returned
 * string in that field.
 */
package li.co.inmanage.mcdonalds.translate

import org.json.JSONException
import org.json.JSONObject

class MenuSearchTranslate @Throws(JSONException::class) constructor(jsonObject: JSONObject) {
    var mobileMenuSearchPlaceHolderTxt = "mobile_menu_search_place_holder_txt"
    var mobileMenuSearchLastSearches = "mobile_menu_search_last_searches"
    var mobileMenuSearchPopularSearches = "mobile_menu_search_popular_searches"
    var mobileMenuSearchNoResultsTitle = "mobile_menu_search_no_results_title"
    var mobileMenuSearchNoResultsSubtitle = "mobile_menu_search_no_results_subtitle"
    var mobileMenuSearchNoResultsBtn = "mobile_menu_search_no_results_btn"


    /**
     * The four keys below start with mobile_search rather than mobile_menu_search, and each is
     * passed to the lookup exactly as written.
     */
    var mobileSearchMenuMealsSuffix = "mobile_search_menu_meals_suffix"
    var mobileSearchMicListening = "mobile_search_mic_listening"
    var mobileSearchMicTimeout = "mobile_search_mic_timeout"
    var mobileSearchMicError = "mobile_search_mic_error"

    init {
        // This call passes the key as a literal rather than the field, but the field holds the
        // same string at this point, so it behaves like the other calls.
        mobileMenuSearchPlaceHolderTxt = Translators.getTranslte(jsonObject, "mobile_menu_search_place_holder_txt", mobileMenuSearchPlaceHolderTxt)
        mobileMenuSearchLastSearches = Translators.getTranslte(jsonObject, mobileMenuSearchLastSearches, mobileMenuSearchLastSearches)
        mobileMenuSearchPopularSearches = Translators.getTranslte(jsonObject, mobileMenuSearchPopularSearches, mobileMenuSearchPopularSearches)
        mobileMenuSearchNoResultsTitle = Translators.getTranslte(jsonObject, mobileMenuSearchNoResultsTitle, mobileMenuSearchNoResultsTitle)
        mobileMenuSearchNoResultsSubtitle = Translators.getTranslte(jsonObject, mobileMenuSearchNoResultsSubtitle, mobileMenuSearchNoResultsSubtitle)
        mobileMenuSearchNoResultsBtn = Translators.getTranslte(jsonObject, mobileMenuSearchNoResultsBtn, mobileMenuSearchNoResultsBtn)

        mobileSearchMenuMealsSuffix = Translators.getTranslte(jsonObject, mobileSearchMenuMealsSuffix, mobileSearchMenuMealsSuffix)
        mobileSearchMicListening = Translators.getTranslte(jsonObject, mobileSearchMicListening, mobileSearchMicListening)
        mobileSearchMicTimeout = Translators.getTranslte(jsonObject, mobileSearchMicTimeout, mobileSearchMicTimeout)
        mobileSearchMicError = Translators.getTranslte(jsonObject, mobileSearchMicError, mobileSearchMicError)
    }
}
