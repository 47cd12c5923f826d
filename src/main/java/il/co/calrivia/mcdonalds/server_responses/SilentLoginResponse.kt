/*
 * Reads a silent sign-in answer: on success its data object is parsed through a new User's
 * createResponse, and callers then read the result from user.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class SilentLoginResponse : BaseServerRequestResponse() {
    lateinit var user: User

    override fun parseData(response: JSONObject) {
        // The data is the signed-in user itself.
        user = User().createResponse(response) as User
    }
}
