package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

/**
 * the punch card punches punches model class. this class is relevant to the punch card class
 * this class fits the punch card punches model that the server
 * is returning
 */
class PunchCardPunches : SortResponse() {

    var id = ""
    var punchCardId = ""
    var punchKey = ""
    var punchName = ""
    var counter = 0
    var lastPunch :Long= 0
    var image = ""
    var progressId: Int = 0

    /**
     * builds a new punch from one entry of the card's punches array; this instance is only used as
     * a factory.
     */
    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val punch = PunchCardPunches()

        punch.id = Parser.jsonParse(jsonObject, "id", "")

        punch.punchCardId = Parser.jsonParse(jsonObject, "punch_card_id", "")

        punch.punchKey = Parser.jsonParse(jsonObject, "punch_key", "")
        punch.punchName = Parser.jsonParse(jsonObject, "punch_name", "")
        // counter is the key PunchCard sorts its punches by, highest first.
        punch.counter = Parser.jsonParse(jsonObject, "counter", 0)
        // last_punch defaults to 0 when absent.
        punch.lastPunch = Parser.jsonParse(jsonObject, "last_punch", 0L)
        // progressId is not read here; PunchCard sets it from its own progress_id.
        punch.image = Parser.jsonParse(jsonObject, "image", "")

        return punch
    }
}
