/*
 * Wraps a single code string into a one-entry parameter map under the key code.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetBenefitFromMcFriendCodeRequestData(
    private var code: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["code"] = code

        return map
    }
}
