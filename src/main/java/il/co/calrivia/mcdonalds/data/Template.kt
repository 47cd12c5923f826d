/*
 * Builds a screen layout template from JSON: a list of positioned items, with a main image item
 * put first when the JSON lacks one, plus an id-keyed map for lookup. Parsing stores raw sizes,
 * and setTempleSize then rescales the template and every item in place to the screen width. The
 * copy constructor copies each item, so a copy can be scaled without changing its source.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.LoggingHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

class Template : Serializable {
    var id: String? = null
    var templateRatio: Float = 0.toFloat()
    var templateScale: Float = 0.toFloat()
    var rawWidth: Float = 0.toFloat()
    var rawHeight: Float = 0.toFloat()
    var width: Int = 0
    var height: Float = 0.toFloat()
    var buttonMarginInPrecent: Int = 0

    var templateItemsMap: MutableMap<String, TemplateItem> = LinkedHashMap()
    var templateItemsList: MutableList<TemplateItem> = ArrayList()

    /**
     * A null source gives an empty template with id "". Otherwise each item is copied with
     * TemplateItem(item), and the map is rebuilt only if the source map had entries.
     */
    constructor(another: Template?) {
        if (another == null)
            initData()
        else {
            this.id = another.id
            this.rawWidth = another.rawWidth
            this.rawHeight = another.rawHeight
            this.width = another.width
            this.height = another.height
            templateItemsMap = LinkedHashMap()
            this.buttonMarginInPrecent = another.buttonMarginInPrecent

            templateItemsList = ArrayList()
            for (item in another.templateItemsList) {
                val t = TemplateItem(item)
                this.templateItemsList.add(t)
                if (!another.templateItemsMap.isEmpty()) {
                    templateItemsMap[t.id.toString()] = t
                }
            }
        }
    }

    constructor(jsonObject: JSONObject) {
        // getString throws when "id" is missing. Sizes default to 0, the margin to 25 and items to
        // an empty array.
        this.id = jsonObject.getString("id")
        rawWidth = Parser.jsonParse(jsonObject, "width", 0F)
        rawHeight = Parser.jsonParse(jsonObject, "height", 0F)
        this.buttonMarginInPrecent = Parser.jsonParse(jsonObject, "button_margin_in_precent", 25)
        this.setTemplateItemsFromJsonArray(
            Parser.jsonParse(
                jsonObject,
                "items",
                JSONArray()
            )
        )
    }


    private fun initData() {
        id = ""
        templateItemsMap = HashMap()
        templateItemsList = ArrayList()
    }


    private fun setTemplateItemsFromJsonArray(jsonArray: JSONArray) {

        var wasItemInTemplate = false
        // Depth runs from top to bottom: item i gets z = n - i and the added main item gets n + 1.
        // For 3 items, t is 4, the items get 3, 2 and 1, and the main item gets 4.
        val t = jsonArray.length() + 1
        this.templateItemsMap = LinkedHashMap()
        this.templateItemsList = ArrayList()
        val gallery =
            TemplateItem(
                MAIN_ID,
                rawWidth,
                rawHeight,
                0f,
                0f,
                t.toFloat()
            )// main image item, put first when the template has no item with the main id

        for (i in 0 until jsonArray.length()) {
            val item = Parser.jsonParse(jsonArray, i, JSONObject())!!
            val tItem = TemplateItem((t - 1 - i).toFloat(), item)
            // Items without an id stay in the list but not in the map, and a repeated id replaces
            // the earlier map entry.
            if (tItem.hasId()) {
                if (tItem.id.equals(MAIN_ID)) {
                    wasItemInTemplate = true
                }
                templateItemsMap[tItem.id.toString()] = tItem
            }
            templateItemsList.add(tItem)
        }

        if (!wasItemInTemplate) {
            templateItemsList.add(0, gallery)
            // The main item enters the map only when some parsed item had an id.
            if (!templateItemsMap.isEmpty()) {
                templateItemsMap[gallery.id.toString()] = gallery
            }
        }
    }

    /**
     * Scales in place, so calling it twice compounds the scale. Example: raw 500x750 on a 1000 px
     * screen gives ratio 1.5, scale 2 and height 1500, and a 100 px item becomes 200 px.
     */
    fun setTempleSize(screenWidth: Int) {
        templateRatio = calculateTemplateRatio()
        templateScale = calculateTemplateScale(screenWidth)


        LoggingHelper.d("screen width = $screenWidth")
        LoggingHelper.d("Template ratio = $templateRatio")
        LoggingHelper.d("Template scale = $templateScale")

        this.width = screenWidth
        this.height = screenWidth * templateRatio

        LoggingHelper.d("Template width = $screenWidth")
        LoggingHelper.d("Template height = $height")


        for (item in templateItemsList) {
            item.width = (item.width * templateScale).toInt()
            item.height = (item.height * templateScale).toInt()

            item.xValue = item.xValue * templateScale
            item.yValue = item.yValue * templateScale
        }
    }


    /**
     * With rawWidth 0, the JSON default, these float divisions give Infinity or NaN instead of
     * throwing.
     */
    private fun calculateTemplateScale(screenWidth: Int): Float {
        return screenWidth / rawWidth
    }

    private fun calculateTemplateRatio(): Float {
        return rawHeight / rawWidth
    }


    companion object {
        const val MAIN_ID = "1"
        const val INT_MAIN_ID = 1
    }

}
