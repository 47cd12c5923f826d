/*
 * Turns a favorites JSON entry into a menu item that the menu adapter shows with the favorite view
 * type. Id, title, image and sort come straight from the object. The sub items, HTML subtitle and
 * extra title all come from the nested saved order, and fall back to empty values when it is
 * missing.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.interfaces.ISubItem
import il.co.calrivia.mcdonalds.adapters.MenuItemsAdapter
import il.co.calrivia.parser.Parser
import org.json.JSONObject

class FavoriteItem : MenuItem(), ISubItem, MenuItemsAdapter.MenuItemsAdapterData {

    var savedOrderItem: SavedOrderItem? = null

    /**
     * Builds a fresh instance instead of filling this one, so the receiver serves only as a
     * factory.
     */
    override fun createSortResponse(jsonObject: JSONObject?): FavoriteItem {
        val mItem = FavoriteItem()
        mItem.id = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
        mItem.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        mItem.imageUrl = Parser.jsonParse(jsonObject, "image", Parser.createTempString())
        // the saved order is stored under an empty key inside "itemsArr"
        val itemObj = Parser.jsonParse(Parser.jsonParse(jsonObject, "itemsArr", JSONObject()), "", JSONObject())
        mItem.savedOrderItem = SavedOrderItem().createResponse(itemObj) as SavedOrderItem
        mItem.sortOrder = Parser.jsonParse(jsonObject, "sort", 0)
        return mItem
    }

    override val menuViewType: Int get() {
        return MenuItemsAdapter.MenuItemsAdapterData.MenuItemViewAdapterDataEnum.FAVORITE_MENU_ITEM.viewType
    }

    override val iSubItems: List<ISubItem> get() = savedOrderItem?.iSubItems?: listOf()

    override val subTitleAsHTML: String get() = savedOrderItem?.subTitleAsHTML?: ""

    override val extraTitle: String get() = savedOrderItem?.extraTitle?: ""

    companion object {
        private const val serialVersionUID = 1L
    }
}
