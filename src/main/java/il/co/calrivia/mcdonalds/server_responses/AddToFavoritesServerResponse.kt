/*
 * Reads the reply to adding a favorite. favorite_id defaults to "-1" when absent. The item list is
 * built by createList from the itemsArr JSON array, with a FavoriteItem instance passed in.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.FavoriteItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class AddToFavoritesServerResponse : BaseServerRequestResponse() {
    var favoriteItems: List<FavoriteItem> = ArrayList()
    var favoriteId: String = ""
    override fun parseData(response: JSONObject?) {
        favoriteId = jsonParse(response, "favorite_id", "-1")
        favoriteItems = Parser.createList(
            jsonParse(response, "itemsArr", JSONArray()),
            FavoriteItem()
        )
    }
}
