/*
 * Builds a map with punch_key and progress_id; both default to empty strings, and those are still
 * sent as keys.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetPunchCardTransferCodeRequestData(
    val punchKey: String = "",
    val progressId: String = ""
) : ServerRequestData {
    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["punch_key"] = punchKey
        map["progress_id"] = progressId
        return map
    }
}
