/*
 * Builds Compensation entries from JSON and orders them by expiry. createSortResponse is called on
 * an existing instance as a factory and returns a new object holding the id, title, sort order and
 * both validity bounds. The server sends those bounds in seconds, and they are stored in
 * milliseconds.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class Compensation : SortResponse() {
    var validFromInMilli: Long = 0
    var validUntilInMilli: Long = 0
    var title: String = ""
    var id: String = ""

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val compensation = Compensation()
        compensation.id = Parser.jsonParse(jsonObject, "id", "")
        compensation.title = Parser.jsonParse(jsonObject, "title", "")

        // For example 60 seconds become 60000 milliseconds; the current value 0 is the default
        // passed to the parser.
        compensation.validUntilInMilli = (Parser.jsonParse(jsonObject, "active_until_ts", compensation.validUntilInMilli) as Number).toLong() * 1000 // converted from seconds to milliseconds
        compensation.validFromInMilli = (Parser.jsonParse(jsonObject, "active_from_ts", compensation.validFromInMilli) as Number).toLong() * 1000 // converted from seconds to milliseconds

        compensation.orderNum = (Parser.jsonParse(jsonObject, "sort_order", 0) as Number).toInt()
        return compensation
    }

    // from the smallest to the biggest
    override fun compareTo(another: SortResponse): Int {
        // Entries that share an expiry fall back to title order, and any other SortResponse
        // subtype is compared by the base implementation.
        return if (another !is Compensation) super.compareTo(another)
        else {
            val c = validUntilInMilli.compareTo(another.validUntilInMilli)
            if (c == 0) title.compareTo(another.title) else c
        }
    }
}
