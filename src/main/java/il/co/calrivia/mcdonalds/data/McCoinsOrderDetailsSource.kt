/*
 * Parses the title and icon of a coin entry's source into a new instance and leaves the receiver
 * untouched. Both fields default to an empty string.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class McCoinsOrderDetailsSource : SortResponse() {
    var sourceTitle: String? = null
    var sourceIcon: String? = null

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        return McCoinsOrderDetailsSource().apply {
            sourceIcon = jsonParse(jsonObject, "icon", "")
            sourceTitle = jsonParse(jsonObject, "title", "")
        }
    }
}
