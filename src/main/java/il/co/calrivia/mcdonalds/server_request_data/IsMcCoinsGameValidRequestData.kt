/*
 * Builds a one-entry map with the order id, which defaults to an empty string, under the key
 * order_id.
 */
package il.co.calrivia.mcdonalds.server_request_data

class IsMcCoinsGameValidRequestData(
    val orderId: String = ""
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["order_id"] = orderId

        return map
    }
}
