/*
 * Parses a message text plus left and right button labels from JSON into a new DuplicateOrderData;
 * the lateinit fields are set only by createResponse, so a bare instance must not be read.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class DuplicateOrderData : BaseResponse() {

    lateinit var content: String
    lateinit var leftBtnText: String
    lateinit var rightBtnText: String

    override fun createResponse(jsonObject: JSONObject): BaseResponse {
        return DuplicateOrderData().apply {
            content = jsonParse(jsonObject, "content", "")
            leftBtnText = jsonParse(jsonObject, "left_btn_text", "")
            rightBtnText = jsonParse(jsonObject, "right_btn_text", "")
        }
    }
}
