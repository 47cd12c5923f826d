/*
 * Reads an address-update reply. address_id becomes addressId, and each value under
 * last_addressArr is parsed into a SavedAddress and appended to savedAddresses.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class UpdateUserAddressResponse : BaseServerRequestResponse() {
    var savedAddresses: MutableList<SavedAddress> = ArrayList()
    var addressId: Int = -1

    override fun parseData(response: JSONObject?) {
        val last_addressArr = Parser.jsonParse(response, "last_addressArr", JSONObject())

        // This read replaces the initial -1 on every parseData call, with 0 as the default
        // argument.
        addressId = Parser.jsonParse(response, "address_id", 0)

        last_addressArr.keys().forEach {
            val savedAddress = Parser.jsonParse(last_addressArr, it, JSONObject())

            // Entries are appended, not replaced, so a second parseData call adds to the earlier
            // list.
            savedAddresses.add(SavedAddress().createResponse(savedAddress) as SavedAddress)
        }
    }
}
