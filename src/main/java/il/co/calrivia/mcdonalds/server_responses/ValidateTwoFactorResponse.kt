package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class ValidateTwoFactorResponse : BaseServerRequestResponse() {
    /**
     * The user is lateinit: reading it before parseData has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var user: User

    override fun parseData(response: JSONObject) {
        // A valid code signs the user in, and the data is that user.
        user = User().createResponse(response) as User
    }
}
