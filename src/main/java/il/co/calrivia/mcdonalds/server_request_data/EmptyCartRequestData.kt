/*
 * Sends one force parameter, "1" when shouldForceEmpty is true and "0" otherwise, in a new map on
 * each call.
 */
package il.co.calrivia.mcdonalds.server_request_data

class EmptyCartRequestData(
    private val shouldForceEmpty: Boolean
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val forceValue = if (shouldForceEmpty) "1" else "0"

        val map = HashMap<String, String>()
        map["force"] = forceValue

        return map
    }
}
