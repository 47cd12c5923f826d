/*
 * Holds one node of a menu tree, parsed from JSON with its child items, condiment options, size
 * options, labels and sale hours. createSortResponse reads one JSON object into a new node and
 * recurses into "itemsArr" through Parser.createList. It then applies the grill selections, picks
 * the size option for the selected order type, and works out the sale-hour dates. The copy
 * constructor gives an independent tree that can be edited, and isAvailableForSelectedOrderType
 * checks a parsed item against the current order and clock. compareTo gives the sort order used
 * among sibling items.
 */
package il.co.calrivia.mcdonalds.data

import android.text.SpannableString
import il.co.calrivia.mcdonalds.adapters.MenuItemsAdapter
import il.co.calrivia.mcdonalds.adapters.MenuSearchAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.mcdonalds.utils.SpannableWrapper
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import java.io.Serializable
import java.util.Date
import org.json.JSONObject

/**
 * This is the class that used for the menu items tree.
 * */
open class MenuItem(var id: String = "") : SortResponse(),
        Serializable, MenuSearchAdapter.MenuSearchAdapterData, MenuItemsAdapter.MenuItemsAdapterData {

    /**
     * Default of size until updateOptionSizeBySelectedOrder finds a matching option.
     */
    val NO_SIZE_SELECTED = -1
    /**
     * Separator between the parts built by getFullGroup.
     */
    val SPLIT = "_"

    /**
     * Sentinel defaults returned by Parser.jsonParse when StartHour or EndHour (or their Str
     * forms) are missing; isDateValid treats them as invalid.
     */
    companion object {
        val START_HOUR_INVALID = "-1"
        val END_HOUR_INVALID = "-2"
        /**
         * Maps the comma-separated icon ids to URLs in order, trimming each id and skipping ids
         * absent from iconsMap; e.g. "a, b,c" with only a and c mapped gives two URLs.
         */
        fun getUrlIcons(iconsMap: HashMap<String, String>, icons: String): List<String> {
            val urls = ArrayList<String>()
            icons.split(",").forEach { icon -> iconsMap[icon.trim()]?.let { url -> urls.add(url) } }
            return urls
        }
    }

    /**
     * This field represent if the menu item is leaf with no children.
     * */
    var isMenuItemSingular = false

    /**
     * Represent the name of the menu item.
     * */
    var title = ""

    /**
     * Parsed from "MEIT_Name"; copied as is.
     */
    var MEITName = ""

    /**
     * Represent the image URL for the item.
     * */
    var imageUrl = ""

    /**
     * Group code for the item.
     * */
    var groupCode = ""

    /**
     * Group name.
     * */
    var groupName = ""

    /**
     * Raw "GrillsDefualt" string from the JSON, stored but not interpreted here.
     */
    var grillsDefault = ""

    /**
     * Comma string value of the icon ids.
     * */
    var icons = ""

    /**
     * Field that dictate that template to show the item in.
     * */
    var templateId = ""

    /**
     * Raw "MEIT_WithAddition" string, stored unchanged.
     */
    var MEITWithAddition = ""

    /**
     * Bitwise int for pickup options for the item.
     * */
    var pickupChannelNA = 0

    /**
     * Field for the children items of the menu item.
     * */
    var menuItems: List<MenuItem> = ArrayList<MenuItem>()

    /**
     * Number that represent the sorting level of the item.
     * */
    var sortOrder = 0

    /**
     * the price for the item.
     * */
    var price = 0.0

    /**
     * Gives the price for the item in McMoney option.
     * */
    var mcMoneyPrice = ""

    /**
     * Give the price per 100 grams.
     * */
    var pricePer100 = ""

    /**
     * Gets the type of weight is it kg or grams for example.
     * */
    var weightType = ""

    /**
     * Never set by parsing; carried over only by the copy constructor.
     */
    var purchaseCount = 0

    /**
     * Condiment options for the item.
     * */
    var grillOptions: List<GrillItem> = ArrayList<GrillItem>()

    /**
     * Info about the item to show the user.
     * */
    var subtitle = ""

    /**
     * The hour when when the selling of the item can be open.
     * */
    var startHour: Date? = null

    /**
     * The hour when the selling of the item can be closed.
     * */
    var endHour: Date? = null

    /**
     * Boolean var for if the hour to start selling the item is valid.
     * */
    var isStartHourValid = false

    /**
     * Boolean var for if the hour to stop selling the item is valid.
     * */
    var isEndHourValid = false

    /**
     * String value of start hour str from the backend.
     * */
    var startStr: String? = null

    /**
     * String value of end hour str from the backend.
     * */
    var endStr: String? = null

    /**
     * Stays -1 unless an option in optionsSize shares a bit with the selected pickup channel.
     */
    var size = NO_SIZE_SELECTED

    /**
     * Per-channel size, price and weight variants; only the first matching one is applied to this
     * item.
     */
    var optionsSize: List<OptionSize> = ArrayList<OptionSize>()

    /**
     * Date value of start hour str from the backend.
     * */
    var startDateToShow: Date? = null

    /**
     * Date value of end hour str from the backend.
     * */
    var endDateToShow: Date? = null

    /**
     * Boolean if the item is McMoney_item.
     * */
    var isMcMoneyItem = false

    /**
     * Not set by parsing; copied by the copy constructor only.
     */
    var isMcMoneyHeaderItem = false

    var MEITNumber = ""

    var isSelectedInOrder = false

    /**
     * Parsed from "G1"; together with g2 and g3 it forms the path prefix in getFullGroup, where g3
     * == 0 means a shorter path.
     */
    var g1 = 0

    var g2 = 0

    var g3 = 0

    var label = 0

    /**
     * Filled from the label bitmask only when label is non-zero, sorted by orderNum.
     */
    var itemLabels: List<Label> = listOf<Label>()

    /**
     * Excluded from Java serialization and not copied by the copy constructor, so each instance
     * starts with its own empty wrapper.
     */
    @Transient
    val spannableTitle = SpannableWrapper(SpannableString(""))

    /**
     * Copies the item, rebuilding children and grill options through their own copy constructors
     * and cloning the Date fields. optionsSize and itemLabels get new lists that hold the same
     * element objects. Changing a copy's tree or grill values leaves the source untouched.
     */
    constructor(menuItem: MenuItem) : this(menuItem.id) {
        isMenuItemSingular = menuItem.isMenuItemSingular
        title = menuItem.title
        MEITName = menuItem.MEITName
        imageUrl = menuItem.imageUrl
        groupCode = menuItem.groupCode
        groupName = menuItem.groupName
        grillsDefault = menuItem.grillsDefault
        icons = menuItem.icons
        templateId = menuItem.templateId
        MEITWithAddition = menuItem.MEITWithAddition
        pickupChannelNA = menuItem.pickupChannelNA
        menuItems = ArrayList(menuItem.menuItems.map { MenuItem(it) })
        sortOrder = menuItem.sortOrder
        price = menuItem.price
        mcMoneyPrice = menuItem.mcMoneyPrice
        pricePer100 = menuItem.pricePer100
        weightType = menuItem.weightType
        purchaseCount = menuItem.purchaseCount
        grillOptions = ArrayList(menuItem.grillOptions.map { GrillItem(it) })
        subtitle = menuItem.subtitle
        startHour = menuItem.startHour?.let { Date(it.time) }
        endHour = menuItem.endHour?.let { Date(it.time) }
        isStartHourValid = menuItem.isStartHourValid
        isEndHourValid = menuItem.isEndHourValid
        size = menuItem.size
        optionsSize = ArrayList(menuItem.optionsSize)
        startDateToShow = menuItem.startDateToShow?.let { Date(it.time) }
        endDateToShow = menuItem.endDateToShow?.let { Date(it.time) }
        isMcMoneyItem = menuItem.isMcMoneyItem
        isMcMoneyHeaderItem = menuItem.isMcMoneyHeaderItem
        MEITNumber = menuItem.MEITNumber
        isSelectedInOrder = menuItem.isSelectedInOrder
        g1 = menuItem.g1
        g2 = menuItem.g2
        g3 = menuItem.g3
        label = menuItem.label
        itemLabels = ArrayList(menuItem.itemLabels)
    }

    /**
     * This Method responsible for parsing the menu item data from json.
     * */
    override fun createSortResponse(jsonObject: JSONObject?): SortResponse {
        // Builds a fresh item instead of filling this one, so this instance acts only as a
        // prototype; the id is replaced by the group code below.
        val menuItemLeaf = MenuItem(this.id)
        menuItemLeaf.g1 = Parser.jsonParse(jsonObject, "G1", 0)
        menuItemLeaf.g2 = Parser.jsonParse(jsonObject, "G2", 0)
        menuItemLeaf.g3 = Parser.jsonParse(jsonObject, "G3", 0)

        menuItemLeaf.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        menuItemLeaf.subtitle = Parser.jsonParse(jsonObject, "sub_title", Parser.createTempString())
        menuItemLeaf.MEITNumber = Parser.jsonParse(jsonObject, "MEIT_Number", Parser.createTempString())
        menuItemLeaf.MEITName = Parser.jsonParse(jsonObject, "MEIT_Name", Parser.createTempString())
        menuItemLeaf.mcMoneyPrice = Parser.jsonParse(jsonObject, "Price_McMoney", Parser.createTempString())
        menuItemLeaf.isMcMoneyItem = Parser.jsonParse(jsonObject, "is_mcmoney_item", false)

        menuItemLeaf.pickupChannelNA = Parser.jsonParse(jsonObject, "PickUpChannel_NA", 0)
        menuItemLeaf.sortOrder = Parser.jsonParse(jsonObject, "sort", 0)

        menuItemLeaf.imageUrl = Parser.jsonParse(jsonObject, "image", Parser.createTempString())
        menuItemLeaf.groupCode = Parser.jsonParse(jsonObject, "GroupCode", Parser.createTempString())
        menuItemLeaf.id = menuItemLeaf.groupCode

        val groupName = Parser.jsonParse(jsonObject, "GroupName", Parser.createTempString())
        // Falls back to GroupName when the parsed title is empty.
        menuItemLeaf.title = if (menuItemLeaf.title.isEmpty()) { groupName } else { menuItemLeaf.title }
        menuItemLeaf.groupName = groupName

        menuItemLeaf.grillsDefault = Parser.jsonParse(jsonObject, "GrillsDefualt", Parser.createTempString())
        menuItemLeaf.icons = Parser.jsonParse(jsonObject, "Icons", Parser.createTempString())

        menuItemLeaf.templateId = Parser.jsonParse(jsonObject, "Template", Parser.createTempString())

        menuItemLeaf.MEITWithAddition = Parser.jsonParse(jsonObject, "MEIT_WithAddition", Parser.createTempString())

        menuItemLeaf.price = Parser.jsonParse(jsonObject, "price", 0.0)

        // Recursive step: each entry of "itemsArr" is parsed by a new MenuItem prototype carrying
        // this item's id.
        menuItemLeaf.menuItems = Parser.createList(Parser.jsonParse(jsonObject, "itemsArr", Parser.createTempJsonArray()), MenuItem(menuItemLeaf.id))

        if (menuItemLeaf.menuItems.isNotEmpty()) {
            // A parent whose children all share one price shows that price; e.g. children at 10.0
            // and 10.0 give the parent 10.0, while 10.0 and 12.0 keep the parent's own "price".
            if (menuItemLeaf.isChildrenMenuItemIsSamePrice()) {
                menuItemLeaf.price = menuItemLeaf.menuItems[0].price
            }
        }

        menuItemLeaf.isMenuItemSingular = menuItemLeaf.menuItems.isEmpty()

        // grillOptions must exist before updateGrillSelections runs, because that method only
        // updates options already in this list.
        menuItemLeaf.grillOptions = Parser.createList(Parser.jsonParse(jsonObject, "grill_optionsArr", Parser.createTempJsonArray()), GrillItem(menuItemLeaf.title, -1))

        menuItemLeaf.updateGrillSelections(Parser.jsonParse(jsonObject, "grill", JSONObject()))

        menuItemLeaf.optionsSize = Parser.createList(Parser.jsonParse(jsonObject, "optionsArr", Parser.createTempJsonArray()), OptionSize())
        // Can overwrite the price set above and pickupChannelNA when a size option matches the
        // current order type.
        menuItemLeaf.updateOptionSizeBySelectedOrder(McApplication.app.orderTypeManager.orderTypeSelected)
       menuItemLeaf.label = Parser.jsonParse(jsonObject, "label", 0)
        if(menuItemLeaf.label != 0)
            menuItemLeaf.initItemLabelsWithBitwise()
        // Sale hours are parsed only for a non-null object; otherwise startHour and endHour stay
        // null, which isAvailableForSelectedOrderType treats as unrestricted.
        if(jsonObject != null)
            menuItemLeaf.setTimeSaleDates(jsonObject)
        return menuItemLeaf
    }

    private fun initItemLabelsWithBitwise() {
         itemLabels = McApplication.app.labelsManager.getItemLabelsByBitwise(label).sortedBy { it.orderNum }
    }


    fun setSaleableDateAndTime(jsonObject: JSONObject) {
        val openTimeInMs = McApplication.app.orderManager.currentOrder.selectedStore?.openTimeInMs
    }

    /**
     * Takes the first option whose pickupChannel shares any bit with the argument ("and" binds
     * tighter than "!="). It copies that option's price, size, weight data and channel bits onto
     * the item; with no match the item keeps its values.
     */
    private fun updateOptionSizeBySelectedOrder(selectedPickupChannelNA: Int) {
        val optionsSize = optionsSize.firstOrNull {
            it.pickupChannel and selectedPickupChannelNA != 0
        }
        optionsSize?.let {
            price = it.price
            this.size = it.size
            pricePer100 = it.pricePer100
            weightType = it.weightType
            pickupChannelNA = it.pickupChannel
        }
    }

    /**
     * Method to parse the condiment items from json.
     * */
    fun parseGrillOptions(jsonObject: JSONObject): List<GrillItem> {
        val grillItems = ArrayList<GrillItem>()
        // Any key whose value is not a JSON object throws and is skipped silently; the result is
        // sorted by GrillItem's own ordering.
        jsonObject.keys().forEach {
            try {
                val jsonGrill = jsonObject.getJSONObject(it)
                grillItems.add(GrillItem(jsonGrill, this.title, -1))
            } catch (ex: Exception) {
            }
        }
        grillItems.sort()

        return grillItems
    }

    /**
     * Method to update the condiments options current and original value from the selected grill values.
     * */
    fun updateGrillSelections(jsonObject: JSONObject) {
        jsonObject.let { grillsObject ->
            (0 until grillsObject.length()).map { Parser.jsonParse(grillsObject, it.toString(), JSONObject()) }.map {
                obj -> Parser.jsonParse(obj, "condiment_code", "") to Parser.jsonParse(obj, "option_code", 0)
            }.forEach {
                pair -> grillOptions.filter { grillObject -> grillObject.condimentCode == pair.first }.forEach {
                grillFilter -> grillFilter.currentValue = pair.second
                grillFilter.originalValue = pair.second
            } }

        }
    }

    /**
     * Exact Double comparison against the first child; an empty list returns false.
     */
    private fun isChildrenMenuItemIsSamePrice(): Boolean {
        if (this.menuItems.isEmpty()) {
            return false
        } else {
            return menuItems.all { it.price == menuItems.first().price }
        }
    }

    /**
     * Comparator to sort menu item.
     * */
    override fun compareTo(other: SortResponse): Int {
        // Orders MenuItems by sortOrder, then id, then icons, and defers to SortResponse for other
        // types.
        return when (other) {
            is MenuItem -> compareValuesBy(this, other, { it.sortOrder }, { it.id }, { it.icons })
            else -> super.compareTo(other)
        }
    }

    fun isAvailableForSelectedOrderType(selectedOrderType: Int): Boolean {
        val currentTimeMills = McApplication.app.timeManager.currentTimeWithOffsetInMs
        val today = Date(currentTimeMills)
        var orderType = selectedOrderType
        // A non-zero customer pickup channel on the current order overrides the argument.
        if (McApplication.app.orderManager.currentOrder.customerPickupChannelNA != 0) {
            orderType = McApplication.app.orderManager.currentOrder.customerPickupChannelNA
        }
        // True only when not every bit of orderType is set in pickupChannelNA. For example,
        // pickupChannelNA 2 with orderType 1 gives 2 and 1 = 0, so true, while orderType 2 gives
        // 2, so false. An orderType of 0 always gives false.
        val isItemPickupAvailablePickup = (pickupChannelNA and orderType) != orderType
        // Both bounds are strict: the current time must be after startHour and before endHour,
        // using the offset-adjusted clock.
        val isItemStartHourValid = startHour == null || (isStartHourValid && today.after(startHour))
        val isItemEndHourValid = endHour == null || (isEndHourValid && today.before(endHour))
        return isItemPickupAvailablePickup && isItemStartHourValid && isItemEndHourValid
    }

    /**
     * Builds the full group path of the given item, joined with SPLIT.
     * */
    fun getFullGroup(menuItem: MenuItem): String {
        // Uses only the argument's fields. With g1=1, g2=5: g3=0 and code "12" gives "1_12"; g3=7
        // and code "7" gives "1_5_7"; g3=7 and code "9" gives "1_5_7_9".
        return menuItem.run {
            if(g3 == 0){
                "$g1$SPLIT$groupCode"
            }else{
                if(groupCode.toIntOrNull() == g3){
                    "$g1$SPLIT$g2$SPLIT$groupCode"
                }else{
                    "$g1$SPLIT$g2$SPLIT$g3$SPLIT$groupCode"
                }
            }
        }
    }

    private fun setTimeSaleDates(menuCategoryJsonObject: JSONObject?) {
        // With no selected store the base time is 0, which is passed to every
        // getDateFrom4DigitString call below.
        val openTimeInMs = McApplication.app.orderManager.currentOrder.selectedStore?.openTimeInMs ?: 0L

        val startHourStringFromServerOrEmpty = Parser.jsonParse(menuCategoryJsonObject, "StartHour", START_HOUR_INVALID)
        val endHourStringFromServerOrEmpty = Parser.jsonParse(menuCategoryJsonObject, "EndHour", END_HOUR_INVALID)
        startStr = Parser.jsonParse(menuCategoryJsonObject, "StartHourStr", START_HOUR_INVALID)
        endStr = Parser.jsonParse(menuCategoryJsonObject, "EndHourStr", END_HOUR_INVALID)

        isStartHourValid = isDateValid(startHourStringFromServerOrEmpty, START_HOUR_INVALID)
        isEndHourValid = isDateValid(endHourStringFromServerOrEmpty, END_HOUR_INVALID)

        val timeManager = TimeManager.getInstance()

        // Invalid hours leave the existing null dates in place rather than setting a value.
        if (isStartHourValid) {
            startHour = timeManager.getDateFrom4DigitString(startHourStringFromServerOrEmpty, openTimeInMs)
        }
        if (isEndHourValid) {
            endHour = timeManager.getDateFrom4DigitString(endHourStringFromServerOrEmpty, openTimeInMs)
        }

        if (isDateValid(startStr, START_HOUR_INVALID)) {
            // The raw string is turned into a date first, because formatTime then overwrites
            // startStr with its display form.
            startDateToShow = timeManager.getDateFrom4DigitString(startStr!!, openTimeInMs)
            startStr = timeManager.formatTime(startStr!!)
        }

        if (isDateValid(endStr, END_HOUR_INVALID)) {
            endDateToShow = timeManager.getDateFrom4DigitString(endStr!!, openTimeInMs)
            endStr = timeManager.formatTime(endStr!!)
        }
    }

    /**
     * False for null, empty, the literal "null", or the given sentinel.
     */
    private fun isDateValid(data: String?, invalidKey: String?): Boolean = !(data == invalidKey || data == "null" || data.isNullOrEmpty())

    /**
     * Both adapters see this item as their MENU_ITEM view type.
     */
    override val viewType: Int get() = MenuSearchAdapter.MenuSearchAdapterData.SearchViewAdapterDataEnum.MENU_ITEM.viewType

    override val menuViewType: Int get() = MenuItemsAdapter.MenuItemsAdapterData.MenuItemViewAdapterDataEnum.MENU_ITEM.viewType

    /**
     * After parsing, this is the opposite of isMenuItemSingular.
     */
    fun isGroupItem(): Boolean = menuItems.isNotEmpty()

    /**
     * Makes the current grill choices the new baseline that later edits are compared against.
     */
    fun setGrillItemsCurrentAsOriginal() {
        grillOptions.forEach { grillItem -> grillItem.originalValue = grillItem.currentValue }
    }
}
