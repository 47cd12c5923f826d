/*
 * Holds one store's menu for a chosen order type, parsed from JSON off the main thread.
 * Construction launches an IO coroutine that hands the JSON to the application's store menu view
 * model. The parser's completion callback stores two category lists and posts notifySetFinished to
 * the main looper for an optional listener. Lookups then read menuCategories: getCategoryItems
 * returns one category's items, and findMenuItemByGroupCode walks nested items along a list of
 * codes.
 */
package il.co.calrivia.mcdonalds.data

import android.os.Handler
import android.os.Looper
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.viewmodels.StoreMenuViewModel
import java.io.Serializable
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class StoreMenu(storeMenuJson: JSONObject, selectedOrderType: Int, storeRecommended: RecommendedCategory) :
    Serializable {
    var selectedOrderType = 0
    var storeRecommended: RecommendedCategory
    /**
     * Written from the IO coroutine and the parser callback, and read by callers on other threads,
     * so writes must be visible across threads.
     */
    @Volatile
    var menuCategories: MutableList<MenuCategory> = ArrayList()
    /**
     * Receives the parser's allCategories list, while menuCategories receives its categories list;
     * the two are kept apart.
     */
    var menuCategoriesFull: MutableList<MenuCategory> = ArrayList()
    var menuCategoriesFinishedSet: MenuCategoriesFinishedSet? = null
    var storeRecommendedAsMenuItem: MenuItem? = null

    constructor(
        storeMenuJson: JSONObject,
        selectedOrderType: Int,
        menuCategoriesFinishedSet: MenuCategoriesFinishedSet,
        storeRecommended: RecommendedCategory
    ) : this(storeMenuJson, selectedOrderType, storeRecommended) {
        this.menuCategoriesFinishedSet = menuCategoriesFinishedSet
    }

    init {
        this.selectedOrderType = selectedOrderType
        this.storeRecommended = storeRecommended

        // Menu parsing runs in the background; the order type is read from the property when it starts
        CoroutineScope(Dispatchers.IO).launch {
            menuCategories = setMenuCategories(storeMenuJson, this@StoreMenu.selectedOrderType)
        }
    }

    /**
     * Delegates parsing to the shared view model and collects its output through the
     * OnStoreMenuParsingFinished callback, which also updates the properties directly.
     */
    private suspend fun setMenuCategories(
        categoriesItemJson: JSONObject,
        selectedOrderType: Int
    ): MutableList<MenuCategory> {
        var menuCategories: MutableList<MenuCategory> = mutableListOf()

        val storeMenuViewModel = McApplication.app.storeMenuManager.storeMenuViewModel
        storeMenuViewModel.setMenuCategories(
            categoriesItemJson,
            selectedOrderType,
            object : StoreMenuViewModel.OnStoreMenuParsingFinished {
                override fun storeMenuParseFinished(
                    categories: List<MenuCategory>,
                    allCategories: List<MenuCategory>
                ) {
                    menuCategories = categories as MutableList<MenuCategory>
                    // Set on the property too, before the post, so the main-thread listener sees it.
                    this@StoreMenu.menuCategories = menuCategories
                    menuCategoriesFull = allCategories as MutableList<MenuCategory>
                    // The listener is only present when the four-argument constructor was used.
                    // Its body runs after init has launched parsing, so the call goes through the
                    // main thread, after the constructing code (on it) has set the listener.
                    Handler(Looper.getMainLooper()).post { menuCategoriesFinishedSet?.notifySetFinished() }
                }
            })

        return menuCategories

    }

    /**
     * Linear scan where the first category with an equal id wins; an unknown id, or one looked up
     * before parsing has filled menuCategories, yields a new empty list.
     */
    fun getCategoryItems(categoryId: String, selectedOrderType: Int): List<MenuItem> {
        for (category in menuCategories) {
            if (categoryId == category.id) {
                return category.itemsArr
            }
        }
        return ArrayList()
    }

    /**
     * Recursive descent that reuses result as an accumulator. Example: codes [r, a, b] at the
     * default index 1 look up "a" in items; if it is available, they look up "b" among its
     * menuItems. The walk stops at the first missing or unavailable code and returns the partial
     * path, e.g. [a].
     */
    fun findMenuItemByGroupCode(
        items: List<MenuItem>, groupCodes: List<String>,
        pickupChannel: Int, groupCodeIndex: Int = 1, result: LinkedList<MenuItem> = LinkedList()
    ): LinkedList<MenuItem> {
        // A code list no longer than the start index returns result unchanged, which is empty with
        // the defaults.
        if (groupCodes.size <= groupCodeIndex) {
            return result
        }
        val mItemNode = items.firstOrNull { it.id == groupCodes[groupCodeIndex] }
        if (mItemNode != null) {
            // An item found by id but not available for pickupChannel is treated as missing, so
            // nothing is added from it.
            val item = if (mItemNode.isAvailableForSelectedOrderType(pickupChannel)) {
                mItemNode
            } else {
                null
            }

            if (item != null) {
                result.add(item)
                if (groupCodeIndex == groupCodes.lastIndex) {
                    return result
                } else {
                    return findMenuItemByGroupCode(
                        item.menuItems,
                        groupCodes,
                        pickupChannel,
                        groupCodeIndex + 1,
                        result
                    )
                }
            }
        }
        return result
    }


    /**
     * Implemented by the caller of the four-argument constructor, and invoked through a
     * main-looper post once parsing has stored the categories.
     */
    interface MenuCategoriesFinishedSet {
        fun notifySetFinished()
    }

    companion object {
        const val RECOMMENDED_CATEGORY_ID = "999"
    }
}
