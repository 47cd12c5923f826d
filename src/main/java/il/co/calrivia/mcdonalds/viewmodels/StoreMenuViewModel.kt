/*
 * Turns a store menu JSON object into MenuCategory objects and builds the list the menu screen
 * shows. setMenuCategories parses every key on the IO dispatcher. filterCategories then builds, on
 * the Default dispatcher, a list that starts with optional extra categories: last orders,
 * recommended, favorites and mcMoneyMenuCategory matches. The store categories, trimmed to the
 * current order type, follow them. The result is stored, posted to storeMenuCategoriesLiveData and
 * passed to the OnStoreMenuParsingFinished listener along with the full parsed list. The logged-in
 * user, general declaration flags and order managers are read through app() and McApplication.app,
 * so the output depends on that state at call time.
 */
package il.co.calrivia.mcdonalds.viewmodels

import androidx.lifecycle.MutableLiveData
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.MenuCategory
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.RecommendedCategory
import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.NumberUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.math.min

/**
 * Every build reads the current user, order and declaration from application managers instead of
 * taking them as arguments.
 */
class StoreMenuViewModel: McViewModel() {
    /**
     * Holds the latest list produced by filterCategories and is replaced on every
     * setMenuCategories call.
     */
    private var currentCategories: List<MenuCategory> = listOf()
    /**
     * Carries the filtered categories in display order; observers receive a new list each time
     * setMenuCategories completes.
     */
    val storeMenuCategoriesLiveData: MutableLiveData<List<MenuCategory>> = MutableLiveData()
    /**
     * Added to both withContext contexts below; its body only prints the stack trace of any
     * throwable handed to it.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
    }

    /**
     * Must be called from a coroutine. It suspends once for parsing and once for filtering, and
     * publishes only after both finish.
     */
    suspend fun setMenuCategories(categoriesItemJson: JSONObject, selectedOrderType: Int, listener: OnStoreMenuParsingFinished) {

        val allCategories = withContext(Dispatchers.IO + coroutineExceptionHandler) {
            // Each top-level key's value is treated as one category, so a JSON object with three
            // keys yields three MenuCategory instances in key iteration order.
            val categoryItems = categoriesItemJson.keys()
            val menuCategories: MutableList<MenuCategory> = mutableListOf()

            while (categoryItems.hasNext()) {
                val categoryKey = categoryItems.next()
                // Parser.jsonParse reads the key's value with an empty JSONObject as its third
                // argument.
                menuCategories.add(MenuCategory(Parser.jsonParse(categoriesItemJson, categoryKey, JSONObject())))
            }
            return@withContext menuCategories
        }

        // Filtering waits for the complete parse so the recommended and mcMoneyMenuCategory
        // builders can search items across every parsed category.
        val categories = filterCategories(allCategories)
        currentCategories = categories

        // postValue may be called from any thread and delivers on the main thread, so this works
        // whatever dispatcher the caller resumed on.
        storeMenuCategoriesLiveData.postValue(categories)
        // Categories that passed the order-type check in filterCategories had their item lists
        // replaced in place. Both arguments therefore share those trimmed objects.
        listener.storeMenuParseFinished(categories, allCategories)
    }

