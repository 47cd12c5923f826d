/*
 * Builds a two-entry parameter map from an item key and a label, with both passed through
 * unchanged.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetItemServerRequestData(
    private val itemKey: String, private val label: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["itemKey"] = itemKey
        map["label"] = label


        return map
    }
}
