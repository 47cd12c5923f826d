/*
 * Carries a heading string for the menu search list, shown with the adapter's previous-search
 * title view type.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.adapters.MenuSearchAdapter

class PastSearchersTitleDataMenu(title: String) : MenuSearchAdapter.MenuSearchAdapterData {

    var pastSearchDataTitle: String = title

    override val viewType: Int get() = MenuSearchAdapter.MenuSearchAdapterData.SearchViewAdapterDataEnum.PREVIOUS_SEARCH_TITLE.viewType

}
