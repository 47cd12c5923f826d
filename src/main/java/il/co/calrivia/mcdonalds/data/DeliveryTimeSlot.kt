/*
 * Parses one delivery time slot from JSON into a new DeliveryTimeSlot.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class DeliveryTimeSlot : BaseResponse() {

    /**
     * timeSlot, title and isDisabled can only be written inside this class, as createResponse
     * does, while isSelected stays public so callers can change the selection after parsing.
     */
    var timeSlot: String? = null
        private set
    var title: String? = null
        private set
    var isDisabled: Boolean = false
        private set
    var isSelected: Boolean = false

    override fun createResponse(jsonObject: JSONObject): BaseResponse = DeliveryTimeSlot().apply {
        title = jsonParse(jsonObject, "title", Parser.createTempString())
        timeSlot = jsonParse(jsonObject, "time_slot", Parser.createTempString())
        isDisabled = jsonParse(jsonObject, "disabled", false)
        isSelected = jsonParse(jsonObject, "selected", false)
    }
}
