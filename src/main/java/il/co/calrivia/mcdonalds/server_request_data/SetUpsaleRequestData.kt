/*
 * Builds the upsale parameters: the upsale id, plus the banner flag converted to "1" or "0" rather
 * than "true" or "false".
 */
package il.co.calrivia.mcdonalds.server_request_data

class SetUpsaleRequestData(private val randomBanner: Boolean, private val upsaleId: String) :
        ServerRequestData {
    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("randomBanner", if (randomBanner) "1" else "0")
            put("upsaleId", upsaleId)
        }
    }
}
