/*
 * Maps a banner JSON object onto a fresh AppBanner, copying its id, image and deep_link strings as
 * they come.
 */
package il.co.calrivia.server_request_data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse

import org.json.JSONObject

class AppBanner : BaseResponse() {
    var idNum: String? = null
    var image: String? = null
    var deepLink: String? = null

    /**
     * Builds and returns a new instance instead of filling the receiver, so any AppBanner can
     * serve as the parsing prototype; each key gets a string default from
     * Parser.createTempString().
     */
    override fun createResponse(jsonObject: JSONObject): BaseResponse = AppBanner().apply {
        this.idNum = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
        this.image = Parser.jsonParse(jsonObject, "image", Parser.createTempString())
        this.deepLink = Parser.jsonParse(jsonObject, "deep_link", Parser.createTempString())
    }
}
