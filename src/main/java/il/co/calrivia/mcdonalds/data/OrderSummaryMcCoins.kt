/*
 * Turns a server JSON object for one McCoins order summary into a new OrderSummaryMcCoins,
 * together with its nested list of detail items. The receiver serves only as a factory.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.createList
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONArray
import org.json.JSONObject

class OrderSummaryMcCoins : SortResponse() {

    var amountTotal: Int = 0
    var storeName: String = ""
    var orderId: Int = 0
    var fromTs: Long? = null
    var mcCoinsOrderDetailsSourceArr: MutableList<McCoinsOrderDetailsItem>? = null

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val orderSummaryMcCoins = OrderSummaryMcCoins()
        orderSummaryMcCoins.amountTotal = jsonParse(jsonObject, "amount_total", 0)
        orderSummaryMcCoins.orderId = jsonParse(jsonObject, "order_id", 0)
        // The order_date key feeds fromTs. It is read as a Long because the default passed is 0
        // converted to Long.
        orderSummaryMcCoins.fromTs = jsonParse(jsonObject, "order_date", 0.toLong())
        orderSummaryMcCoins.storeName = jsonParse(jsonObject, "store_name", "")
        // sourceArr is read with an empty JSONArray as its default. createList receives a fresh
        // McCoinsOrderDetailsItem alongside that array to build the detail entries.
        orderSummaryMcCoins.mcCoinsOrderDetailsSourceArr =
            createList(
                jsonParse(
                    jsonObject,
                    "sourceArr",
                    JSONArray()
                ), McCoinsOrderDetailsItem()
            )

        return orderSummaryMcCoins
    }

}
