/*
 * Parses one money-screen row from JSON. All fields are filled while the constructor runs, and
 * rows sort by orderNum in ascending order.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import java.io.Serializable
import org.json.JSONObject

class McDonaldsMoneyItem(jsonObject: JSONObject) : Serializable, Comparable<McDonaldsMoneyItem> {
    /**
     * True only when the source object has no keys, for instance a footer built from {}.
     */
    var isEmpty: Boolean = jsonObject.length()==0
    var amount: String = jsonParse(jsonObject, "amount", "0")
    var orderNum: Int = jsonParse(jsonObject, "order_num", 0)
    var id: String = jsonParse(jsonObject, "id", createTempString())
    var title: String = jsonParse(jsonObject, "title", createTempString())
    var subTitle: String = jsonParse(jsonObject, "sub_title", createTempString())
    var isTransparent: Boolean = jsonParse(jsonObject, "is_transparent", false)
    /**
     * Starts false for every parsed row, because nothing in this constructor sets it.
     */
    var isPlus: Boolean = false
    /**
     * Declared without an initializer, so the init block must assign both this and itemNote.
     */
    var orderExecution: String
    var itemNote: McDonaldsMoneyItemNote

    init {
        val noteObj = jsonParse(jsonObject, "noteArr", JSONObject())
        orderExecution = jsonParse(jsonObject, "order execution", "")
        itemNote = McDonaldsMoneyItemNote(noteObj)
    }

    override fun compareTo(other: McDonaldsMoneyItem): Int {
        return orderNum.compareTo(other.orderNum)
    }
}
