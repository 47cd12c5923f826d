/*
 * Collects the store ids of the user's favourite stores from an itemsArr object keyed by index
 * strings.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetUserFavoriteStoresResponse : BaseServerRequestResponse() {


    var favoriteStoresIds: MutableList<String> = ArrayList()

    override fun parseData(response: JSONObject) {

        val favorites = Parser.jsonParse(response, "itemsArr", JSONObject())

        // Reads the keys "0" up to length minus 1 in turn, so only entries under those keys are
        // picked up.
        for (index in 0 until favorites.length()) {
            val item = Parser.jsonParse(favorites, "$index", JSONObject())
            favoriteStoresIds.add(Parser.jsonParse(item, "store_id", Parser.createTempString()))
        }


    }


}
