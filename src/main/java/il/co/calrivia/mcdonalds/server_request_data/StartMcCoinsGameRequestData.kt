/*
 * Wraps a single order id under the key order_id in a new parameter map, built again on each
 * getParams call.
 */
package il.co.calrivia.mcdonalds.server_request_data

class StartMcCoinsGameRequestData (val orderId: String = "") : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val requestParams = HashMap<String, String>()

        requestParams["order_id"] = orderId

        return requestParams
    }
}
