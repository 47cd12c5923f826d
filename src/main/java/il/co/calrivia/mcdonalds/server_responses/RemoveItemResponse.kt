/*
 * Builds the updated cart from the whole response object, not a nested key; reading updatedCart
 * before parseData throws UninitializedPropertyAccessException.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class RemoveItemResponse : BaseServerRequestResponse() {

    lateinit var updatedCart: Cart
    override fun parseData(responseJson: JSONObject) {
        val cart = Cart().createResponse(responseJson) as Cart
        updatedCart = cart
    }
}
