/*
 * Builds a new PunchCardSection from one server JSON object, leaving the receiver of
 * createSortResponse unchanged. Section-level values such as counts, logo, flags and titles come
 * from the top level. The active list, the history list and the default card all come from a
 * nested punch_cards object. Both lists are built by Parser.createList with a blank PunchCard as
 * the item to create.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * the punch card sections model class. this class is relevant to the punch card class
 * this class fits one of the punch card sections in the punch card model that the server
 * is returning.
 */
class PunchCardSection : SortResponse(){
    var sectionName = ""
    var isTransferable = false
    var designKey = ""
    var generalInfo = ""
    var activePunchCards: List<PunchCard>? = ArrayList()
    var inactivePunchCards: List<PunchCard>? = ArrayList()
    var defaultPunchCard: PunchCard? = null
    var logo: String = ""
    var punchesLeft: Int = 0
    var sectionTitle: String = ""
    var punchCardsCompleted: Int = 0
    var totalPunchCards: Int = 0
    var contentPageNum: Int? = null
    var totalNumberOfPunches: Int = 0
    var currentNumberOfPunches: Int = 0
    var punchCodePopupIcon: String = ""
    var punchCodeMode: Boolean = false

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {

        val punchCardSection =
            PunchCardSection()

        punchCardSection.sectionName = Parser.jsonParse(jsonObject,
            "section_name",
            ""
        )
        punchCardSection.isTransferable = Parser.jsonParse(jsonObject, "is_transferable", false)
        punchCardSection.designKey = Parser.jsonParse(jsonObject, "design_key", "")
        punchCardSection.generalInfo = Parser.jsonParse(jsonObject, "general_info", "")

        // The three card lookups below use punch_cards, not jsonObject; an empty JSONObject is the
        // default for this lookup.
        val punchCardsObj = Parser.jsonParse(jsonObject, "punch_cards", JSONObject())
        punchCardSection.activePunchCards = Parser.createList(
            Parser.jsonParse(
                punchCardsObj,
                "active_punch_cards",
                JSONArray()
            ), PunchCard()
        )
        // Filled from the history_punch_cards array.
        punchCardSection.inactivePunchCards = Parser.createList(
            Parser.jsonParse(
                punchCardsObj,
                "history_punch_cards",
                JSONArray()
            ), PunchCard()
        )

        val defaultJsonObj = Parser.jsonParse(punchCardsObj, "default_punch_card", JSONObject())
        // Unlike the lists, the default card is built by calling createResponse on a blank
        // PunchCard, and the result is cast to PunchCard? to fit the nullable field.
        punchCardSection.defaultPunchCard = PunchCard().createResponse(defaultJsonObj) as PunchCard?
        punchCardSection.logo = Parser.jsonParse(jsonObject, "logo", "")
        punchCardSection.punchesLeft = Parser.jsonParse(jsonObject, "punches_left", 0)
        punchCardSection.punchCardsCompleted =
            Parser.jsonParse(jsonObject, "punch_cards_completed", 0)
        punchCardSection.totalPunchCards =
            Parser.jsonParse(jsonObject, "total_punch_cards", 0)
        // The field is an Int? but is read with 0 as the default; PunchCardGeneralData reads the
        // same content_page_id key as a String.
        punchCardSection.contentPageNum =
            Parser.jsonParse(jsonObject, "content_page_id", 0)
        punchCardSection.totalNumberOfPunches =
            Parser.jsonParse(jsonObject, "total_number_of_punches", 0)
        punchCardSection.currentNumberOfPunches =
            Parser.jsonParse(jsonObject, "current_number_of_punches", 0)
        punchCardSection.punchCodePopupIcon = Parser.jsonParse(jsonObject, "punch_code_popup_icon", "")
        punchCardSection.punchCodeMode = Parser.jsonParse(jsonObject, "punch_code_mode", false)
        // sectionTitle is read from page_title, separate from the section_name value read into
        // sectionName.
        punchCardSection.sectionTitle = Parser.jsonParse(jsonObject, "page_title","")

        return punchCardSection
    }
    
    
    /**
     * designKey stays a plain string after parsing and nothing here maps it to a constant, so
     * matching it means comparing against design, e.g. "minecraft" for MINECRAFT.
     */
    enum class PunchCardDesignKeyType(val design: String) {
        DEFAULT("regular"),
        MINECRAFT("minecraft"),
        CHAMPION("champion");
    }
}
