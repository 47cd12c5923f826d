/*
 * Reads a meal card company's id, title and sort position from JSON; order_num is 0 when absent.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

/**
 * A company a meal card can belong to, listed in order_num order.
 */
class PaymentSubType(jsonObject: JSONObject) : Serializable, Comparable<PaymentSubType> {
    var id: String = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
    var title: String = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
    var orderNum: Int = Parser.jsonParse(jsonObject, "order_num", 0)

    /**
     * Ascending by orderNum: 3 sorts before 5 because 3 - 5 is negative.
     */
    override fun compareTo(other: PaymentSubType): Int {
        return orderNum - other.orderNum
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
