/*
 * Parses the store menu reply for the order type it was created with. The raw itemsArr object is
 * kept first. A recommended category is built and published to the application's store menu
 * manager only when recommendedArr holds an id. The StoreMenu is then built from itemsArr with
 * that category, so the recommended step must come first. Themed categories are parsed last from
 * theme_categoriesArr.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.data.RecommendedCategory
import il.co.calrivia.mcdonalds.data.StoreMenu
import il.co.calrivia.mcdonalds.data.ThemedCategory
import il.co.calrivia.parser.Parser.createList
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONArray
import org.json.JSONObject

class GetStoreMenuResponse(var selectedOrderType: Int) : BaseServerRequestResponse() {
    lateinit var recommendedArr: JSONObject
    //data
    var storeMenu: StoreMenu? = null
    var recommendedCategory: RecommendedCategory? = null
    var themedCategories: List<ThemedCategory>? = null
    var storeMenuJson: JSONObject? = null

    override fun parseData(response: JSONObject?) {
        // A null reply leaves every field at its previous value.
        if (response == null) {
            return
        }
        try {
            storeMenuJson = jsonParse(response, "itemsArr", JSONObject())
        } catch (ex: Exception) {
            // On failure storeMenuJson keeps its previous value, so no StoreMenu is built below if
            // it is still null.
            ex.printStackTrace()
        }
        if (response.has("recommendedArr")) {
            val recommendedJson = jsonParse(response, "recommendedArr", JSONObject())
            if (recommendedJson.has("id")) {
                recommendedArr = recommendedJson
                recommendedCategory = RecommendedCategory(recommendedArr)
                // The manager receives meitNumberArr as it is, which may be null.
                McApplication.app.storeMenuManager.storeMenuRecommendedCategoryStrings =
                    recommendedCategory?.meitNumberArr?.let { it }
                McApplication.app.storeMenuManager.storeMenuRecommendedCategory = recommendedCategory
            }
        }
        // Without a recommended category the store menu is built with an empty one.
        if (storeMenuJson != null) {
            storeMenu = StoreMenu(storeMenuJson!!, selectedOrderType, recommendedCategory ?: RecommendedCategory())
        }
        themedCategories = createList(jsonParse(response, "theme_categoriesArr", JSONArray()), ThemedCategory())
    }

    // Exposes the recommended category as a regular menu item of the store menu
    private fun setRecommendedCategoryToStoreMenu(storeMenu: StoreMenu, recommendedCategory: RecommendedCategory) {
        val item = MenuItem()
        item.menuItems = recommendedCategory.itemsArr
        item.imageUrl = recommendedCategory.image
        item.id = recommendedCategory.id
        item.title = recommendedCategory.title
        item.subtitle = recommendedCategory.subtitle
        item.sortOrder = recommendedCategory.sort.toInt()
        // The store menu receives both the menu-item form and the category object itself.
        storeMenu.storeRecommendedAsMenuItem = item
        storeMenu.storeRecommended = this.recommendedCategory!!
    }
}
