/*
 * Sends the constructor's id under the key storeId in a one-entry map.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetStoreRequestData(
    private val id: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["storeId"] = id

        return map
    }
}
