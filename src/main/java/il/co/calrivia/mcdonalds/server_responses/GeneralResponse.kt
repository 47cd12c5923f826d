/*
 * Reads the MEIT_Number text from the itemArr object nested in the reply.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GeneralResponse : BaseServerRequestResponse() {
    var meitNumber: String? = null

    override fun parseData(response: JSONObject?) {
        meitNumber = Parser.jsonParse(Parser.jsonParse(response, "itemArr", JSONObject()), "MEIT_Number", "")
    }
}
