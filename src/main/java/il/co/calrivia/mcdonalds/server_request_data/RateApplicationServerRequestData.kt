/*
 * Puts an order id and its rating string into request parameters, passing the rating through
 * unchanged with no range check.
 */
package il.co.calrivia.mcdonalds.server_request_data

class RateApplicationServerRequestData(private val orderId: String, private val rating: String) :
        ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("orderId", orderId)
            put("rating", rating)
        }
    }
}
