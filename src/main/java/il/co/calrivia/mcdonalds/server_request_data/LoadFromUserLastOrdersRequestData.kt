/*
 * Builds the parameters for loading a past order: the order id always, the meal key only when one
 * is given, and the allOrder flag only when it is set.
 */
package il.co.calrivia.mcdonalds.server_request_data

class LoadFromUserLastOrdersRequestData(private val orderId: String,
                                        private val mealKey: String?,
                                        private val isAllOrder: Boolean) :
    ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("orderId", orderId)
            mealKey?.let {
                put("mealKey", it)
            }
            // A false flag leaves the key out entirely, so "allOrder" can only ever carry "true".
            if (isAllOrder) {
                put("allOrder", isAllOrder.toString())
            }
        }
    }
}