    /**
     * Builds the display list in a fixed order: last orders, recommended, favorites,
     * mcMoneyMenuCategory matches, then store categories. The builders for the extra categories
     * run before the order-type loop, so they walk the untrimmed item trees. Moving the loop
     * earlier would change what they find.
     */
    private suspend fun filterCategories(allCategories: List<MenuCategory>): List<MenuCategory>
    {
        return withContext(Dispatchers.Default + coroutineExceptionHandler) {
            val categories: MutableList<MenuCategory> = mutableListOf()

            // A null generalDeclaration or a false flag skips this block. A logged-out user makes
            // the builder return null, and a logged-in user with no matching orders gives an empty
            // list; both cases leave the category out.
            if (app().generalDeclaration?.shouldShowLastOrdersInMenu == true) {
                buildUserLastOrdersCategory()?.let {
                    if (it.lastOrdersArr.isNotEmpty()) {
                        categories.add(it)
                    }
                }
            }

            if (app().generalDeclaration?.shouldShowRecommended == true) {
                // Prefers the numbers attached to the loaded store menu. It falls back to
                // storeMenuRecommendedCategoryStrings when the menu or its recommended part is
                // null.
                val recommendedMEIT = app().storeMenuManager.storeMenu?.storeRecommended?.meitNumberArr ?: app().storeMenuManager.storeMenuRecommendedCategoryStrings
                // The builder also writes the chosen items into
                // storeMenuManager.storeMenuRecommendedCategory, so this call changes that shared
                // object even when the result is not added.
                buildStoreRecommendedCategory(allCategories, recommendedMEIT)?.let {
                    if (it.itemsArr.isNotEmpty()) {
                        categories.add(it)
                    }
                }
            }

            // Favorites require a logged-in user, and the category is added only when its favorite
            // list has at least one entry.
            if (createFavoriteCategory() != null) {
                createFavoriteCategory()?.let {
                    if (it.favoriteItemsArr != null && it.favoriteItemsArr.isNotEmpty())
                        createFavoriteCategory()?.let { favoriteCategory ->
                            if (favoriteCategory.favoriteItemsArr.isNotEmpty()) {
                                categories.add(favoriteCategory)
                            }
                        }
                }
            }

            // Unlike the blocks above, this one has no declaration flag. It drops out when there
            // is no user or when no store item matches.
            buildStoreMcCoinsCategory(allCategories)?.let {
                if (it.itemsArr.isNotEmpty()) {
                    categories.add(it)
                }
            }

            //Menu categories - Order type
            for (menuCategory in allCategories) {
                // The order type is read as a string from the order manager and converted by
                // NumberUtils for each check. Categories that fail are skipped and left
                // unmodified.
                if (menuCategory.isCategoryAvailableForSelectedOrderType(NumberUtils.getNumberFromStringInteger(McApplication.app.orderManager.orderType))) {
                    if (menuCategory.itemsArr.isNotEmpty()) {
                        val menuItems: MutableList<MenuItem> = ArrayList()
                        for (menuItem in menuCategory.itemsArr) {
                            if (menuItem.isAvailableForSelectedOrderType(NumberUtils.getNumberFromStringInteger(McApplication.app.orderManager.orderType))) {
                                val menuItemLastArr = ArrayList<MenuItem>()

                                // Items with sub-items keep only the sub-items available for the
                                // order type. Items without sub-items are kept as they are.
                                if (menuItem.menuItems.isNotEmpty()) {
                                    for (menuItem3 in menuItem.menuItems) {
                                        if (menuItem3.isAvailableForSelectedOrderType(NumberUtils.getNumberFromStringInteger(McApplication.app.orderManager.orderType))) {
                                            menuItemLastArr.add(menuItem3)
                                        }
                                    }
                                } else {
                                    // A leaf item is added here. The assignment below gives it an
                                    // empty sub-item list, so the check after it does not add the
                                    // item a second time.
                                    menuItems.add(menuItem)
                                }

                                // Overwrites the item's sub-item list on the shared object.
                                // Example: an item with sub-items X (available) and Y (not) ends
                                // up with [X] and is kept; if neither were available it gets []
                                // and is dropped.
                                menuItem.menuItems = menuItemLastArr
                                if (menuItem.menuItems.isNotEmpty())
                                    menuItems.add(menuItem)
                            }
                        }
                        // Also overwrites the parsed category's item list. A category left with no
                        // items is not shown.
                        menuCategory.itemsArr = menuItems
                        if (menuCategory.itemsArr.isNotEmpty()) {
                            categories.add(menuCategory)
                        }
                    }
                }
            }

            return@withContext categories
        }
    }


    /**
     * Returns null for a logged-out user. Otherwise it returns a category with the fixed id "-23"
     * whose lastOrdersArr holds previous orders matching the current order type. Preconditions:
     * previousOrders.value must be set and orderType must parse as an Int, or this throws.
     */
    fun buildUserLastOrdersCategory(): MenuCategory? {
        val lastOrdersCategory = MenuCategory()

        return if (app().userManager.isLoggedIn) {
            lastOrdersCategory.lastOrdersArr = getRelevantOrdersByOrderType(app().previousOrdersManager.previousOrders.value!!, app().orderManager.orderType.toInt())
            lastOrdersCategory.title = (app().appManager.translations as ITranslations).getTranslation("last_order_category_title")
            lastOrdersCategory.imageUrl = app().generalDeclaration?.lastOrdersCategoryImage.toString()
            lastOrdersCategory.id = "-23"
            lastOrdersCategory
        } else {
            null
        }
    }

