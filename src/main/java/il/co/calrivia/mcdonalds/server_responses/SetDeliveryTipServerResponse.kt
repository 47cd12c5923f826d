/*
 * Reads the cart returned after a tip change from the nested cartArr object; cart stays null until
 * parseData runs.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class SetDeliveryTipServerResponse : BaseServerRequestResponse() {

    var cart : Cart ?= null

    override fun parseData(responseJson: JSONObject) {
        cart = Cart().createResponse(Parser.jsonParse(responseJson, "cartArr", JSONObject())) as Cart
    }

}
