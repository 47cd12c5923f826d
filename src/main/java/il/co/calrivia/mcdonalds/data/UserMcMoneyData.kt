/*
 * Turns one JSON object holding a user's credit record into a UserMcMoneyData. createSortResponse
 * reads the order, amount, status, validity timestamps and store name, then hands the nested
 * source object to McCoinsOrderDetailsSource to parse.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class UserMcMoneyData : SortResponse() {
    var orderId = 0
    var amount = 0
    var amountSpent = 0
    var status = 0
    var creditStatus = 0
    var fromTs: Long? = null
    var toTs: Long? = null
    var storeName = ""
    var mcCoinsOrderDetailsSource: McCoinsOrderDetailsSource? = null

    /**
     * Fills a fresh instance rather than this one, so the receiver only serves as a factory and
     * its own fields stay untouched.
     */
    override fun createSortResponse(jsonObject: JSONObject?): SortResponse? {
        val userMcMoneyData = UserMcMoneyData()

        userMcMoneyData.orderId = Parser.jsonParse(jsonObject, "order_id", 0)
        userMcMoneyData.amount = Parser.jsonParse(jsonObject, "amount", 0)
        userMcMoneyData.amountSpent = Parser.jsonParse(jsonObject, "amount_spent", 0)
        userMcMoneyData.status = Parser.jsonParse(jsonObject, "status", 0)
        userMcMoneyData.creditStatus = Parser.jsonParse(jsonObject, "credit_status", 0)

        userMcMoneyData.fromTs = Parser.jsonParse(jsonObject, "valid_from_ts", 0L)
        userMcMoneyData.toTs = Parser.jsonParse(jsonObject, "valid_until_ts", 0L)

        userMcMoneyData.storeName = Parser.jsonParse(jsonObject, "store_name", "")

        val jsonOrderDetails = Parser.jsonParse(jsonObject, "source", JSONObject())
        // The nullable cast keeps a null result, but a result of any other type would throw
        // ClassCastException.
        userMcMoneyData.mcCoinsOrderDetailsSource = McCoinsOrderDetailsSource().createResponse(jsonOrderDetails) as McCoinsOrderDetailsSource?

        return userMcMoneyData
    }

}