    /**
     * Order types 4 and 16 are treated as one group. With current type 16, orders whose
     * pickupChannel is 4 or 16 are kept; with type 2, only pickupChannel 2 matches. Input order is
     * preserved, and each pickupChannel must parse as an Int.
     */
    private fun getRelevantOrdersByOrderType(previousOrders: List<Order>, currentOrderType: Int): List<Order> {
        val lastOrders: MutableList<Order> = ArrayList()

        for (previousOrder in previousOrders) {
            if (currentOrderType == 4 || currentOrderType == 16) {
                if (previousOrder.pickupChannel.toInt() == 4 || previousOrder.pickupChannel.toInt() == 16) {
                    lastOrders.add(previousOrder)
                }
            } else {
                if (previousOrder.pickupChannel.toInt() == currentOrderType) {
                    lastOrders.add(previousOrder)
                }
            }
        }

        return lastOrders
    }



    /**
     * Logged-out users get null. Logged-in users get a category with the fixed id "-22" holding
     * their favorite items; the favorites value must be non-null or the !! throws.
     */
    private fun createFavoriteCategory(): MenuCategory? {
        val favoriteCategory = MenuCategory()
        var res: MenuCategory? = null
        if (app().userManager?.isLoggedIn == true) {
            favoriteCategory.favoriteItemsArr = app().userManager.user?.favoriteItems?.value!!
            favoriteCategory.title = (McApplication.app.appManager.translations as ITranslations).getTranslation("moble_menu_categories_favorites_title")
            favoriteCategory.imageUrl = McApplication.app.generalDeclaration?.favoriteItemsCategoryIcon.toString()
            favoriteCategory.id = "-22"
            res = favoriteCategory
        }
        return res
    }
    /**
     * Collects the MEITNumber of each entry in the user's mcMoneyMenuCategory, skipping null
     * numbers. With no user, no category or no item list the result is empty, and then nothing in
     * buildStoreMcCoinsCategory can match.
     */
    private fun createMeitNumbersListOfMcCoinsCategory(): List<String> {
        val mcCoinsMeitNumbers = mutableListOf<String>()

        if (app().userManager.user != null) {
            if (app().userManager.user?.mcMoneyMenuCategory != null) {
                if (app().userManager.user?.mcMoneyMenuCategory?.itemsArr != null) {
                    for (i in 0 until app().userManager.user?.mcMoneyMenuCategory?.itemsArr?.size!!) {
                        val item = app().userManager.user?.mcMoneyMenuCategory?.itemsArr?.get(i)
                        item?.MEITNumber?.let {
                            mcCoinsMeitNumbers.add(
                                it
                            )
                        }
                    }
                }
            }
        }
        return mcCoinsMeitNumbers
    }

    /**
     * Linear search by string equality; an empty list returns false.
     */
    private fun checkIfMEITNumberIsMccoins(mccoinsCategory: List<String>, item: MenuItem): Boolean {
        for (MEIT_NUMBER in mccoinsCategory) {
            if (item.MEITNumber == MEIT_NUMBER)
                return true
        }
        return false
    }

