/*
 * Carries the host and media server addresses and a dev flag, filled either by the three-argument
 * constructor or from JSON by createResponse.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class Environment : BaseResponse {

    var mediaUrl: String = ""
    var hostUrl: String = ""
    var isDevUrl: Boolean = false

    constructor() : super()

    constructor(hostUrl: String, mediaUrl: String, isDevUrl: Boolean) : this() {
        this.hostUrl = hostUrl
        this.mediaUrl = mediaUrl
        this.isDevUrl = isDevUrl
    }

    override fun createResponse(jsonObject: JSONObject): BaseResponse = Environment().apply {
        hostUrl = jsonParse(jsonObject, "host_url", Parser.createTempString())
        // The JSON key is media_server, not media_url; the parsed instance is new and the receiver
        // is left unchanged.
        mediaUrl = jsonParse(jsonObject, "media_server", Parser.createTempString())
        isDevUrl = jsonParse(jsonObject, "is_dev_url", false)
    }
}
