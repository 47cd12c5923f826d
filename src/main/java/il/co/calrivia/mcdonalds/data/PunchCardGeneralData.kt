/*
 * Reads eight top-level values from one server JSON object into a new PunchCardGeneralData through
 * Parser.jsonParse, with an empty string or 0 as each default, and leaves the receiver of
 * createSortResponse unchanged.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class PunchCardGeneralData : SortResponse(){
    var title: String = ""
    var punchCardInfoText: String = ""
    var codeButtonText: String = ""
    var videoUrl: String = ""
    var popupImage: String = ""
    var redirectPopupImage: String = ""
    var contentPageNum: String = ""
    var maxDigitsForPunchCode: Int = 0

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val card = PunchCardGeneralData()
        card.title = Parser.jsonParse(jsonObject, "title", "")
        card.punchCardInfoText = Parser.jsonParse(jsonObject, "punch_card_info", "")
        card.codeButtonText = Parser.jsonParse(jsonObject, "code_button_text", "")
        card.videoUrl = Parser.jsonParse(jsonObject, "video_url", "")
        card.popupImage = Parser.jsonParse(jsonObject, "input_popup_image", "")
        card.redirectPopupImage = Parser.jsonParse(jsonObject, "redirect_popup_image", "")
        // content_page_id is kept as a String here, whereas PunchCardSection reads the same key
        // into an Int? field.
        card.contentPageNum = Parser.jsonParse(jsonObject, "content_page_id", "")
        card.maxDigitsForPunchCode = Parser.jsonParse(jsonObject,"max_digits_for_punch_code",0)
        return card
    }
}
