/*
 * Models startup images sent by the server, one JSON object per StartupImage. parseData ignores
 * the reply. Images come only from calling createResponse on an existing StartupImage, which
 * returns a new one tied to the same outer response.
 */
package il.co.calrivia.server_responses

import il.co.calrivia.parser.Parser

import org.json.JSONObject

class GetStartUpImagesResponse : BaseServerRequestResponse() {

    override fun parseData(response: JSONObject) {
    }

    inner class StartupImage : BaseResponse() {
        var id: Int = 0
            private set
        var url: String? = null
            private set
        var mediaId: String? = null
            private set

        override fun createResponse(jsonObject: JSONObject): BaseResponse {
            val image = StartupImage()
            // The third argument is the calling image's own id, not the new image's, which starts
            // at 0.
            image.id = Parser.jsonParse(jsonObject, "id", id)
            image.url = Parser.jsonParse(jsonObject, "url", Parser.createTempString()) as String?
            image.mediaId = Parser.jsonParse(jsonObject, "media_id", Parser.createTempString()) as String?
            return image
        }
    }

    companion object {
        private const val serialVersionUID: Long = 5245553961774381364L
    }
}
