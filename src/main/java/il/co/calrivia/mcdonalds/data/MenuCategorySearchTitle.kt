/*
 * Wraps a category title as a row for MenuSearchAdapter, always reporting the
 * MENU_ITEM_CATEGORY_TITLE view type.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.adapters.MenuSearchAdapter

class MenuCategorySearchTitle(title: String): MenuSearchAdapter.MenuSearchAdapterData {
    var menuItemCategorySearchTitle: String = title

    override val viewType: Int get() {
        return MenuSearchAdapter.MenuSearchAdapterData.SearchViewAdapterDataEnum.MENU_ITEM_CATEGORY_TITLE.viewType
    }
}
