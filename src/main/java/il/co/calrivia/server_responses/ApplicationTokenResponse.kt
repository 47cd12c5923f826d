package il.co.calrivia.server_responses

import il.co.calrivia.parser.Parser
import org.json.JSONObject

/**
 * Holds the application token from the server response.
 */
class ApplicationTokenResponse : BaseServerRequestResponse() {

    // region Attributes

    private var token: String? = null

    //endregion

    // region overrides

    override fun parseData(response: JSONObject) {

        // A missing "token" key yields an empty string, so after parsing the token is not null.
        token = Parser.jsonParse(response, "token", "")
    }

    //endregion

    // region getters and setters

    /**
     * @return the token
     */
    fun getToken(): String? {

        return token
    }

    //endregion

    companion object {

        // region Attributes

        private const val serialVersionUID = -6328029470834632461L

        //endregion
    }
}
