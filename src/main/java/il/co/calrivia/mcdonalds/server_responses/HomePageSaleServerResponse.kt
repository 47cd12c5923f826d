/*
 * Parses the server reply for a sale chosen from the home page into a cart plus fields specific to
 * the sale. parseData builds the cart from "cartArr" first, then passes the "response" object to
 * parseParams, which each nested subclass overrides: one reads a group string and menu title from
 * a nested "params" object, the other reads a message directly.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The private constructor lets only the nested classes below extend this type, so these two are
 * its only kinds.
 */
abstract class HomePageSaleServerResponse private constructor() : BaseServerRequestResponse() {

    var cart: Cart? = null
        private set

    class GroupItemSaleResponse : HomePageSaleServerResponse() {
        var groupStr: String? = null
            private set
        var menuTitle: String? = null
            private set

        override fun parseParams(response: JSONObject) {
            val params = Parser.jsonParse(response, "params", JSONObject())
            groupStr = Parser.jsonParse(params, "groupStr", "")
            menuTitle = Parser.jsonParse(params, "menu_title", "")
        }
    }

    class ItemSaleResponse : HomePageSaleServerResponse() {
        var message: String? = null
            private set

        override fun parseParams(response: JSONObject) {
            message = Parser.jsonParse(response, "message", "")
        }
    }

    override fun parseData(response: JSONObject) {
        cart = Cart().createResponse(Parser.jsonParse(response, "cartArr", JSONObject())) as Cart
        parseParams(Parser.jsonParse(response, "response", JSONObject()))
    }

    abstract fun parseParams(response: JSONObject)
}
