/*
 * Parses the favorites list returned after a removal into one of two lists, since the list may
 * arrive as plain strings or as item objects.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.FavoriteItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class RemoveFromFavoritesResponse : BaseServerRequestResponse() {

    var itemsStrings : MutableList<String> = arrayListOf()
    var items : List<FavoriteItem> = arrayListOf()
    override fun parseData(responseJson: JSONObject) {
        val itemsArr = Parser.jsonParse(responseJson, "itemsArr", JSONArray())
        // An empty itemsArr leaves both lists empty. Otherwise only the matching list is replaced,
        // the other keeps its empty start value, and an element of any other type fills neither.
        if(itemsArr.length() > 0) {
            // The first element decides whether the array holds plain strings or item objects
            when(itemsArr.opt(0)){
                is String -> {
                    itemsStrings = Parser.createList(itemsArr)
                }
                is JSONObject -> {
                    items = Parser.createList(itemsArr, FavoriteItem())
                }
            }
        }

    }
}
