/*
 * Builds a MediaSound from one JSON object. createResponse fills a new instance rather than this
 * one and reads file_mp4 into fileName. The defaults for source and lastUpdate come from the
 * instance it is called on.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class MediaSound: BaseResponse() {
    var id: String? = null
    var lastUpdate: Long? = null
    var source: Int? = null
    var title: String? = null
    var fileName: String? = null

    override fun createResponse(jsonObject: JSONObject): BaseResponse {
        val sound = MediaSound()
        sound.id = Parser.jsonParse(jsonObject, "id", "")
        sound.title = Parser.jsonParse(jsonObject, "title", "")
        sound.fileName = Parser.jsonParse(jsonObject, "file_mp4", "")
        sound.source = Parser.jsonParse(jsonObject, "source", source)
        sound.lastUpdate = Parser.jsonParse(jsonObject, "last_update", lastUpdate)
        return sound

    }
}
