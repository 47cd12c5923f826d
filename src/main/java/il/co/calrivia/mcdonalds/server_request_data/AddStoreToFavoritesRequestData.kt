/*
 * Builds a single-entry parameter map with the store id under "storeId".
 */
package il.co.calrivia.mcdonalds.server_request_data

class AddStoreToFavoritesRequestData(private val storeId: String): ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val params = HashMap<String,String>()
        params["storeId"] = storeId
        return params
    }
}
