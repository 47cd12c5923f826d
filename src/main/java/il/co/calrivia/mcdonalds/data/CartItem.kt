/*
 * Parses one cart line from JSON in the init block, including nested extra items read recursively
 * from itemsArr, and exposes it through ISubItem for display. Most of the permission checks test
 * single bits of meitDisplay against the MeitDisplay flags, and compareTo orders items by the
 * numeric value of sortOrder so Cart can sort its list.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.interfaces.ISubItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.CollectionUtils
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.ViewUtils
import org.json.JSONObject
import java.io.Serializable

class CartItem(jsonObj: JSONObject) : Comparable<CartItem?>, Serializable, ISubItem {
    override var title = ""
    var subTitle=""
    var imageUrl: String=""
    var extraPrice: String=""
    var type: String=""
    var extraItems: ArrayList<CartItem>?
    var price: String
    var calories: String=""
    var itemKey: String=""
    var sortOrder: String
    var meitDisplay: Int
    var itemTotalPrice: String
    var shouldShowFavorite = false
    var isMcmoneyItem = false
    var priceMcmoney: String

    var meitNumber: String


    init {
        title = Parser.jsonParse(jsonObj, "MEIT_Name", "")
        subTitle = Parser.jsonParse(jsonObj, "extra_title", "")
        imageUrl = Parser.jsonParse(jsonObj, "image", "")
        // extraPrice and itemTotalPrice both come from item_total_price, so they always hold the
        // same text.
        extraPrice = Parser.jsonParse(jsonObj, "item_total_price", "")
        type = Parser.jsonParse(jsonObj, "type", "")

        // Each nested entry becomes a CartItem whose own init parses its itemsArr in turn, so
        // extras can nest to any depth.
        val jsonArray = Parser.jsonParse(jsonObj, "itemsArr", JSONObject())
        extraItems = getItemsFromJson(jsonArray)
        price = Parser.jsonParse(jsonObj, "price", "")
        calories = Parser.jsonParse(jsonObj, "calories", "")
        itemKey = Parser.jsonParse(jsonObj, "item_key", "")
        sortOrder = Parser.jsonParse(jsonObj, "sort_order", "")
        // If the -1 default is used, every bit is set, so each flag test below reads as set:
        // isEditableItem and isDuplicateableItem are false and isDiscountItem is true.
        meitDisplay = Parser.jsonParse(jsonObj, "MEIT_Display", -1)
        itemTotalPrice = Parser.jsonParse(jsonObj, "item_total_price", "")
        shouldShowFavorite = Parser.jsonParse(jsonObj, "show_favorite", false)
        isMcmoneyItem = Parser.jsonParse(jsonObj, "is_mcmoney_item", false)
        priceMcmoney =
            "" + NumberUtils.getNumberWithoutZeroAfterDecimalPoint(Parser.jsonParse(jsonObj, "price_mcmoney", 0.0))
        meitNumber = Parser.jsonParse(jsonObj, "MEIT_Number", "")
    }


    /**
     * Values are powers of two used as bit flags, so one meitDisplay can combine several, e.g. 48
     * = 16 + 32.
     */
    enum class MeitDisplay(val value: Int) {
        ALWAYS(0),
        DONT_DISPLAY_IN_MENU(1),
        DONT_DISPLAY_IN_SUPPLEMENTARY_PRODUCTS_SELECTION(2),
        DONT_DISPLAY_IN_TRAY(4),
        DONT_ALLOW_DUPLICATION_IN_TRAY(8),
        DONT_ALLOW_EDIT_IN_TRAY(16),
        DONT_ALLOW_DELETE_OR_SHOW_IMAGE(32),//non editable item
        DONT_DISPLAY_NUTRITIONAL_VALUES(64),
        DONT_COUNT_IN_TRAY(128),
        DONT_ALLOW_SAVE_TO_FAVORITES(256);
    }

    /**
     * Returns a new list, so changes made by callers don't touch extraItems.
     */
    override val iSubItems: List<ISubItem> get() {
        return ArrayList(extraItems)
    }

    /**
     * Reads entries by the string keys "0" up to length() - 1, unlike Cart, which walks every key;
     * with keys "0" and "2" only, length is 2, so "1" is looked up and "2" is never read.
     */
    private fun getItemsFromJson(jsonArray: JSONObject?): ArrayList<CartItem> {
        val extraItems: ArrayList<CartItem> = ArrayList()
        val len = jsonArray?.length() ?: 0
        for (i in 0 until len) {
            val jsonObject = Parser.jsonParse(jsonArray,"$i", JSONObject())
            extraItems.add(CartItem(jsonObject))
        }
        return extraItems
    }

    /**
     * False only for a discount item that allows neither edit nor duplication; e.g. meitDisplay 48
     * sets bit 32, which makes isDiscountItem true and both other checks false, so this is false.
     */
    val isEditableOrDuplicateableOrDiscount: Boolean
        get() = !isDiscountItem || isDuplicateableItem || isEditableItem

    /**
     * An empty subTitle gives an empty string; otherwise the result is
     * ViewUtils.setGreyColorToText applied to the list from CollectionUtils.csv2list.
     */
    override val subTitleAsHTML: String get() {
        val sb = StringBuilder()
        if (subTitle.isNotEmpty()) {
            sb.append(ViewUtils.setGreyColorToText(CollectionUtils.csv2list(subTitle)))
        }
        return sb.toString()
    }


    /**
     * A null other compares as equal; otherwise both sortOrder strings must convert to non-null
     * numbers, since !! throws NullPointerException on null.
     */
    override fun compareTo(other: CartItem?): Int {
        return if (other != null) {
            NumberUtils.getIntegerFromString(sortOrder)!!.compareTo(
                NumberUtils.getNumberFromStringInteger(other.sortOrder)!!)
        } else 0
    }


    /**
     * Editable only when neither bit 16 nor bit 32 is set; e.g. 8 gives true, while 16 or 48 gives
     * false.
     */
    val isEditableItem: Boolean
        get() = (meitDisplay and MeitDisplay.DONT_ALLOW_EDIT_IN_TRAY.value) != MeitDisplay.DONT_ALLOW_EDIT_IN_TRAY.value &&
                (meitDisplay and MeitDisplay.DONT_ALLOW_DELETE_OR_SHOW_IMAGE.value) != MeitDisplay.DONT_ALLOW_DELETE_OR_SHOW_IMAGE.value


    /**
     * Duplicable only when neither bit 8 nor bit 32 is set; e.g. 16 gives true, while 8 or 40
     * gives false.
     */
    val isDuplicateableItem: Boolean
        get() = (meitDisplay and MeitDisplay.DONT_ALLOW_DUPLICATION_IN_TRAY.value) != MeitDisplay.DONT_ALLOW_DUPLICATION_IN_TRAY.value &&
                (meitDisplay and MeitDisplay.DONT_ALLOW_DELETE_OR_SHOW_IMAGE.value) != MeitDisplay.DONT_ALLOW_DELETE_OR_SHOW_IMAGE.value


    val isDiscountItem: Boolean
        get() = (meitDisplay and MeitDisplay.DONT_ALLOW_DELETE_OR_SHOW_IMAGE.value) == MeitDisplay.DONT_ALLOW_DELETE_OR_SHOW_IMAGE.value


    /**
     * Returns true exactly when bit 64 is set in meitDisplay.
     */
    fun shouldShowNutritionalValuesForItem(): Boolean {
        return (meitDisplay and MeitDisplay.DONT_DISPLAY_NUTRITIONAL_VALUES.value) == MeitDisplay.DONT_DISPLAY_NUTRITIONAL_VALUES.value
    }

    /**
     * Returns true exactly when bit 128 is set in meitDisplay.
     */
    fun shouldAddItemToCartCounter(): Boolean {
        return (meitDisplay and MeitDisplay.DONT_COUNT_IN_TRAY.value) == MeitDisplay.DONT_COUNT_IN_TRAY.value
    }

    /**
     * Returns true exactly when bit 256 is set in meitDisplay.
     */
    fun shouldShowAddToFavoritesForItem(): Boolean {
        return (meitDisplay and MeitDisplay.DONT_ALLOW_SAVE_TO_FAVORITES.value) == MeitDisplay.DONT_ALLOW_SAVE_TO_FAVORITES.value
    }

    /**
     * Delegates to subTitleAsHTML, so the text is rebuilt on each read.
     */
    override val extraTitle: String
        get() = subTitleAsHTML
}
