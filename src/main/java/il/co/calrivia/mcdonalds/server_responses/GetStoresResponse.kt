/*
 * Parses the full store list and shares it with the app. The list goes to the general declaration,
 * when one exists, and to the stores manager, which then sorts the stores and works out their
 * distances from the location.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetStoresResponse : BaseServerRequestResponse() {

    var stores: MutableList<Store> = ArrayList()

    override fun parseData(response: JSONObject) {

        // Copied into a mutable list so the holders it is handed to can reorder it.
        stores = (Parser.createList(Parser.jsonParse(response, "stores", JSONArray()), Store()) as List<Store>).toMutableList()

        val generalDeclaration = McApplication.app.generalDeclaration

        generalDeclaration?.stores = stores
        McApplication.app.storesManager.stores = stores
        // Must run after the manager's list is set, since it works on that list.
        McApplication.app.storesManager.sortStoresAndCalculateDistanceByLocation()

    }
}
