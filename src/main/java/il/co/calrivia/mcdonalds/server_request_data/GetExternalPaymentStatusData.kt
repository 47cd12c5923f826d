/*
 * Builds a one-entry map that carries the order id under the snake_case key order_id.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetExternalPaymentStatusData(
    private var orderId: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["order_id"] = orderId
        return map
    }
}
