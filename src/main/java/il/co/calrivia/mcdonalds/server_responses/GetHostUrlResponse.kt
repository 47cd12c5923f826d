package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseGetHostUrlResponse
import org.json.JSONObject

/**
 * The host answer with the message shown on the splash of the first start.
 */
class GetHostUrlResponse : BaseGetHostUrlResponse() {

    var firstTimeMessage: String = ""
        private set

    override fun parseData(response: JSONObject) {
        // The base host fields are read first; only the first-start message is added here.
        super.parseData(response)
        firstTimeMessage = Parser.jsonParse(response, "first_time_message", Parser.createTempString())
    }
}
