/*
 * Reads an order reply. parseData stores the item_key string and builds a fresh Cart from the
 * cartArr object, passing an empty JSONObject as the fallback argument.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class SoldierOrderResponse : BaseServerRequestResponse() {
    var cart: Cart? = null
    var itemKey: String = ""

    override fun parseData(response: JSONObject?) {
        itemKey = Parser.jsonParse(response, "item_key", "")

        val cartJSON = Parser.jsonParse(response, "cartArr", JSONObject())
        cart = Cart().createResponse(cartJSON) as Cart
    }
}
