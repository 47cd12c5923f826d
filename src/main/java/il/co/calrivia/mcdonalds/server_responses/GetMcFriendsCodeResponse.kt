/*
 * Reads the single "code" string from a reply, using Parser.createTempString() as the default when
 * the key is absent.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetMcFriendsCodeResponse : BaseServerRequestResponse() {
    lateinit var code: String

    override fun parseData(response: JSONObject) {
        code = Parser.jsonParse(response, "code", Parser.createTempString())
    }
}
