/*
 * Parses the user's past orders into a list, skipping any order that fails to build and sorting
 * the rest.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetUserLastOrdersResponse : BaseServerRequestResponse() {

    lateinit var orders: MutableList<Order>

    override fun parseData(response: JSONObject) {

        val ordersArray = Parser.jsonParse(response, "itemsArr", JSONArray())

        parseOrders(ordersArray)

   }

    /**
     * Public, so an orders array can be parsed on its own; each call replaces the list.
     */
    fun parseOrders(itemsArrJson: JSONArray) {


        orders = ArrayList()


        for (index in 0 until itemsArrJson.length()) {

            // The try sits inside the loop, so one bad order is printed and skipped while the
            // others are still read.
            try {
                val orderJson = Parser.jsonParse(itemsArrJson, index, JSONObject())

                val order = Order(orderJson)

                orders.add(order)


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Sorted by Order's own ordering, not by array position.
        orders.sort()

    }


}
