/*
 * Wraps a store id as the single "storeId" request parameter, sent as given.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SetStoreDeliveryRequestData(private val storeId: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("storeId", storeId)
        }
    }
}
