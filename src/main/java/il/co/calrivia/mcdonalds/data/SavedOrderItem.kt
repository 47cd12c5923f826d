/*
 * Represents a saved order line parsed from JSON and exposes its title, comma-separated extras and
 * nested sub-items through ISubItem. createSortResponse, called on any instance, builds a new item
 * and reads each string key with Parser.createTempString() as its default. It parses sub_itemsArr
 * into SavedOrderSubItem objects and splits ex_title into extraItems. The HTML subtitle is not
 * stored; it is rebuilt from extraItems each time it is read.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.interfaces.ISubItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import il.co.calrivia.utils.CollectionUtils
import il.co.calrivia.utils.ViewUtils
import org.json.JSONArray
import org.json.JSONObject

class SavedOrderItem : SortResponse(), ISubItem {

    companion object {
        private const val serialVersionUID = 4703238144581557572L
    }

    override var title = ""
    override var extraTitle = ""
    override val subTitleAsHTML: String
        get() {
            // The result is empty when extraItems is empty; otherwise the whole list goes to
            // ViewUtils.setGreyColorToText in one call.
            val sb = StringBuilder()
            if (extraItems.isNotEmpty()) {
                sb.append(ViewUtils.setGreyColorToText(extraItems))
            }
            return sb.toString()
        }

    var mealKey = ""

    var itemType = ""

    var imageUrl: String = ""

    var categoryTitle: String = ""

    var price: String = ""

    var favoriteId: String = ""

    var subItems: List<SavedOrderSubItem> = ArrayList()
        get() = field
        set(subItems) {
            field = subItems
        }

    var isShowActionButtons: Boolean = false

    override val iSubItems: List<ISubItem>
        get() {
            // Returns a new list copied from subItems, so changes to it leave subItems untouched.
            return ArrayList<SavedOrderSubItem>(this.subItems)
        }

    var extraItems: List<String> = emptyList()

    val isFavorite: Boolean
        get() = favoriteId.isNotBlank() && favoriteId != "0"

    override fun createSortResponse(jsonObject: JSONObject): SavedOrderItem {
        val item = SavedOrderItem()
        with(item) {
            mealKey = Parser.jsonParse(jsonObject, "meal_key", Parser.createTempString())
            itemType = Parser.jsonParse(jsonObject, "item_type", Parser.createTempString())
            title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
            extraTitle = Parser.jsonParse(jsonObject, "ex_title", Parser.createTempString())
            imageUrl = Parser.jsonParse(jsonObject, "image", Parser.createTempString())
            // orderNum is inherited from SortResponse and defaults to 0 when sub_sort_order gives
            // none.
            orderNum = Parser.jsonParse(jsonObject, "sub_sort_order", 0)
            price = Parser.jsonParse(jsonObject, "price", Parser.createTempString())
            favoriteId = Parser.jsonParse(jsonObject, "favorite_id", Parser.createTempString())
            categoryTitle = Parser.jsonParse(jsonObject, "category_title", Parser.createTempString())
            subItems = Parser.createList(Parser.jsonParse(jsonObject, "sub_itemsArr", JSONArray()), SavedOrderSubItem())

            isShowActionButtons = Parser.jsonParse(jsonObject, "show_action_buttons", false)

            // This must come after extraTitle is assigned, because extraItems is split from that
            // string.
            extraItems = CollectionUtils.csv2list(extraTitle)
        }
        return item
    }
}
