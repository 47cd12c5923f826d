/*
 * Reads a stores-by-address response into the list of delivery stores, the title text for the
 * bottom sheet and the address id.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.DeliveryStore
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetStoresByAddressResponse : BaseServerRequestResponse() {

    lateinit var deliveryStores: List<DeliveryStore>

    lateinit var bottomSheetTitle: String

    var addressId: Int =0

    override fun parseData(response: JSONObject) {

        // Turns the stores array into DeliveryStore objects, with a blank DeliveryStore passed as
        // the template.
        deliveryStores = Parser.createList(Parser.jsonParse(response, "stores", JSONArray()), DeliveryStore()) as List<DeliveryStore>
        bottomSheetTitle = Parser.jsonParse(response, "message_title_text", "")
        // Falls back to 0 when the response has no address_id.
        addressId = Parser.jsonParse(response, "address_id", 0)
    }

}
