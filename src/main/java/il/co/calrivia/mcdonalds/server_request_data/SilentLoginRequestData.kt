/*
 * Sends silent login details: the user id, login type and token. Each defaults to an empty string
 * and is always included, even when empty.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SilentLoginRequestData(
    val userID: String = "",
    val loginType: String = "",
    val silentLoginToken: String = "",
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("user_id", userID)
            put("loginType", loginType)
            put("silent_login_token", silentLoginToken)
        }
    }
}
