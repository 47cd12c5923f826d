/*
 * Turns one menu item's JSON into its name, a flag for whether it counts in the nutrition table, a
 * sort order and two lists of IngridientsInfo entries, one allergenic and one nutritional. While
 * each list is parsed, entries keyed Weight, Fat or SatutatedFAt also set the matching float
 * field. Lookups by key search only the nutritional list, and items are ordered by sort_order.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.utils.NumberUtils
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class NutritionItem(jsonObject: JSONObject) : Serializable, Comparable<NutritionItem?> {

    var allergenicInfos = ArrayList<IngridientsInfo>()
    var title: String = ""
    var weight: Float = 0.toFloat()
        private set
    var fat: Float = 0.toFloat()
        private set
    var saturaredFat: Float = 0.toFloat()
        private set
    var nutritionInfos = ArrayList<IngridientsInfo>()
    val isCalculateInNutritionTable: Boolean
    var sortOrder: Int = 0

    /**
     * getString, getInt, getJSONObject and getJSONArray throw JSONException when a key is missing
     * or has the wrong type, so every key read here is required.
     */
    init {
        title = jsonObject.getString("MEIT_Name")
        isCalculateInNutritionTable = jsonObject.getInt("calc_in_nutriation_table") == 1
        val allergenticArr = jsonObject.getJSONObject("infoArr").getJSONArray("allergenic")
        allergenicInfos = getNutritionInfoFromJson(allergenticArr)
        val nutritiona = jsonObject.getJSONObject("infoArr").getJSONArray("nutritiona")
        // Nutritional entries are parsed after allergenic ones, so if both lists carry, say,
        // Weight, the nutritional value is the one kept.
        nutritionInfos = getNutritionInfoFromJson(nutritiona)
        sortOrder = jsonObject.getInt("sort_order")
    }

    // Parses the entries and also stores the weight, fat and saturated fat values found among them.
    @Throws(Exception::class)
    private fun getNutritionInfoFromJson(jArr: JSONArray): ArrayList<IngridientsInfo> {
        val nutritTemp = ArrayList<IngridientsInfo>()
        var i = 0
        val len = jArr.length()
        while (i < len) {
            val jObj = jArr.getJSONObject(i)
            run {
                val info = IngridientsInfo(jObj)
                nutritTemp.add(info)
                val key = info.key
                if (key == WEIGHT) {
                    weight = NumberUtils.getFloatFromString(info.value)
                } else if (key == FAT) {
                    fat = NumberUtils.getFloatFromString(info.value)
                } else if (key == SATUTATED_FAT) {
                    saturaredFat = NumberUtils.getFloatFromString(info.value)
                }
            }
            i++
        }
        return nutritTemp
    }

    fun getIngridientsInfo(key: String?): IngridientsInfo? {
        var info: IngridientsInfo
        for (ingridientsInfo in nutritionInfos) {
            info = ingridientsInfo
            if (info.key == key) {
                return info
            }
        }
        return null
    }

    /**
     * Unlike getIngridientsInfo, this returns an empty string rather than null when no entry has
     * the key.
     */
    fun getIngridientsInfoUnit(key: String?): String? {
        var info: IngridientsInfo
        for (ingridientsInfo in nutritionInfos) {
            info = ingridientsInfo
            if (info.key == key) {
                return info.units
            }
        }
        return ""
    }

    override fun compareTo(other: NutritionItem?): Int {
        // A null other compares as if its sort order were 0. For example, sortOrder 3 against 5
        // gives -2, which places this item first.
        return if (other != null) sortOrder - other.sortOrder else sortOrder
    }

    companion object {

        private const val serialVersionUID = 2479605958026029917L

        const val CALORY = "calory"
        const val WEIGHT = "Weight"
        const val FAT = "Fat"
        const val FAT_PERCENT = "fatPercent"
        const val SATUTATED_FAT = "SatutatedFAt"
        const val SATUTATED_FAT_PERCENT = "saturatedFatPercent"
    }
}
