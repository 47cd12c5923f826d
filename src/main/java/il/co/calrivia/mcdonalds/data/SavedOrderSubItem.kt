/*
 * Parses a nested order entry from JSON into a leaf ISubItem that has no children. Its ex_title
 * list becomes grey-coloured HTML, and that HTML also serves as extraTitle.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.interfaces.ISubItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import il.co.calrivia.utils.CollectionUtils
import il.co.calrivia.utils.ViewUtils
import org.json.JSONObject

class SavedOrderSubItem : SortResponse(), ISubItem {

    companion object {
        private const val serialVersionUID = 2128054406909916021L
    }

    override var title = ""
    override var subTitleAsHTML: String = ""
    override val extraTitle: String
        get() = subTitleAsHTML

    override val iSubItems: List<ISubItem> = emptyList()

    var mealKey = ""

    var itemType = ""

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val item = SavedOrderSubItem()
        with(item) {
            mealKey = Parser.jsonParse(jsonObject, "meal_key", Parser.createTempString())
            itemType = Parser.jsonParse(jsonObject, "item_type", Parser.createTempString())
            title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
            // subTitleAsHTML holds the raw ex_title only briefly before the next line replaces it
            // with the HTML form, so extraTitle returns HTML rather than the comma-separated text.
            subTitleAsHTML = Parser.jsonParse(jsonObject, "ex_title", Parser.createTempString())
            subTitleAsHTML = ViewUtils.setGreyColorToText(CollectionUtils.csv2list(subTitleAsHTML))
            orderNum = Parser.jsonParse(jsonObject, "sub_sort_order", 0)
        }
        return item
    }
}
