/*
 * Sends a delivery tip amount as a string under "amount", with no parsing or validation.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SetDeliveryTipServerRequestData(var amount: String) : ServerRequestData {
    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("amount", amount)
        }
    }
}
