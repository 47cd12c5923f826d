/*
 * Reads a user auth reply. Cellphone, token and first name come from the nested two_factor_auth
 * object, while is_registration is read from the top level and defaults to false. The lateinit
 * fields are set only once parseData runs, so reading them earlier throws.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AuthUserResponse : BaseServerRequestResponse() {
    lateinit var cellphone: String
    lateinit var verificationToken: String
    lateinit var firstName: String
    var isRegistration: Boolean = false

    override fun parseData(response: JSONObject?) {
        val twoFactorAuth = jsonParse(response, "two_factor_auth", JSONObject())
        cellphone = jsonParse(twoFactorAuth, "cellphone", createTempString())
        verificationToken = jsonParse(twoFactorAuth, "token", createTempString())
        firstName = jsonParse(twoFactorAuth, "first_name", createTempString())
        isRegistration = jsonParse(response, "is_registration", false)
    }
}
