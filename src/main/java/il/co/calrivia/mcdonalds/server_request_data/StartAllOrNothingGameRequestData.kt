/*
 * Turns an order id and an all-or-nothing choice into the string parameter map for a server
 * request.
 */
package il.co.calrivia.mcdonalds.server_request_data

class StartAllOrNothingGameRequestData
    (val orderId: String = "",
     val allOrNothing: Boolean): ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val requestParams = HashMap<String, String>()

        requestParams["order_id"] = orderId
        // The flag is sent as "1" for true and "0" for false.
        requestParams["all_or_nothing"] = if(allOrNothing) "1" else "0"

        return requestParams
    }
}
