/*
 * Adds two request settings to the base settings parsing and pushes them straight into the
 * application's request manager: the method names to send as GET requests and the SSL pinning
 * flag. The base class parses first, then this class reads its own keys.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseSetSettingsResponse

import org.json.JSONArray
import org.json.JSONObject

class SetSettingsResponse : BaseSetSettingsResponse() {

    /**
     * Filled only by appending and never cleared, so a second parseData call on the same instance
     * adds the names again.
     */
    private val getMethods: MutableList<String> = arrayListOf()
    var shouldPerformSslPinning = false

    override fun parseData(response: JSONObject) {
        super.parseData(response)
        val jsonArray = Parser.jsonParse(response, "get_methodsArr", JSONArray())
        val size = jsonArray.length()
        for (i in 0 until size) {
            // The null check drops only null results; an element that comes back as an empty
            // string is still added.
            val method = Parser.jsonParse<String>(jsonArray, i, "")
            if (method != null) {
                getMethods.add(method)
            }
        }
        shouldPerformSslPinning = Parser.jsonParse(response, "should_perform_ssl_pinning", false)
        McApplication.app.requestManager.shouldPerformSslPinning = shouldPerformSslPinning
        McApplication.app.requestManager.methodsToSendAsGetRequest = getMethods
    }
}
