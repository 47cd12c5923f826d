/*
 * Reads the estimated duration, distance, url and token from the reply.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class EstimatedTimeAndDistance : BaseServerRequestResponse() {

    var estimatedTime = 0L
    var estimatedDistance = 0L
    var token = ""
    var url = ""

    override fun parseData(response: JSONObject?) {
        // Going through Number accepts a JSON integer or decimal, and a decimal truncates: 12.7
        // becomes 12.
        estimatedTime = (Parser.jsonParse(response, "duration", 0L) as Number).toLong()
        estimatedDistance = (Parser.jsonParse(response, "distance", 0L) as Number).toLong()
        url = Parser.jsonParse(response, "url", "")
        token = Parser.jsonParse(response, "token", "")
    }
}
