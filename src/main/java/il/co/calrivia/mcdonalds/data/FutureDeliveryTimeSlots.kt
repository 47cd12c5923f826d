/*
 * Wraps the list of delivery time slots parsed from a server response object, with each element
 * built from a DeliveryTimeSlot prototype.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class FutureDeliveryTimeSlots : BaseResponse() {
    var deliveryTimeSlots: List<DeliveryTimeSlot>? = null

    /**
     * Returns a new instance and leaves the receiver's own list untouched.
     */
    public override fun createResponse(jsonObject: JSONObject): BaseResponse {
        val futureDeliveryTimeSlots = FutureDeliveryTimeSlots()
        futureDeliveryTimeSlots.deliveryTimeSlots = ArrayList()
        futureDeliveryTimeSlots.deliveryTimeSlots = Parser.createList(jsonObject, DeliveryTimeSlot()) as List<DeliveryTimeSlot>
        return futureDeliveryTimeSlots
    }
}
