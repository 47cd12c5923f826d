/*
 * Parses a popup definition from server JSON into a sortable entry. createSortResponse builds a
 * new PopupResponse whose text fields and ActionButton list are read from jsonObject. The setters
 * are private, so only this parsing fills them. KEY_POPUP_RESPONSE is a fixed string key named
 * after this class.
 */
package il.co.calrivia.server_responses

import il.co.calrivia.mcdonalds.server_responses.ActionButton
import il.co.calrivia.parser.Parser

import org.json.JSONArray
import org.json.JSONObject

class PopupResponse : SortResponse() {

    var key: String? = null
        private set

    /**
     * title starts as an empty string while the other text fields start null, but
     * createSortResponse overwrites it with whatever the parser returns.
     */
    var title: String? = ""
        private set

    var subTitle: String? = null
        private set

    var image: String? = null
        private set

    var content: String? = null
        private set

    var actionBtnList: List<ActionButton?>? = null
        private set

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val response = PopupResponse()
        response.key = Parser.jsonParse(jsonObject, "key", Parser.createTempString()) as String?
        response.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString()) as String?
        response.subTitle = Parser.jsonParse(jsonObject, "sub_title", Parser.createTempString()) as String?
        response.image = Parser.jsonParse(jsonObject, "image", Parser.createTempString()) as String?
        response.content = Parser.jsonParse(jsonObject, "content", Parser.createTempString()) as String?
        response.actionBtnList = Parser.createList(Parser.jsonParse(jsonObject, "buttonsArr", JSONArray()), ActionButton()) as List<ActionButton?>
        return response
    }

    companion object {
        const val KEY_POPUP_RESPONSE: String = "popupResponse"
    }
}
