/*
 * Turns one JSON object describing a credit redemption into a UserMcMoneyRedemptionsData, reading
 * the order id, usage time and spent amount, then parsing the nested source through
 * McCoinsOrderDetailsSource.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class UserMcMoneyRedemptionsData : SortResponse() {
    var usageOrderId = 0
    var usageTs = 0L
    var amountSpent = 0
    var mcCoinsOrderDetailsSource: McCoinsOrderDetailsSource? = null

    override fun createSortResponse(jsonObject: JSONObject?): SortResponse? {
        val userMcMoneyRedemptionsData = UserMcMoneyRedemptionsData()

        userMcMoneyRedemptionsData.usageOrderId = Parser.jsonParse(jsonObject, "usage_order_id", 0)
        userMcMoneyRedemptionsData.usageTs = Parser.jsonParse(jsonObject, "usage_ts", 0L)
        userMcMoneyRedemptionsData.amountSpent = Parser.jsonParse(jsonObject, "amount_spent", 0)

        // An empty JSONObject is passed as the fallback for source, the same default that
        // UserMcMoneyData uses.
        val jsonOrderDetails = Parser.jsonParse(jsonObject, "source", JSONObject())
        userMcMoneyRedemptionsData.mcCoinsOrderDetailsSource = McCoinsOrderDetailsSource().createResponse(jsonOrderDetails) as McCoinsOrderDetailsSource?

        return userMcMoneyRedemptionsData
    }

}
