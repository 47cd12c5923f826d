/*
 * Parses an item-info reply into display data: item fields from the nested "response" object,
 * nutrition items, and a separate nutrition-values list read from the top-level "nutritions"
 * object. parseData drives everything. It builds nutritionItems, then calculateTotalWeight sums
 * weights and fat over them, and setShouldTab then flags nested nutrition values. allergenicInfo
 * and getNutritionInfo are worked out from nutritionItems on each call, so they need parseData to
 * have run first.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.IngridientsInfo
import il.co.calrivia.mcdonalds.data.IngridientsInfoForDisplay
import il.co.calrivia.mcdonalds.data.NutritionItem
import il.co.calrivia.mcdonalds.data.NutritionalValueItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.LoggingHelper
import org.json.JSONObject

class GetItemInfoServerResponse : BaseServerRequestResponse() {
    lateinit var nutritionItems: ArrayList<NutritionItem>
    var status: String? = null
    var totalCalories: String? = null
    var title: String? = null
    var description: String? = null
    var remark: String? = null
    var imageUrl: String? = null
    var nutritionalValuesUrl: String? = null
    var nutritionalValueItemList: List<NutritionalValueItem>? = null

    /**
     * These totals start at zero and only calculateTotalWeight fills them. totalWeight counts
     * every item, while weightInNutritionTable counts only items flagged
     * isCalculateInNutritionTable.
     */
    var totalWeight: Float = 0.toFloat()
    var isShowNutritionTable: Boolean = false
    var totalFatPercent: Float = 0.toFloat()
    var totalSaturaredFatPercent: Float = 0.toFloat()
    var weightInNutritionTable: Float = 0.toFloat()

    /**
     * Marks every item whose key appears in any item's extra nutrients list as tabbed.
     *
     * @param nutritionalValueItemList
     */
    private fun setShouldTab(nutritionalValueItemList: List<NutritionalValueItem>) {
        // Collects every extra-nutrient key from all items, then flags items whose own key matches
        // one. For example, if item A lists "sugars" as an extra and item B has key "sugars", B
        // gets shouldTab = true.
        val interList = ArrayList<String>()
        for (i in nutritionalValueItemList.indices) {
            if (!nutritionalValueItemList[i].extraNutrientsList.isEmpty()) {
                for (j in nutritionalValueItemList[i].extraNutrientsList.indices) {
                    interList.add(nutritionalValueItemList[i].extraNutrientsList[j])
                }
            }
        }

        for (i in nutritionalValueItemList.indices) {
            for (j in interList.indices) {
                if (nutritionalValueItemList[i].key == interList[j]) {
                    nutritionalValueItemList[i].shouldTab = true
                }
            }
        }
    }

    /**
     * Adds to the current totals rather than resetting them, so the totals are correct only for
     * one call per parse. Fat is summed only over counted items.
     */
    private fun calculateTotalWeight() {
        for (i in nutritionItems) {
            if (i.isCalculateInNutritionTable) {
                weightInNutritionTable += i.weight
            }
            totalWeight += i.weight
        }
        for (i in nutritionItems) {
            if (i.isCalculateInNutritionTable) {
                totalFatPercent += i.fat
                totalSaturaredFatPercent += i.saturaredFat
            }
        }
        // For example, counted fats 10 and 5 over counted weights 100 and 150 give 15 * 100 / 250
        // = 6. With no counted items the divisor is 0f, and Float division then yields NaN or
        // Infinity instead of throwing.
        totalFatPercent = totalFatPercent * 100 / weightInNutritionTable
        totalSaturaredFatPercent = totalSaturaredFatPercent * 100 / weightInNutritionTable
    }

    val NUTRITION_INFO_KEY = "nutritionInfo"
    val NULL_STRING = "null"

    val allergenicInfo: LinkedHashMap<String, IngridientsInfo>
        get() {
            // Keys keep their first-seen order. For a repeated key, an entry with strictly higher
            // priority replaces the stored one, so priorities 1 then 3 keep 3, and equal
            // priorities keep the first.
            val allergenicInfo = LinkedHashMap<String, IngridientsInfo>()
            for (i in nutritionItems) {
                for (j in i.allergenicInfos) {
                    if (allergenicInfo.containsKey(j.key)) {
                        LoggingHelper.d(j.key + " in map")
                        LoggingHelper.d("existing priority = " + allergenicInfo[j.key]!!.priority)
                        LoggingHelper.d("optional priority = " + j.priority)
                        if (allergenicInfo[j.key]!!.priority < j.priority) {
                            allergenicInfo.put(j.key, j)
                        }
                    } else {
                        LoggingHelper.d(j.key + " not in map - adding it")
                        allergenicInfo.put(j.key, j)
                    }
                }
            }
            return allergenicInfo
        }

    /**
     * Uses only items whose isCalculateInNutritionTable equals the argument, so true and false
     * give disjoint sets. Repeated keys add their values into the first entry, so 2.5 then 1.5
     * gives 4.0.
     */
    fun getNutritionInfo(isIncludeCalculateInNutrtionTable: Boolean): LinkedHashMap<String, IngridientsInfoForDisplay> {
        val nutritionInfo = LinkedHashMap<String, IngridientsInfoForDisplay>()
        for (i in nutritionItems) {
            if (i.isCalculateInNutritionTable == isIncludeCalculateInNutrtionTable) {
                for (j in i.nutritionInfos) {
                    if (nutritionInfo.containsKey(j.key)) {
                        // A value that does not parse as a float prints a stack trace and is left
                        // out of the sum.
                        try {
                            nutritionInfo[j.key]?.addToValue(j.value.toFloat())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        LoggingHelper.d(j.key + " not in map - adding it")
                        val item = IngridientsInfoForDisplay()
                        item.key = j.key
                        item.title = j.title
                        // If the value does not parse, only this assignment is skipped, and the
                        // entry is still stored with its title and units.
                        try {
                            item.value = j.value.toFloat()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        item.units = j.units
                        item.setShowPointsAfterDot(j.isShowPointsAfterDot)
                        nutritionInfo.put(j.key, item)
                    }
                }
            }
        }
        return nutritionInfo
    }

    /**
     * Items arrive as an object keyed "0", "1", and so on, so it reads keys 0 until length(). A
     * missing index passes an empty JSONObject as the default.
     */
    private fun getNutritionItemsFromJson(jsonArray: JSONObject): ArrayList<NutritionItem> {
        val nutritionitems = ArrayList<NutritionItem>()
        val count = jsonArray.length()
        for (i in 0 until count) {
            val arrObject = Parser.jsonParse(jsonArray, "" + i, JSONObject())
            nutritionitems.add(NutritionItem(arrObject))
        }
        return nutritionitems
    }

    /**
     * Order matters here: nutritionItems must exist before calculateTotalWeight runs, and
     * nutritionalValueItemList must exist before setShouldTab runs.
     */
    override fun parseData(response: JSONObject) {
        status = Parser.jsonParse(response, "status", "0")
        val jsonObj = Parser.jsonParse(response, "response", JSONObject())
        totalCalories = Parser.jsonParse(jsonObj, "total_calories", Parser.createTempString())
        title = Parser.jsonParse(jsonObj, "item_title", "")
        description = Parser.jsonParse(jsonObj, "item_description", "")
        isShowNutritionTable = Parser.jsonParse(jsonObj, "hide_nutrition_values", true)
        nutritionalValuesUrl = Parser.jsonParse(jsonObj, "nutritional_values_url", "")
        // A literal "null" string is treated as no URL.
        if (nutritionalValuesUrl == NULL_STRING) {
            nutritionalValuesUrl = ""
        }
        // Any exception while building the items is swallowed, and nutritionItems keeps whatever
        // value it had before.
        try {
            nutritionItems = getNutritionItemsFromJson(Parser.jsonParse(jsonObj, "itemsArr", JSONObject()))
        } catch (e: Exception) {
            /* parsing failures of the items are ignored */
        }

        calculateTotalWeight()

        val obj = Parser.jsonParse(response, "nutritions", JSONObject())
        remark = Parser.jsonParse(obj, "Remark", Parser.createTempString())
        imageUrl = Parser.jsonParse(obj, "image", Parser.createTempString())
        nutritionalValueItemList = Parser.createList(Parser.jsonParse(obj, "nutritions", JSONObject()), NutritionalValueItem()) as List<NutritionalValueItem>

        setShouldTab(nutritionalValueItemList!!)
    }
}
