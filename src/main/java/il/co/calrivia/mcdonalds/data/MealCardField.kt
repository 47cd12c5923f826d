package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.NumberUtils
import java.io.Serializable
import org.json.JSONObject

class MealCardField(carsAsJsonObject: JSONObject) : Serializable, Comparable<MealCardField>, MealCard.MealCardFieldType{
    var key: String? = null
    var title: String? = null
    var type: String? = null
    var orderNum: String? = null
    var limit: Int = 0
    val mealCardFieldValue: String? = null
    val TEXT_TYPE = "text"
    val isFieldsValid = true

    init {
        key = Parser.jsonParse(carsAsJsonObject, "key", "")
        title = Parser.jsonParse(carsAsJsonObject, "title", "")
        type = Parser.jsonParse(carsAsJsonObject, "type", "")
        // -1 marks a field with no limit given.
        limit = Parser.jsonParse(carsAsJsonObject, "limit", -1)
        orderNum = Parser.jsonParse(carsAsJsonObject, "order_num", "")
    }

    override fun compareTo(other: MealCardField): Int {
        // order_num defaults to "", so a field without it sorts as 0.
        return NumberUtils.getNumberFromStringInteger(orderNum) - NumberUtils.getNumberFromStringInteger(other.orderNum)
    }

    override val viewType: Int
        get() {
            // Compared with TEXT_TYPE ignoring case, so "text" and "TEXT" both get the TEXT view;
            // every other type gets the NUMBER view.
            return if(TEXT_TYPE.equals(type, ignoreCase = true))
                MealCard.MealCardFieldType.MealCardType.TEXT.viewType
            else
                MealCard.MealCardFieldType.MealCardType.NUMBER.viewType
        }


}
