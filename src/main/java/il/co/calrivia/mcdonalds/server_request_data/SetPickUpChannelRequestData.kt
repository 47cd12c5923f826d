/*
 * Sends the chosen pickup channel string under "pickupChannel", passed through unchanged.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SetPickUpChannelRequestData(private val pickupChannel: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("pickupChannel", pickupChannel)
        }
    }
}
