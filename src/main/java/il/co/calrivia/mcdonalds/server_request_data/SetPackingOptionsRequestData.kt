/*
 * Wraps one packing option id as the "packingId" request parameter.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SetPackingOptionsRequestData(var packingId: String) : ServerRequestData {
    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("packingId", packingId)
        }
    }
}
