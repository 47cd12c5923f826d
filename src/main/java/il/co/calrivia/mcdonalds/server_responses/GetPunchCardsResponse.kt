/*
 * Parses the punch-card screen reply into lists of active cards, history cards and card sections,
 * plus four display texts taken from general_information. A missing key is read as an empty array
 * or object, and each text field defaults to an empty string.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.PunchCard
import il.co.calrivia.mcdonalds.data.PunchCardSection
import il.co.calrivia.parser.Parser.createList
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONArray
import org.json.JSONObject

class GetPunchCardsResponse : BaseServerRequestResponse() {
    //raw data
    var activePunchCards: List<PunchCard>? = null
    var inactivePunchCards: List<PunchCard>? = null
    var title = ""
    var punchCardInfoText = ""
    var videoUrl = ""
    var codeButtonText = ""
    var punchCardSections: List<PunchCardSection>? = ArrayList()
    override fun parseData(response: JSONObject?) {
        activePunchCards = createList(jsonParse(response, "active_punch_cards", JSONArray()), PunchCard())
        // The cards under history_punch_cards are exposed as inactivePunchCards.
        inactivePunchCards = createList(jsonParse(response, "history_punch_cards", JSONArray()), PunchCard())
        // When general_information is missing, an empty object is used, so the four texts below
        // all come out empty.
        val generalInfo = jsonParse(response, "general_information", JSONObject())
        title = jsonParse(generalInfo, "title", "")
        punchCardInfoText = jsonParse(generalInfo, "punch_card_info", "")
        videoUrl = jsonParse(generalInfo, "video_url", "")
        codeButtonText = jsonParse(generalInfo, "code_button_text", "")
        punchCardSections = createList(jsonParse(response, "punch_cardsArr", JSONArray()), PunchCardSection())
    }
}
