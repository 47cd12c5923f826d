/*
 * Turns the reply's "itemsArr" JSON array into a list of SavedOrderItem. The list starts empty, so
 * it is usable before parseData runs.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.SavedOrderItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetOrderItemsResponse : BaseServerRequestResponse() {
    var orderItems: List<SavedOrderItem> = ArrayList()

    override fun parseData(response: JSONObject) {
        orderItems = Parser.createList(Parser.jsonParse(response, "itemsArr", JSONArray()), SavedOrderItem())
    }
}
