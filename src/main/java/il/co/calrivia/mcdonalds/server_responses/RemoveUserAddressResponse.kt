/*
 * Turns the last_addressArr array into SavedAddress entries, passing an empty array as the
 * default; savedAddresses stays null until parseData runs.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class RemoveUserAddressResponse : BaseServerRequestResponse() {

    var savedAddresses: List<SavedAddress> ?= null

    override fun parseData(responseJson: JSONObject) {
        this.savedAddresses = Parser.createList(Parser.jsonParse(responseJson, "last_addressArr", JSONArray()), SavedAddress())
    }
}
