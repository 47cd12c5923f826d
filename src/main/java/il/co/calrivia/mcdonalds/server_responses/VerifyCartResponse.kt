/*
 * Reads a cart-check reply and builds a Cart only when the response has a cartArr key; otherwise
 * cart keeps its earlier value, which starts as null.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class VerifyCartResponse : BaseServerRequestResponse() {
    var cart: Cart? = null

    override fun parseData(response: JSONObject?) {
        // The response must be non-null, or the !! throws.
        if(response!!.has("cartArr")) {
            val cartJSON = Parser.jsonParse(response, "cartArr", JSONObject())
            cart = Cart().createResponse(cartJSON) as Cart
        }
    }
}
