package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

/**
 * One nutrition value or allergen of an item, e.g. key "calory" with value "540" and units "kcal".
 * Allergens with priority "1" or "2" are highlighted.
 */
class IngridientsInfo(jsonObject: JSONObject) : Serializable {
    var key: String = Parser.jsonParse(jsonObject, "key", Parser.createTempString())
    var title: String = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
    var value: String = Parser.jsonParse(jsonObject, "value", Parser.createTempString())
    var units: String = Parser.jsonParse(jsonObject, "units", Parser.createTempString())
    /**
     * Kept as text and compared as "1" or "2", not as a number.
     */
    var priority: String = Parser.jsonParse(jsonObject, "priority", Parser.createTempString())
    /**
     * Off when the key is missing.
     */
    var isShowPointsAfterDot: Boolean = Parser.jsonParse(jsonObject, "show_points_after_dot", false)

    companion object {
        private const val serialVersionUID = 1L
    }
}
