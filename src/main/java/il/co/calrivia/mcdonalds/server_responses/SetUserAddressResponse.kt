/*
 * Parses last_addressArr into savedAddresses and copies the list onto the user manager's current
 * user when one is set.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONArray
import org.json.JSONObject

class SetUserAddressResponse : BaseServerRequestResponse() {

    var savedAddresses: List<SavedAddress>? = null

    override fun parseData(response: JSONObject?) {
        savedAddresses = Parser.createList(Parser.jsonParse(response, "last_addressArr", JSONArray()), SavedAddress())
        val user = McApplication.app.userManager.user
        // When user is null the assignment is skipped, and the parsed list is kept only in this
        // response.
        user?.savedAddresses = savedAddresses as MutableList<SavedAddress>
    }
}
