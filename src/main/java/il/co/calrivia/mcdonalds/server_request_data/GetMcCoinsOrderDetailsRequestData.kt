/*
 * Sends the order id as the only request parameter, under the "orderId" key.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetMcCoinsOrderDetailsRequestData(private val orderId: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("orderId", orderId)
        }
    }
}
