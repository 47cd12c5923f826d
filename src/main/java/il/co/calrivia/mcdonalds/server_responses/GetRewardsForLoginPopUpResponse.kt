/*
 * Parses popup_messages into a list of BlingsReward items, and a missing key passes an empty array
 * to createList.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.BlingsReward
import il.co.calrivia.parser.Parser.createList
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONArray
import org.json.JSONObject

class GetRewardsForLoginPopUpResponse : BaseServerRequestResponse() {
    //raw datA
    var popupMessages: List<BlingsReward>? = null
    override fun parseData(response: JSONObject?) {
        popupMessages = createList(jsonParse(response, "popup_messages", JSONArray()), BlingsReward())
    }

    /**
     * Each type carries its numeric code in value, which starts at 1 and so differs from the
     * enum's ordinal.
     */
    enum class BlingsRewardTypes(val value: Int) {
        MCCOINS(1),
        COMPENSATION(2);
    }
}
