/*
 * Reads the reply to choosing a future delivery time. The chosen slot string comes from time_slot.
 * The available slots are parsed by FutureDeliveryTimeSlots from future_delivery_time_slotsArr,
 * with an empty JSON object passed when that key is absent.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.FutureDeliveryTimeSlots
import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AddFutureDeliveryTimeResponse : BaseServerRequestResponse() {
    var futureDeliveryTimeSlots: FutureDeliveryTimeSlots? = null
    var selectedTimeSlot: String? = null

    override fun parseData(response: JSONObject?) {
        selectedTimeSlot = jsonParse(response, "time_slot", createTempString())
        val futureDeliveryTimeSlotsArr = jsonParse(
            response,
            "future_delivery_time_slotsArr",
            JSONObject()
        )
        futureDeliveryTimeSlots =
            FutureDeliveryTimeSlots().createResponse(futureDeliveryTimeSlotsArr) as FutureDeliveryTimeSlots
    }
}
