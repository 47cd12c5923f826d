/*
 * Builds a one-entry parameter map with the order id under the key order_id.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetGpsLocationServerRequestData(private val orderId: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["order_id"] = orderId
        return map
    }
}
