/*
 * Reads the reply to clearing an order's table, keeping table_number as a string with an
 * empty-string default.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class UnsetOrderTableResponse : BaseServerRequestResponse() {
    var tableNumber: String = ""

    override fun parseData(response: JSONObject?) {
        tableNumber = Parser.jsonParse(response, "table_number", "")
    }
}
