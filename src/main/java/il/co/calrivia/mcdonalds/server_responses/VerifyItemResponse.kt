/*
 * Reads an item-check reply. parseData builds a Cart from cartArr, then setItemKeys copies each
 * string of the item_keysArr array into the private itemKeys list.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class VerifyItemResponse : BaseServerRequestResponse() {
    var cart: Cart? = null
    private var itemKeys: MutableList<String?>? = null


    override fun parseData(response: JSONObject?) {
        val cartJSON = Parser.jsonParse(response, "cartArr", JSONObject())
        cart = Cart().createResponse(cartJSON) as Cart
        // The response must be non-null here; otherwise the !! throws after cart has already been
        // set.
        setItemKeys(response!!)
    }

    /**
     * Sets the global variable's data with the received information
     *
     * @param jsonObject response to get data from
     */
    private fun setItemKeys(jsonObject: JSONObject) {
        // Each call starts a new list, so keys from an earlier response never linger; for example,
        // ["a","b"] yields itemKeys [a, b].
        itemKeys = ArrayList()
        val jsonArray = Parser.jsonParse(jsonObject, "item_keysArr", JSONArray())

        for (i in 0 until jsonArray.length()) {
            itemKeys?.add(Parser.jsonParse(jsonArray, i, ""))
        }
    }
}
