/*
 * Builds the parameters for removing a favorite, sending the favorites type as its id string under
 * "type" and the item under "item_id".
 */
package il.co.calrivia.mcdonalds.server_request_data

import il.co.calrivia.mcdonalds.enums.FavoritesType

class RemoveFromFavoritesRequestData(val type: FavoritesType, private val itemId: String) :
        ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("type", type.id)
            put("item_id", itemId)
        }

    }
}
