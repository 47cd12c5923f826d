/*
 * Takes the new verification token from two_factor_auth.token, passing an empty object and then an
 * empty string as the defaults at each level.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class ResendTwoFactorAuthLoginResponse : BaseServerRequestResponse() {

    var verificationToken: String ?= null

    override fun parseData(responseJson: JSONObject) {
        this.verificationToken = Parser.jsonParse(Parser.jsonParse(responseJson, "two_factor_auth", JSONObject()),
            "token", "")
    }
}
