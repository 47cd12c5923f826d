/*
 * Reads the user's favourite items from the itemsArr array into a list.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.FavoriteItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetUserFavoriteItemsResponse : BaseServerRequestResponse() {

    var favorites: List<FavoriteItem>? = null

    override fun parseData(response: JSONObject) {

        // Until parseData runs, favorites stays null.
        favorites = Parser.createList(Parser.jsonParse(response, "itemsArr", JSONArray()), FavoriteItem()) as List<FavoriteItem>

    }


}
