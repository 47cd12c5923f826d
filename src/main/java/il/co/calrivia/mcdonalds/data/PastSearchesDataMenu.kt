/*
 * Carries one earlier search string as a menu search list row, using the adapter's previous-search
 * view type.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.adapters.MenuSearchAdapter

class PastSearchesDataMenu(pastSearch: String) : MenuSearchAdapter.MenuSearchAdapterData {

    var pastSearchData: String = pastSearch

    override val viewType: Int get() = MenuSearchAdapter.MenuSearchAdapterData.SearchViewAdapterDataEnum.PREVIOUS_SEARCH.viewType



}
