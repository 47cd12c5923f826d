/*
 * Builds the text strings for the rate-us popup screens from a JSON object. Each property starts
 * out holding its own key name. The init block then replaces each one with what
 * Translators.getTranslte returns for the JSON object and that key, passing the same key again as
 * the third argument.
 */
package li.co.inmanage.mcdonalds.translate

import org.json.JSONException
import org.json.JSONObject

class RateUsTranslate @Throws(JSONException::class) constructor(jsonObject: JSONObject) {
    /**
     * Property initializers run before the init block, so each key string here is the key and
     * third argument its getTranslte call receives below.
     */
    var mobilePopupRateEndSubtitle = "mobile_popup_rate_end_subtitle"
    var mobilePopupRateEndTitle = "mobile_popup_rate_end_title"
    var mobilePopupRateStartButtonClose = "mobile_popup_rate_start_button_close"
    var mobilePopupRateStartButtonRate = "mobile_popup_rate_start_button_rate"
    var mobilePopupRateStartSubtitle = "mobile_popup_rate_start_subtitle"
    var mobilePopupRateStartTitle = "mobile_popup_rate_start_title"
    var mobilePopupRateEndButtonClose = "mobile_popup_rate_end_button_close"

    var mobilePopupRateInStoreTitle = "mobile_popup_rate_in_store_title"
    var mobilePopupRateInStoreSubtitle = "mobile_popup_rate_in_store_subtitle"
    var mobilePopupRateInStoreBtnSend = "mobile_popup_rate_in_store_btn_send"
    var mobilePopupRateInStoreBtnClose = "mobile_popup_rate_in_store_btn_close"

    init {
        // Passes string literals instead of the property, but they equal the property's starting
        // value, so the call matches the others.
        mobilePopupRateEndSubtitle = Translators.getTranslte(
            jsonObject, "mobile_popup_rate_end_subtitle", "mobile_popup_rate_end_subtitle"
        )
        mobilePopupRateEndTitle = Translators.getTranslte(
            jsonObject, mobilePopupRateEndTitle, mobilePopupRateEndTitle)
        mobilePopupRateStartButtonClose = Translators.getTranslte(
            jsonObject, mobilePopupRateStartButtonClose, mobilePopupRateStartButtonClose
        )
        mobilePopupRateStartButtonRate = Translators.getTranslte(
            jsonObject, mobilePopupRateStartButtonRate, mobilePopupRateStartButtonRate
        )
        mobilePopupRateStartSubtitle = Translators.getTranslte(
            jsonObject, mobilePopupRateStartSubtitle, mobilePopupRateStartSubtitle
        )
        mobilePopupRateStartTitle = Translators.getTranslte(
            jsonObject, mobilePopupRateStartTitle, mobilePopupRateStartTitle
        )
        mobilePopupRateEndButtonClose = Translators.getTranslte(
            jsonObject, mobilePopupRateEndButtonClose, mobilePopupRateEndButtonClose
        )

        // The in-store popup follows the same pattern: each call reads its property before
        // overwriting it, so the key passed is still the initial string.
        mobilePopupRateInStoreTitle = Translators.getTranslte(jsonObject, mobilePopupRateInStoreTitle, mobilePopupRateInStoreTitle)
        mobilePopupRateInStoreSubtitle = Translators.getTranslte(jsonObject, mobilePopupRateInStoreSubtitle, mobilePopupRateInStoreSubtitle)
        mobilePopupRateInStoreBtnSend = Translators.getTranslte(jsonObject, mobilePopupRateInStoreBtnSend, mobilePopupRateInStoreBtnSend)
        mobilePopupRateInStoreBtnClose = Translators.getTranslte(jsonObject, mobilePopupRateInStoreBtnClose, mobilePopupRateInStoreBtnClose)
    }
}
