/*
 * Sends the keys of the items to remove as one "itemKey" value.
 */
package il.co.calrivia.mcdonalds.server_request_data

class RemoveItemRequestData(var itemKey: MutableList<String>?) :
        ServerRequestData {

    override fun getParams(): HashMap<String, String> {

        return hashMapOf<String, String>().apply {
            val params = itemKey?.let {
                // One key is sent as is and several are joined as "a,b,c". A null list sends an
                // empty string, and so does an empty list.
                if (it.size == 1) {
                    it.first()
                } else {
                    it.joinToString(",")
                }
            } ?: ""
            put("itemKey", params)
        }
    }
}
