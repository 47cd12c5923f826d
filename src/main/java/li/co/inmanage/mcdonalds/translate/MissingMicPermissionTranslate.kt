/*
 * Holds the three strings for the microphone-permission popup, read from a JSON object at
 * construction. Unlike the sibling classes, it resolves them through Parser.jsonParse, passing
 * each field's initial key as both the key and the third argument.
 */
package li.co.inmanage.mcdonalds.translate

import il.co.calrivia.parser.Parser
import org.json.JSONObject

class MissingMicPermissionTranslate(jsonObject: JSONObject) {
    var mobilePopUpMicPermissionConfirm = "mobile_popup_microphone_permission_confirm"
    var mobilePopUpMicPermissionCancel = "mobile_popup_microphone_permission_cancel"
    var mobilePopUpMicPermissionTitle = "mobile_popup_microphone_permission_title"

    init {
        mobilePopUpMicPermissionConfirm = Parser.jsonParse(jsonObject, mobilePopUpMicPermissionConfirm, mobilePopUpMicPermissionConfirm)
        mobilePopUpMicPermissionCancel = Parser.jsonParse(jsonObject, mobilePopUpMicPermissionCancel, mobilePopUpMicPermissionCancel)
        mobilePopUpMicPermissionTitle = Parser.jsonParse(jsonObject, mobilePopUpMicPermissionTitle, mobilePopUpMicPermissionTitle)
    }
}
