/*
 * Parses a popup message and a numeric reward type from JSON through the SortResponse factory
 * method, and returns a new instance rather than filling the receiver.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class BlingsReward: SortResponse() {

    var popupMessage = ""
    var rewardType = 0

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val res = BlingsReward()

        res.popupMessage = Parser.jsonParse(jsonObject, "popup_message", "")
        // The value is cast to Number and truncated with toInt, so 2.7 becomes 2.
        res.rewardType = (Parser.jsonParse(jsonObject, "reward_type", 0) as Number).toInt()

        return res
    }
}
