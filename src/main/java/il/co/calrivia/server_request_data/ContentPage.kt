/*
 * Turns a content-page JSON object into a new ContentPage holding its id, title, content and url
 * strings.
 */
package il.co.calrivia.server_request_data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse

import org.json.JSONObject

class ContentPage : BaseResponse() {
    var idNum: String = ""
        private set
    var title: String = ""
        private set
    var content: String = ""
        private set
    /**
     * Unlike the other three fields, url keeps a public setter, so callers may replace it after
     * parsing.
     */
    var url: String = ""

    /**
     * The receiver is only a prototype; the returned object is a separate instance, and the
     * receiver's fields stay empty.
     */
    override fun createResponse(jsonObject: JSONObject): BaseResponse = ContentPage().apply {
        this.idNum = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
        this.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        this.content = Parser.jsonParse(jsonObject, "content", Parser.createTempString())
        this.url = Parser.jsonParse(jsonObject, "url", Parser.createTempString())
    }
}
