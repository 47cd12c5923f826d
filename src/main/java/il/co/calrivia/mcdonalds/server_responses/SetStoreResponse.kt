/*
 * Parses the store-selection response into store details, the raw menu JSON, an optional
 * recommended category, meal-card info, packing options and themed categories. When a recommended
 * category with an id is present, it is also written into the application's store menu manager. A
 * null response returns at once and leaves every lateinit property uninitialized.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.MealCardInfoDialog
import il.co.calrivia.mcdonalds.data.RecommendedCategory
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.ThemedCategory
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONArray
import org.json.JSONObject

class SetStoreResponse : BaseServerRequestResponse() {

    private var storeId: String? = null
    private var showMealCardInfoPopup: Boolean = false
    lateinit var store: Store
    lateinit var storeMenuResponse: JSONObject
    lateinit var recommendedArr: JSONObject
    var recommendedCategory: RecommendedCategory? = null
    private var mealCardInfoDialog: MealCardInfoDialog? = null
    lateinit var getPackingOptionsResponse: GetPackingOptionsResponse
    var themedCategories: List<ThemedCategory>? = null


    override fun parseData(response: JSONObject?) {
        if (response == null) {
            return
        }
        storeId = Parser.jsonParse<String>(response, "store_id", Parser.createTempString())
        showMealCardInfoPopup = Parser.jsonParse(response, "show_meal_card_info_popup", false)
        val storeObj = Parser.jsonParse(response, "storeArr", JSONObject())
        try {
            store = Store().createResponse(storeObj) as Store
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // getJSONObject throws when itemsArr is missing or not an object. The error is only
            // printed and storeMenuResponse stays uninitialized, unlike the other sections, which
            // fall back to empty defaults.
            storeMenuResponse = response.getJSONObject("itemsArr")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (response.has("recommendedArr")) {
            val recommended = Parser.jsonParse(response, "recommendedArr", JSONObject())
            // A recommendedArr without an id, such as {}, changes nothing, so the store menu
            // manager keeps whatever recommended values it already held.
            if (recommended.has("id")) {
                recommendedArr = recommended
                recommendedCategory = RecommendedCategory(recommendedArr)
                McApplication.app.storeMenuManager.storeMenuRecommendedCategoryStrings = recommendedCategory?.meitNumberArr
                McApplication.app.storeMenuManager.storeMenuRecommendedCategory = recommendedCategory
            }
        }
        // Meal-card info and packing options are built even when their keys are absent, from an
        // empty JSONObject default.
        val mealCardInfoObj = Parser.jsonParse(response, "meal_card_infoArr", JSONObject())
        mealCardInfoDialog = MealCardInfoDialog(mealCardInfoObj)
        val packingOptionsObj = Parser.jsonParse(response, "packing_optionsArr", JSONObject())
        getPackingOptionsResponse = GetPackingOptionsResponse(packingOptionsObj)
        themedCategories = Parser.createList(Parser.jsonParse(response, "theme_categoriesArr", JSONArray()), ThemedCategory())
    }


}
