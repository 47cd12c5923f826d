/*
 * Wraps one compensation id as the "compensationId" request parameter.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SetCompensationRequestData(var compensationId: String) : ServerRequestData {
    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("compensationId", compensationId)
        }
    }
}
