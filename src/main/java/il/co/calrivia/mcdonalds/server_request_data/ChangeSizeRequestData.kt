/*
 * Builds a fresh two-entry parameter map from the item key and new size, read when getParams is
 * called.
 */
package il.co.calrivia.mcdonalds.server_request_data

class ChangeSizeRequestData(
    var itemKey: String,
    var newSize: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["itemKey"] = itemKey
        map["newSize"] = newSize

        return map
    }
}
