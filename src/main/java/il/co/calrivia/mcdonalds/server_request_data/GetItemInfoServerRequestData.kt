/*
 * Builds a one-entry parameter map that holds the item key, sent under the name itemKey.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetItemInfoServerRequestData(
    private val itemKey: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["itemKey"] = itemKey

        return map
    }
}
