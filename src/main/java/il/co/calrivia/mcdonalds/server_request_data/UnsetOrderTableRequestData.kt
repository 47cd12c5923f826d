package il.co.calrivia.mcdonalds.server_request_data

/**
 * Sent to "setOrderTable" with no table number, which clears the order's table.
 */
class UnsetOrderTableRequestData(private val orderId: String) : ServerRequestData {

    /**
     * Only orderId is sent; the absence of any table key is what clears the table.
     */
    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("orderId", orderId)
        }
    }
}
