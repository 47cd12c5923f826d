/*
 * Builds a two-entry parameter map with the item id under "item_id" and the favorite type under
 * "type".
 */
package il.co.calrivia.mcdonalds.server_request_data

class AddToFavoritesRequestData(var itemId: String,
                                var type: String): ServerRequestData {

    override fun getParams(): HashMap<String, String> {

        val params = HashMap<String,String>()
        params["item_id"] = itemId
        params["type"] = type
        return params

    }
}
