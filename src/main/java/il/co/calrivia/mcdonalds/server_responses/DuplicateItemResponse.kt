/*
 * Parses the server's reply to duplicating a cart item into an add-item response, the updated cart
 * and the list of new item keys. parseData builds them in that order, then posts the cart to the
 * application's current order so that observers of that order see the duplicated item.
 */
package il.co.calrivia.mcdonalds.server_responses

import android.os.Bundle
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.CartItem
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import org.json.JSONObject

class DuplicateItemResponse: BaseServerRequestResponse() {

    var cart: Cart? = null
    var addItemResponse: AddItemResponse? = null
    /**
     * Sent to AddItemResponse as the menu_item bundle entry, or a fresh MenuItem when null, so it
     * needs to be set before parseData runs.
     */
    var addedMenuItem: CartItem? = null
    var newItemKeyArray: List<String>? = null
    override  fun parseData(response: JSONObject?) {
        addItemResponse = if (response != null) createAddItemResponse(response) else null
        cart = Cart().createResponse(Parser.jsonParse(response, "cartArr", JSONObject())) as Cart
        newItemKeyArray = createItemKeysList(Parser.jsonParse(response, "new_item_key_array", JSONObject()))
        McApplication.app.orderManager.currentOrder.cart.postValue(cart)
    }

    fun createAddItemResponse(jsonObject: JSONObject): AddItemResponse {
        val bundle = Bundle()
        bundle.putSerializable("menu_item", addedMenuItem?: MenuItem())
        bundle.putBoolean("is_from_choose_size", false)
        bundle.putBoolean("is_mcmoney_response", false)
        return AddItemResponse().createResponse(jsonObject, bundle) as AddItemResponse
    }

    /**
     * Collects the object's values, not its keys, as strings, in the order its key iterator yields
     * them: {"a":"k1","b":7} gives ["k1","7"]. A value that throws when read is saved through
     * FileUtils and left out.
     */
    fun createItemKeysList(jsonObject: JSONObject): List<String> {
        val list = mutableListOf<String>()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                val itemKey = jsonObject.get(key).toString()
                list.add(itemKey)
            } catch (e: Exception) {
                FileUtils.saveException(e, LoggingHelper.getMethodName())
            }
        }
        return list
    }

}
