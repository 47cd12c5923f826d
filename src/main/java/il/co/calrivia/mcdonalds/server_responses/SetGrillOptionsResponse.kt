/*
 * Rebuilds the cart from the nested cartArr object after grill options are set; cart is lateinit
 * and throws if read before parseData.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class SetGrillOptionsResponse : BaseServerRequestResponse() {

    lateinit var cart: Cart
    override fun parseData(responseJson: JSONObject) {
        val cartJson = Parser.jsonParse(responseJson, "cartArr", JSONObject())
        cart = Cart().createResponse(cartJson) as Cart
    }
}
