/*
 * Builds a parameter map with the item key and the count, and the count is passed on as a string
 * unchanged.
 */
package il.co.calrivia.mcdonalds.server_request_data

class DuplicateItemRequestData(
    private val itemKey: String,
    private var count: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["itemKey"] = itemKey
        map["count"] = count

        return map
    }
}
