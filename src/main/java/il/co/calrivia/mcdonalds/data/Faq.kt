/*
 * Parses one FAQ entry into a new Faq through the SortResponse factory hook. It reads id and title
 * by name and reads the content key into contentHtml, with Parser.createTempString() supplying
 * each default.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse

import java.io.Serializable

import org.json.JSONObject

class Faq : SortResponse(), Serializable {
    var id: String = ""
    var title: String = ""
    var contentHtml:String = ""

    override fun createSortResponse(jsonObject: JSONObject?): SortResponse? {
        return Faq().apply {
            id = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
            title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
            contentHtml = Parser.jsonParse(jsonObject, "content", Parser.createTempString())
        }
    }
}
