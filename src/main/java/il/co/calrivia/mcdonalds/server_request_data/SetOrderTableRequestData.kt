/*
 * Pairs an order id with a table number as request parameters, sending both strings exactly as
 * given.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SetOrderTableRequestData(var orderId: String, var tableNumber: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("orderId", orderId)
            put("tableNumber", tableNumber)
        }
    }
}
