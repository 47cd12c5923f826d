/*
 * Holds one row of a nutrition table: key, title, value per 100, full value, units, a bold flag
 * and a list of sub-item strings. createSortResponse builds these from a JSON object into a new
 * instance.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class NutritionalValueItem : SortResponse() {

    lateinit var key: String
    lateinit var title: String
    lateinit var valuePer100: String
    lateinit var fullValue: String
    lateinit var units: String
    var isBold: Boolean = false
    lateinit var extraNutrientsList: List<String>
    /**
     * createSortResponse never sets this, so it stays false unless a caller changes it.
     */
    var shouldTab: Boolean = false

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val nutritionalValueItem = NutritionalValueItem()
        // Every lateinit field is assigned below, so reading them on the returned item is fine; on
        // an item built any other way they would throw.
        nutritionalValueItem.key = Parser.jsonParse(jsonObject, "key", Parser.createTempString())
        nutritionalValueItem.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        nutritionalValueItem.valuePer100 = Parser.jsonParse(jsonObject, "per_100", Parser.createTempString())
        nutritionalValueItem.fullValue = Parser.jsonParse(jsonObject, "value", Parser.createTempString())
        nutritionalValueItem.units = Parser.jsonParse(jsonObject, "units", Parser.createTempString())
        nutritionalValueItem.isBold = Parser.jsonParse(jsonObject, "is_bold", false)
        nutritionalValueItem.extraNutrientsList = Parser.createList(Parser.jsonParse(jsonObject, "sub_itemsArr", JSONObject()), "")
        return nutritionalValueItem
    }
}
