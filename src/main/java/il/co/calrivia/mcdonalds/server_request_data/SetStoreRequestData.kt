/*
 * Sends a store id together with a "from" value, both passed through exactly as given.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SetStoreRequestData(private val storeId: String, private val from: String) :
        ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("storeId", storeId)
            put("from", from)
        }
    }
}
