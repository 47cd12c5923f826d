/*
 * Builds a single-entry parameter map sending the chosen future delivery time slot under
 * "timeSlot".
 */
package il.co.calrivia.mcdonalds.server_request_data

class AddFutureDeliveryTimeRequestData(var timeSlot: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["timeSlot"] = timeSlot
        return params
    }

}
