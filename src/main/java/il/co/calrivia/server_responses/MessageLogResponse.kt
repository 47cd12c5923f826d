/*
 * Builds message entries for a sortable list from server JSON. createSortResponse can be called on
 * any instance and returns a new MessageLogResponse filled field by field, including orderNum and
 * idNum from SortResponse. The companion holds the button action codes and message type values.
 */
package il.co.calrivia.server_responses

import il.co.calrivia.parser.Parser

import org.json.JSONArray
import org.json.JSONObject

class MessageLogResponse : SortResponse() {

    var title: String? = null
    var content: String? = null
    var buttonText: String? = null
    var imageUrl: String? = null
    var buttonImageUrl: String? = null
    var buttonAction: Int = 0
    var deepLink: String? = null
    var activeUntil: Long = 0
    var mallsIdList: List<String>? = null
    var isAllMalls: Boolean = false
    var type: Int = 0
    var buttonText2: String? = null
    var buttonAction2: Int = 0
    var deepLink2: String? = null
    var buttonImageUrl2: String? = null
    var isDisplayAgain: Boolean = false
    var isIgnoreBackgroundImage: Boolean = false
    var isIgnorePopupTitle: Boolean = false
    var isOfe: Boolean = false

    /**
     * Reads everything from jsonObject, and the receiver's own fields matter only as the third
     * argument for active_until_ts.
     */
    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val response = MessageLogResponse()
        response.orderNum = Parser.jsonParse(jsonObject, "order_num", 0)
        response.idNum = Parser.jsonParse(jsonObject, "id", 0)
        response.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString()) as String?
        response.content = Parser.jsonParse(jsonObject, "content", Parser.createTempString()) as String?
        response.buttonText = Parser.jsonParse(jsonObject, "button_text", Parser.createTempString()) as String?
        response.buttonAction = Parser.jsonParse(jsonObject, "button_action", NO_ACTION)
        response.deepLink = Parser.jsonParse(jsonObject, "deeplink", Parser.createTempString()) as String?
        response.activeUntil = Parser.jsonParse(jsonObject, "active_until_ts", activeUntil) * 1000
        response.imageUrl = Parser.jsonParse(jsonObject, "image", Parser.createTempString()) as String?
        response.buttonImageUrl = Parser.jsonParse(jsonObject, "button_image", Parser.createTempString()) as String?
        response.mallsIdList = Parser.createList(Parser.jsonParse(jsonObject, "malls_idArr", JSONArray())) as List<String>?
        response.isAllMalls = Parser.jsonParse(jsonObject, "all_malls", false)
        // The parsed value is meant to be compared with BEACON_TYPE (1) or NORMAL_TYPE (0) from
        // the companion.
        response.type = Parser.jsonParse(jsonObject, "type", 0)
        response.buttonText2 = Parser.jsonParse(jsonObject, "button_text2", Parser.createTempString()) as String?
        response.buttonAction2 = Parser.jsonParse(jsonObject, "button_action2", NO_ACTION)
        response.deepLink2 = Parser.jsonParse(jsonObject, "deeplink2", Parser.createTempString()) as String?
        response.buttonImageUrl2 = Parser.jsonParse(jsonObject, "button_image2", Parser.createTempString()) as String?
        response.isDisplayAgain = Parser.jsonParse(jsonObject, "display_again", true)
        response.isIgnoreBackgroundImage = Parser.jsonParse(jsonObject, "ignore_background_image", false)
        response.isIgnorePopupTitle = Parser.jsonParse(jsonObject, "ignore_popup_title", false)
        return response
    }

    companion object {

        const val NO_ACTION = -1
        const val ACTION_SHARE = 2
        var ACTION_HIDE = 1
        var KEY_PARKING_POPUP_ID = "38"
        const val BEACON_TYPE = 1
        const val NORMAL_TYPE = 0
    }
}
