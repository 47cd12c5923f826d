package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

/**
 * A way to get an order (the general declaration's "pickup_optionsArr"); id is the pickup channel.
 * Sorted by sort_order, ascending.
 */
class OrderType(jsonObject: JSONObject) : Comparable<OrderType>, Serializable {
    val id: String = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
    val title: String? = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
    val subtitle: String? = Parser.jsonParse(jsonObject, "sub_title", Parser.createTempString())
    val imageUrl: String? = Parser.jsonParse(jsonObject, "image", Parser.createTempString())
    val sortOrder: Int = Parser.jsonParse(jsonObject, "sort_order", 0)

    /**
     * Int.compareTo cannot overflow. Equal sort orders compare as equal, so a stable sort keeps
     * their server order.
     */
    override fun compareTo(other: OrderType): Int = sortOrder.compareTo(other.sortOrder)

    companion object {
        private const val serialVersionUID = 1L
    }
}
