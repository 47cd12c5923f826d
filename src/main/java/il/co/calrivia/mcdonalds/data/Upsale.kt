/*
 * Reads an upsale item's id, title, image url and sort order from JSON; sort_order is 0 when
 * absent.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

/**
 * An item offered before payment; a list of them is shown in sort_order.
 */
class Upsale(jsonObject: JSONObject) : Serializable, Comparable<Upsale> {
    var id: String = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
    var title: String = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
    var imageUrl: String = Parser.jsonParse(jsonObject, "image", Parser.createTempString())
    var sortOrder: Int = Parser.jsonParse(jsonObject, "sort_order", 0)

    /**
     * Ascending: sort_order 1 comes before 2, and two items with the same order compare as equal.
     */
    override fun compareTo(other: Upsale): Int {
        return sortOrder - other.sortOrder
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
