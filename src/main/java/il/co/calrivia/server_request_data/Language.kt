package il.co.calrivia.server_request_data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse

import org.json.JSONObject

/**
 * One language the server offers: its id and its title, the language code ("he", "en", "ar").
 */
class Language : BaseResponse() {
    var id: String = ""
        private set
    var title: String = ""
        private set

    /**
     * A new Language is built each time, so one prototype can serve a whole createList without
     * being changed. A missing key leaves "".
     */
    override fun createResponse(jsonObject: JSONObject): BaseResponse = Language().apply {
        this.id = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
        this.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
    }
}
