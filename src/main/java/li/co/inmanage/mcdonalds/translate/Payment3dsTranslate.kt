/*
 * Holds the strings for the 3DS cancel popup's buttons and for the 3DS warning popup, read from a
 * JSON object at construction. Each field's starting key is passed to Translators.getTranslte, and
 * the result replaces the key.
 */
package li.co.inmanage.mcdonalds.translate

import org.json.JSONException
import org.json.JSONObject

class Payment3dsTranslate @Throws(JSONException::class) constructor(jsonObject: JSONObject) {
    var mobilePopupCancel3dsNoButton = "mobile_popup_cancel_3ds_no_button"
    var mobilePopupCancel3dsYesButton = "mobile_popup_cancel_3ds_yes_button"
    var mobilePopupCancel3dsCancelButton = "mobile_popup_cancel_3ds_cancel_button"
    /**
     * The key is passed unchanged, with its upper-case 3DS prefix, so the JSON must use that exact
     * spelling.
     */
    var warning3DSPopUpTranslate = "3DS_warnings_pop_up"

    init {
        mobilePopupCancel3dsNoButton = Translators.getTranslte(jsonObject, mobilePopupCancel3dsNoButton, mobilePopupCancel3dsNoButton)
        mobilePopupCancel3dsYesButton = Translators.getTranslte(jsonObject, mobilePopupCancel3dsYesButton, mobilePopupCancel3dsYesButton)
        mobilePopupCancel3dsCancelButton = Translators.getTranslte(jsonObject, mobilePopupCancel3dsCancelButton, mobilePopupCancel3dsCancelButton)
        warning3DSPopUpTranslate = Translators.getTranslte(jsonObject, warning3DSPopUpTranslate, warning3DSPopUpTranslate)
    }
}
