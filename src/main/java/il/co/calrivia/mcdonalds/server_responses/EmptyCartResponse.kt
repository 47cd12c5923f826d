/*
 * Parses the cart returned after emptying it, flags address verification for the payment manager
 * and posts the empty cart to the current order.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class EmptyCartResponse : BaseServerRequestResponse() {
    /**
     * Reading this before parseData throws, because it is lateinit.
     */
    lateinit var cart : Cart
    override fun parseData(response: JSONObject?) {
        val cartObject = Parser.jsonParse(response, "cartArr", JSONObject())
        cart = Cart().createResponse(cartObject) as Cart
        McApplication.app.mcPaymentManager.shouldShowAddressVerification = true
        McApplication.app.orderManager.currentOrder.cart.postValue(cart)
    }
}
