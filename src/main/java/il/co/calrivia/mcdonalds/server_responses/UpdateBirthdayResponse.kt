/*
 * Reads a birthday-update reply: it keeps the raw JSON and builds a User from the whole response
 * object.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class UpdateBirthdayResponse : BaseServerRequestResponse() {
    lateinit var userInfo: User
    lateinit var response: JSONObject

    override fun parseData(response: JSONObject?) {
        // A null response leaves the lateinit response field unset, so reading it later throws.
        if (response != null) {
            this.response = response
        }

        userInfo = User().createResponse(response) as User
    }

}
