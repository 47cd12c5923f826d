/*
 * Fills the page's title, content and url from the response JSON, each under its own key. All
 * three are empty strings until parseData runs.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * A content page: its html content, or a url to load instead.
 */
class GetContentPageResponse : BaseServerRequestResponse() {
    var title: String = ""
    var content: String = ""
    var url: String = ""

    override fun parseData(response: JSONObject) {
        title = Parser.jsonParse(response, "title", Parser.createTempString())
        content = Parser.jsonParse(response, "content", Parser.createTempString())
        url = Parser.jsonParse(response, "url", Parser.createTempString())
    }
}