    /**
     * Walks up to four levels (category, item, sub-item, sub-sub-item) and collects items whose
     * MEITNumber is in recommendedCategory. At levels two and three an item is taken only if it
     * has no children; at level four any item is taken. Each level is checked against
     * currentOrder's pickup channel. The result is sorted, cut to the configured limit and written
     * into storeMenuManager.storeMenuRecommendedCategory, which is returned. When that shared
     * object is null, the collected items are discarded and null is returned.
     */
    fun buildStoreRecommendedCategory(menuCategories: List<MenuCategory>, recommendedCategory: List<String>?): RecommendedCategory?
    {
        val storeRecommendedItems: MutableList<MenuItem> = mutableListOf()

        for (menuCategory in menuCategories) {
            if (menuCategory.itemsArr.isNotEmpty()) {
                if (menuCategory.isCategoryAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                    for (menuItem in menuCategory.itemsArr) {
                        if (menuItem.menuItems.isNotEmpty()) {
                            if (menuItem.isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                for (menuItemLevel3 in menuItem.menuItems) {

                                    if (menuItemLevel3.menuItems.isNotEmpty()) {
                                        if (menuItemLevel3.isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                            for (itemLevel4 in menuItemLevel3.menuItems) {
                                                // Three gates come before the availability check:
                                                // the number is recommended, this exact object is
                                                // not yet collected, and no collected item has the
                                                // same number. An item listed under two categories
                                                // is therefore taken once, from the first category
                                                // walked.
                                                if (checkIfMEITNumberIsRecommended(recommendedCategory, itemLevel4) && !storeRecommendedItems.contains(itemLevel4) && shouldAddItemToRecommended(itemLevel4, storeRecommendedItems)) {
                                                    if (itemLevel4.isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                                        storeRecommendedItems.add(itemLevel4)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        if (checkIfMEITNumberIsRecommended(recommendedCategory, menuItemLevel3) && !storeRecommendedItems.contains(menuItemLevel3) && shouldAddItemToRecommended(menuItemLevel3, storeRecommendedItems)) {
                                            if (menuItemLevel3.isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                                storeRecommendedItems.add(menuItemLevel3)
                                            }                                    }
                                    }
                                }
                            }
                        }
                        else{
                            if (checkIfMEITNumberIsRecommended(recommendedCategory, menuItem) && !storeRecommendedItems.contains(menuItem) && shouldAddItemToRecommended(menuItem, storeRecommendedItems)) {
                                if (menuItem.isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                    storeRecommendedItems.add(menuItem)
                                }                            }
                        }
                    }
                }
            }
        }

        // Sorting happens before limiting, so the limit keeps the items whose numbers come
        // earliest in the recommended list, not the ones found first in the menu.
        sortRecommendedCategory(storeRecommendedItems, recommendedCategory)

        val limitedRecommendedItems = limitRecommendedItems(storeRecommendedItems)

        // run does nothing when the shared recommended category is null.
        app().storeMenuManager.storeMenuRecommendedCategory?.run {
            itemsArr = limitedRecommendedItems
        }

        return app().storeMenuManager.storeMenuRecommendedCategory
    }

    /**
     * Copies the first min(limit, size) items. Example: limit 3 with five items keeps indexes 0 to
     * 2; limit 8 with five items keeps all five. generalDeclaration must be non-null whenever the
     * input is non-empty.
     */
    private fun limitRecommendedItems(recommendedCategory: List<MenuItem>): List<MenuItem> {
        val mutableList: MutableList<MenuItem> = mutableListOf()

        if (recommendedCategory.isNotEmpty()) {
            val repeats = min(app().generalDeclaration!!.recommendedCategoryItemsLimit, recommendedCategory.size)
            for (i in 0 until repeats) {
                mutableList.add(recommendedCategory[i])
            }
        }

        return mutableList
    }

    /**
     * Orders items by the position of their MEITNumber in the recommended list. Example: list
     * ["B","A"] with items found as A, B becomes B, A. Items reach here only after matching that
     * list, so indexOf never yields -1 for them. The sort is stable, so a null list, which gives
     * every item Int.MAX_VALUE, leaves the order unchanged.
     */
    private fun sortRecommendedCategory(recommendedCategory: MutableList<MenuItem>, meitRecommended: List<String>?) {
        recommendedCategory.sortWith { r1, r2 ->
            val meit1 = r1.MEITNumber
            val meit2 = r2.MEITNumber

            val one = meitRecommended?.indexOf(meit1) ?: Int.MAX_VALUE
            val two = meitRecommended?.indexOf(meit2) ?: Int.MAX_VALUE

            one.compareTo(two)
        }
    }

    /**
     * Deduplicates by MEITNumber rather than by object identity. It returns false as soon as any
     * collected item shares the number.
     */
    private fun shouldAddItemToRecommended(itemToAdd: MenuItem, recommended: MutableList<MenuItem>): Boolean {
        for (menuItem in recommended) {
            if (itemToAdd.MEITNumber == menuItem.MEITNumber) {
                return false
            }
        }

        return true
    }

    /**
     * A null list means nothing is recommended, so this returns false and the recommended category
     * ends up empty.
     */
    private fun checkIfMEITNumberIsRecommended(recommendedCategory: List<String>?, item: MenuItem): Boolean {
        recommendedCategory?.let {
            for (MEIT_NUMBER in it) {
                if (item.MEITNumber == MEIT_NUMBER) {
                    return true
                }
            }
        }

        return false
    }


    /**
     * Collects store items whose MEITNumber appears in the user's mcMoneyMenuCategory, walking up
     * to four levels like the recommended builder. For categories other than id "1", the
     * category's own availability for currentOrder's pickup channel is checked first. Matches are
     * swapped for the user's own entries, sorted by sortOrder and stored into the user's category
     * object, which is returned. With no user or no category the result is null.
     */
    fun buildStoreMcCoinsCategory(menuCategories: List<MenuCategory>): MenuCategory? {
        val mcCoinsMeitNumbers = createMeitNumbersListOfMcCoinsCategory()
        val mcCoinsCategory = app().userManager.user?.mcMoneyMenuCategory
        val listOfMcCoinsItems: MutableList<MenuItem> = mutableListOf()
        for (i in menuCategories.indices) {
            if (menuCategories[i].id != "1") {
                if (menuCategories[i].itemsArr != null && menuCategories[i].itemsArr.isNotEmpty()) {
                    if (menuCategories[i].isCategoryAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                        for (j in 0 until menuCategories[i].itemsArr.size) {
                            if (menuCategories[i].itemsArr[j].menuItems != null && menuCategories[i].itemsArr[j].menuItems.isNotEmpty()) {
                                for (k in 0 until menuCategories[i].itemsArr[j].menuItems.size) {
                                    if (menuCategories[i].itemsArr[j].menuItems[k].menuItems != null && menuCategories[i].itemsArr[j]
                                            .menuItems[k].menuItems.isNotEmpty()
                                    ) {
                                        if (menuCategories[i].itemsArr[j].menuItems[k].isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                            for (l in 0 until menuCategories[i].itemsArr[j].menuItems[k]
                                                    .menuItems.size) {
                                                // The list being built holds the user's entries,
                                                // which addMcCoinsItemFromUserMcCoins adds after its
                                                // own duplicate check.
                                                if (checkIfMEITNumberIsMccoins(
                                                        mcCoinsMeitNumbers,
                                                        menuCategories[i].itemsArr[j].menuItems[k].menuItems[l]
                                                    ) && !listOfMcCoinsItems.contains(
                                                        menuCategories[i].itemsArr[j].menuItems[k]
                                                            .menuItems[l]
                                                    )
                                                ) {
                                                    if (menuCategories[i].itemsArr[j].menuItems[k].menuItems[l]
                                                            .isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())
                                                    ) {
                                                        addMcCoinsItemFromUserMcCoins(
                                                            menuCategories[i].itemsArr[j]
                                                                .menuItems[k].menuItems[l],
                                                            listOfMcCoinsItems
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (checkIfMEITNumberIsMccoins(
                                                mcCoinsMeitNumbers,
                                                menuCategories[i].itemsArr[j].menuItems[k]
                                            ) && !listOfMcCoinsItems.contains(
                                                menuCategories[i].itemsArr[j].menuItems[k]
                                            )
                                        ) {
                                            if (menuCategories[i].itemsArr[j].menuItems[k].isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                                addMcCoinsItemFromUserMcCoins(
                                                    menuCategories[i].itemsArr[j]
                                                        .menuItems[k], listOfMcCoinsItems
                                                )
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (checkIfMEITNumberIsMccoins(
                                        mcCoinsMeitNumbers,
                                        menuCategories[i].itemsArr[j]
                                    ) && !listOfMcCoinsItems.contains(
                                        menuCategories[i].itemsArr[j]
                                    )
                                ) {
                                    if (menuCategories[i].itemsArr[j].isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                        addMcCoinsItemFromUserMcCoins(
                                            menuCategories[i].itemsArr[j],
                                            listOfMcCoinsItems
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Category id "1" takes this branch. It follows the same walk as above but skips
                // the category-level availability check; items inside are still checked.
                if (menuCategories[i].itemsArr != null && menuCategories[i].itemsArr.isNotEmpty()) {
                    for (n in 0 until menuCategories[i].itemsArr.size) {
                        if (menuCategories[i].itemsArr[n].menuItems != null && menuCategories[i].itemsArr[n]
                                .menuItems.isNotEmpty()
                        ) {
                            for (m in 0 until menuCategories[i].itemsArr[n].menuItems
                                .size) {
                                if (menuCategories[i].itemsArr[n].menuItems[m].menuItems != null && menuCategories[i].itemsArr[n]
                                        .menuItems[m].menuItems.isNotEmpty()
                                ) {
                                    if (menuCategories[i].itemsArr[n].menuItems[m].isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                        for (c in 0 until menuCategories[i].itemsArr[n].menuItems[m].menuItems.size) {
                                            if (checkIfMEITNumberIsMccoins(
                                                    mcCoinsMeitNumbers,
                                                    menuCategories[i].itemsArr[n].menuItems[m].menuItems[c]
                                                ) && !listOfMcCoinsItems.contains(
                                                    menuCategories[i].itemsArr[n].menuItems[m].menuItems[c]
                                                )
                                            ) {
                                                if (menuCategories[i].itemsArr[n].menuItems[m].menuItems[c]
                                                        .isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())
                                                ) {
                                                    addMcCoinsItemFromUserMcCoins(
                                                        menuCategories[i].itemsArr[n]
                                                            .menuItems[m].menuItems[c],
                                                        listOfMcCoinsItems
                                                    )
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (checkIfMEITNumberIsMccoins(
                                            mcCoinsMeitNumbers,
                                            menuCategories[i].itemsArr[n].menuItems[m]
                                        ) && !listOfMcCoinsItems.contains(
                                            menuCategories[i].itemsArr[n].menuItems[m]
                                        )
                                    ) {
                                        if (menuCategories[i].itemsArr[n].menuItems[m].isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                            addMcCoinsItemFromUserMcCoins(
                                                menuCategories[i].itemsArr[n]
                                                    .menuItems[m], listOfMcCoinsItems
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            if (checkIfMEITNumberIsMccoins(
                                    mcCoinsMeitNumbers,
                                    menuCategories[i].itemsArr[n]
                                ) && !listOfMcCoinsItems.contains(
                                    menuCategories[i].itemsArr[n]
                                )
                            ) {
                                if (menuCategories[i].itemsArr[n].isAvailableForSelectedOrderType(app().orderManager.currentOrder.getPickupChannelInt())) {
                                    addMcCoinsItemFromUserMcCoins(
                                        menuCategories[i].itemsArr[n],
                                        listOfMcCoinsItems
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // Replaces the user's category items with only the matched entries in ascending sortOrder,
        // and does nothing if the category is null. Because the user's object changes, later calls
        // to createMeitNumbersListOfMcCoinsCategory read this trimmed list.
        mcCoinsCategory?.itemsArr = listOfMcCoinsItems.sortedBy { item -> item.sortOrder }.toMutableList()
        return mcCoinsCategory
    }

    /**
     * Adds the user's own mcMoneyMenuCategory entries whose MEITNumber equals the store item's,
     * not the store item itself, skipping entries already present. Example: a store item numbered
     * "X" that matches two user entries numbered "X" adds both. It is reached only after a number
     * from this same list matched.
     */
    private fun addMcCoinsItemFromUserMcCoins(item: MenuItem, Mccoins: MutableList<MenuItem>) {
        for (item1 in app().userManager.user?.mcMoneyMenuCategory?.itemsArr!!) {
            if (item.MEITNumber == item1.MEITNumber && !Mccoins.contains(item1)) {
                Mccoins.add(item1)
            }
        }
    }

    /**
     * setMenuCategories invokes this after the LiveData post, on whatever dispatcher its coroutine
     * resumed on.
     */
    interface OnStoreMenuParsingFinished {
        fun storeMenuParseFinished(categories: List<MenuCategory>, allCategories: List<MenuCategory>)
    }
}
