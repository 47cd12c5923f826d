/*
 * Sends the soldier flag as the text "true" or "false", unlike the 1/0 flags used in other
 * requests.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SoldierOrderRequestData(private val isSoldier: Boolean) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("isSoldier", isSoldier.toString())
        }
    }
}
