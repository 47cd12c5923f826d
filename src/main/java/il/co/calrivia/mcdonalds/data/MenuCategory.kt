/*
 * Models a menu category built from JSON, whose construction reads the app-wide order state. The
 * selected store's open time anchors the sale-hour dates, and the current order type filters the
 * items, so McApplication.app.orderManager must be set up before any category is parsed.
 * Availability is a bitmask test against the category's channel flags. compareTo sorts by
 * sortOrder, then by id.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.NumberUtils
import java.io.Serializable
import java.util.Date
import org.json.JSONObject

open class MenuCategory : Serializable, Comparable<MenuCategory> {
    var startHour: Date? = null
    var endHour: Date? = null
    var isStartHourValid: Boolean = false
    var isEndHourValid: Boolean = false
    var startDateToShow: Date? = null
    var endDateToShow: Date? = null
     var id: String = ""
     var title: String = ""
     var subtitle: String = ""
     var imageUrl: String = ""
     var itemsArr: List<MenuItem> = ArrayList()
     var favoriteItemsArr: List<FavoriteItem> = ArrayList()
     var lastOrdersArr: List<Order> = ArrayList()

    /**
     * Each sentinel is the JSON default for its side. isDateValid treats a value equal to it, or
     * the text "null", as absent, so a real "-1" start hour also counts as absent.
     */
    private val START_HOUR_INVALID = "-1"
    private val END_HOUR_INVALID = "-2"

    var pickupChannelNA: Int = 0
    var sortOrder: Int = 0

     constructor()

     constructor(menuCategoryJsonObject: JSONObject) : this(){
        this.id = Parser.jsonParse(menuCategoryJsonObject, "id", Parser.createTempString())
        this.title = Parser.jsonParse(menuCategoryJsonObject, "title", Parser.createTempString())
        this.subtitle = Parser.jsonParse(menuCategoryJsonObject, "sub_title", Parser.createTempString())
        this.imageUrl = Parser.jsonParse(menuCategoryJsonObject, "image", Parser.createTempString())
        this.pickupChannelNA = Parser.jsonParse(menuCategoryJsonObject, "PickUpChannel_NA", 0)
        this.sortOrder = Parser.jsonParse(menuCategoryJsonObject, "sort", 0)
        setTimeSaleDates(menuCategoryJsonObject)

        val items = Parser.jsonParse(menuCategoryJsonObject, "itemsArr", JSONObject())
        // The order type is kept as a string in orderManager and is turned into an Int here for
        // the per-item filter.
        val orderType = NumberUtils.getNumberFromStringInteger(McApplication.app.orderManager.orderType)

        //keep only the items available for the selected order type
        itemsArr =  Parser.createList(items, MenuItem("")).filter { it.isAvailableForSelectedOrderType(orderType) }.toMutableList()
    }

     /**
      * The customer's channel value, when non-zero, replaces the selected type. The category is
      * unavailable only when every bit of that type is set in pickupChannelNA. For example, with
      * pickupChannelNA 5, type 4 gives 5 and 4 = 4, so it is unavailable, while type 2 gives 0, so
      * it is available. A type of 0 always gives false.
      */
     fun isCategoryAvailableForSelectedOrderType(selectedOrderType: Int): Boolean {
        val customerNA = McApplication.app.orderManager.currentOrder.customerPickupChannelNA
        val orderType = if (customerNA != 0) customerNA else selectedOrderType
        val compareChannel = this.pickupChannelNA and orderType
        return compareChannel != orderType
    }

    override fun compareTo(other: MenuCategory): Int {
        val compare = this.sortOrder - other.sortOrder
        // Ties on sortOrder fall back to plain string order of id, so "10" sorts before "9".
        return if(compare == 0) this.id.compareTo(other.id) else compare
    }



    private fun setTimeSaleDates(menuCategoryJsonObject: JSONObject) {
        val currentOrder = McApplication.app.orderManager.currentOrder
        val selectedStore = currentOrder.selectedStore
        // With no selected store, 0 is used as the open time.
        val storeOpenTimeInMs = selectedStore?.openTimeInMs ?: 0L

        val startHourStr = Parser.jsonParse(menuCategoryJsonObject, "StartHour", START_HOUR_INVALID)
        val endHourStr = Parser.jsonParse(menuCategoryJsonObject, "EndHour", END_HOUR_INVALID)
        val startDateToShowStr: String = Parser.jsonParse(menuCategoryJsonObject, "StartHourStr", START_HOUR_INVALID)
        val endDateToShowStr: String = Parser.jsonParse(menuCategoryJsonObject, "EndHourStr", END_HOUR_INVALID)

        // Only the start and end hours keep a flag. The two show dates just stay null when absent.
        this.isStartHourValid = isDateValid(startHourStr, START_HOUR_INVALID)
        this.isEndHourValid = isDateValid(endHourStr, END_HOUR_INVALID)

        val managers = TimeManager.getInstance()
        if (this.isStartHourValid) {
            startHour = managers.getDateFrom4DigitString(startHourStr, storeOpenTimeInMs)
        }

        if (this.isEndHourValid) {
            endHour = managers.getDateFrom4DigitString(endHourStr, storeOpenTimeInMs)
        }

        if (isDateValid(startDateToShowStr, START_HOUR_INVALID)) {
            startDateToShow = managers.getDateFrom4DigitString(startDateToShowStr, storeOpenTimeInMs)
        }

        if (isDateValid(endDateToShowStr, END_HOUR_INVALID)) {
            endDateToShow = managers.getDateFrom4DigitString(endDateToShowStr, storeOpenTimeInMs)
        }
    }

    private fun isDateValid(data: String, invalidKey: String): Boolean {
        return data != invalidKey && data != "null"
    }
}
