/*
 * Builds a one-entry parameter map with the store id under the key storeId.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetStoreMenuRequestData(
    private val storeId: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["storeId"] = storeId

        return map
    }
}
