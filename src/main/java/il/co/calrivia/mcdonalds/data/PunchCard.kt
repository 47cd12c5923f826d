/*
 * Turns one server JSON object into a PunchCard, reading top-level fields and the nested
 * reward_info, dates and media objects through Parser.jsonParse with typed defaults.
 * createSortResponse always builds and returns a new PunchCard and leaves the receiver unchanged,
 * so a blank instance can be passed to Parser.createList as the kind of item to build. Punches are
 * parsed into PunchCardPunches, ordered by counter from highest to lowest, and stamped with the
 * card's progressId.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * the punch card model class. this class fits the punch card model that the server
 * is returning
 */
class PunchCard : SortResponse(){

    var punchCardTitle: String = ""
    var punchCardId: String = ""
    var isHistory:Boolean = false
    var punchesCount: Int = 0
    /**
     * Declared nullable, yet after createSortResponse assigns it from Parser.createList the same
     * method dereferences it with !!, so that result must not be null.
     */
    var punchesList: MutableList<PunchCardPunches>? = ArrayList()
    var offICon: String = ""
    var onICon: String = ""
    var rewardOffICon: String = ""
    var rewardOnICon: String = ""
    var prizeTye: Int = 0
    var isRewarded: Boolean = false
    var isCompleted: Boolean = false
    var daysToUseUntilExpiration: Int = 0
    var validTimeStamp: Long = 0
    var rewardedDate: Long = 0
    var lastPunchDate: Long = 0
    var rewardCodeExpiration: Long = 0
    var progressId : Int = 0
    var prizeCode: String = ""
    var punchCardTotalPunches: Int = 0
    var shouldDisplayAsEquation: Boolean = false

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val punchCard = PunchCard()
        punchCard.punchCardTitle = Parser.jsonParse(
            jsonObject,
            "punch_card_title",
            ""
        )
        punchCard.punchCardId = Parser.jsonParse(jsonObject, "punch_card_id", "")
        punchCard.punchesCount = Parser.jsonParse(
            jsonObject,
            "current_number_of_punches",
            0
        )
        punchCard.punchCardTotalPunches = Parser.jsonParse(jsonObject, "total_punches", 0)

        punchCard.isHistory = Parser.jsonParse(jsonObject, "is_history", false)
        punchCard.shouldDisplayAsEquation = Parser.jsonParse(jsonObject, "display_as_equation", false)
        // The reward, prize and expiration-day fields below are read from this nested object, not
        // from jsonObject itself.
        val rewardJsObj = Parser.jsonParse(jsonObject, "reward_info", JSONObject())
        punchCard.isRewarded = Parser.jsonParse(rewardJsObj, "is_rewarded", false)
        punchCard.isCompleted = Parser.jsonParse(rewardJsObj, "is_completed", false)
        punchCard.prizeTye = Parser.jsonParse(rewardJsObj, "prize_type", 0)
        punchCard.prizeCode = Parser.jsonParse(rewardJsObj, "code_prize", "")

        punchCard.daysToUseUntilExpiration = Parser.jsonParse(
            rewardJsObj,
            "days_to_use_until_expiration",
            0
        )

        // All four Long timestamps below are read from this nested dates object, each with 0L as
        // the default.
        val timestampJsObj = Parser.jsonParse(jsonObject, "dates", JSONObject())
        punchCard.validTimeStamp = Parser.jsonParse(
            timestampJsObj,
            "punch_card_available_until",
            0L
        )
        punchCard.rewardedDate = Parser.jsonParse(timestampJsObj, "punch_card_rewarded_date", 0L)
        punchCard.lastPunchDate = Parser.jsonParse(
            timestampJsObj,
            "punch_card_last_punch_date",
            0L
        )
        punchCard.rewardCodeExpiration = Parser.jsonParse(
            timestampJsObj,
            "punch_card_reward_code_expiration_date",
            0L
        )

        val mediaJsObj = Parser.jsonParse(jsonObject, "media", JSONObject())
        punchCard.offICon = Parser.jsonParse(mediaJsObj, "off_icon", "")
        punchCard.onICon = Parser.jsonParse(mediaJsObj, "on_icon", "")
        punchCard.rewardOffICon = Parser.jsonParse(mediaJsObj, "reward_off_icon", "")
        punchCard.rewardOnICon = Parser.jsonParse(mediaJsObj, "reward_on_icon", "")
        // Set before the loop below, which copies this value into each punch.
        punchCard.progressId= Parser.jsonParse(jsonObject, "progress_id", 0)
        val jsArr: JSONArray = Parser.jsonParse(jsonObject, "punches", JSONArray())
        punchCard.punchesList = Parser.createList(jsArr,
            PunchCardPunches()
        )
        // Highest counter comes first, e.g. counters 1, 3, 2 become 3, 2, 1; lists with zero or
        // one punch skip the sort.
        if (punchCard.punchesList!!.size > 1){
            punchCard.punchesList!!.sortByDescending { it.counter }
        }
        // PunchCardPunches parsing never reads progress_id, so each punch takes the owning card's
        // value here; an empty list makes this loop do nothing.
        for (punch in punchCard.punchesList!!){
            punch.progressId = punchCard.progressId
        }

        return punchCard
    }
}
