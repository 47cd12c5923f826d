/*
 * Turns a server reply to an add-item request into the state of one item being configured: its
 * menu item, size options, meal bundles, condiments, labels, duplicate limits and the cart the
 * reply carries. The state can come from parseData with a Bundle of extras, from the constructor
 * that takes the JSON directly, or as a copy of another response. The JSON layout depends on
 * whether the reply is a McMoney reply, in which case the item data sits one "itemArr" level
 * deeper. Each build path also closes any pending compensation flow held by
 * McApplication.app.storeMenuManager. The price methods then combine the item price, the selected
 * size, grill extras, condiment extras and bundle selections.
 */
package il.co.calrivia.mcdonalds.server_responses

import android.os.Bundle

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.Condiment
import il.co.calrivia.mcdonalds.data.GrillItem
import il.co.calrivia.mcdonalds.data.Label
import il.co.calrivia.mcdonalds.data.MealBundle
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.data.SizeOption
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONArray
import org.json.JSONObject

class AddItemResponse : BaseServerRequestResponse {
    /**
     * Empty override; the JSON is read by the two-argument parseData below instead.
     */
    override fun parseData(data: JSONObject) {
        // do nothing.
    }

    /**
     * Template id values for comparison against templateId, which is read from the "Template"
     * field.
     */
    val TEMPLATE_ID_JUST_DRINK = "5"

    val TEMPLATE_ID_JUST_SAUCE = "6"
    val TEMPLATE_ID_JUST_DRINK_AND_SAUCE = "7"

    val serialVersionUID = 4870421292026798987L

    var favoriteId: String? = null
    var itemKey = ""
    var addedMenuItem: MenuItem? = null
    var isShowNutritionTable: Boolean = false
    var sizeOptions: List<SizeOption> = ArrayList()
    var selectedSizeOptionKey = -1
    var bundles: ArrayList<MealBundle>? = null
    var condiments: ArrayList<Condiment>? = null
    var meitDisplay: Int = 0
    var templateId: String? = null
    var templateBase64: String? = null
    var cart: Cart? = null
    var mainMeitAppName: String? = null
    var isUpdateMode = false
    var compensationItemKey: String = ""
    var maxDuplicateAmount: Int = 0
    var minDuplicateAmount: Int = 0
    var isMcMoneyResponse = false
    var priceMcmoney: String? = null
    var isMcMoneyItem: Boolean = false
    /**
     * Bit mask read from "label"; labelsManager turns it into itemLabels.
     */
    var label: Int = 0
    var itemLabels: List<Label>? = null

    /**
     * Keys into the extras Bundle that parseData reads.
     */
    val KEY_MENU_ITEM = "menu_item"
    val KEY_IS_FROM_CHOOSE_SIZE = "is_from_choose_size"
    val KEY_IS_MCMONEY_RESPONSE = "is_mcmoney_response"

    constructor() {}

    /**
     * A McMoney reply nests the item one level deeper, so the item key is read from the outer
     * "itemArr" while the fields come from "itemArr" inside it. The extras are read first because
     * isMcMoneyResponse chooses that layout and addedMenuItem must exist before its fields are
     * filled.
     */
    override fun parseData(responseJsonObject: JSONObject?, extras: Bundle?) {
        super.parseData(responseJsonObject, extras)
        if (extras != null) {
            isMcMoneyResponse =
                    extras.getBoolean(KEY_IS_MCMONEY_RESPONSE, false)
            val serializable = extras.getSerializable(KEY_MENU_ITEM)
            val menuItem: MenuItem? = (if (serializable is MenuItem) serializable else null)
            // The fields below are written to this new MenuItem, not to the instance stored in the
            // extras.
            addedMenuItem = if (menuItem != null) MenuItem(menuItem) else null
        }

        val response =
                Parser.jsonParse(responseJsonObject, "response", responseJsonObject)
        val itemArr = Parser.jsonParse(response, "itemArr", JSONObject())

        // With a null reply the item key is not read and keeps its current value.
        if (responseJsonObject != null) {
            setItemKey((if (isMcMoneyResponse) itemArr else response)!!, responseJsonObject)
        }
        val itemJo =
                if (isMcMoneyResponse) Parser.jsonParse(itemArr, "itemArr", JSONObject()) else itemArr

        isShowNutritionTable =
                Parser.jsonParse(itemJo, "show_nutrition_table", false)
        meitDisplay = Parser.jsonParse(itemJo, "MEIT_Display", -1)
        bundles = getBundlesFromResponse(itemJo)
        condiments = getCondimentsFromResponse(itemJo)
        templateId = Parser.jsonParse(itemJo, "Template", "")
        this.label = Parser.jsonParse(itemJo, "label", 0)
        itemLabels = McApplication.app.labelsManager.getItemLabelsByBitwise(label)
        // When the extras carry no menu item, only the response-level fields are filled and the
        // item fields are skipped.
        if (addedMenuItem != null) {
            addedMenuItem!!.imageUrl =
                    Parser.jsonParse(itemJo, "image", "")
            // If is from change item size - do not display grill options.
            if (extras != null && !extras.getBoolean(KEY_IS_FROM_CHOOSE_SIZE, false)) {
                addedMenuItem!!.grillOptions =
                        addedMenuItem!!.parseGrillOptions(Parser.jsonParse(itemJo, "grill_optionsArr", JSONObject()))
                addedMenuItem!!.updateGrillSelections(Parser.jsonParse(itemJo, "grill", JSONObject()))
            }

            addedMenuItem!!.price =
                    Parser.jsonParse(itemJo, "Price_In", 0.0)
            addedMenuItem!!.title = Parser.jsonParse(itemJo, "MEIT_Name", "")
            addedMenuItem!!.subtitle = Parser.jsonParse(itemJo, "sub_title", "")
            addedMenuItem!!.label = this.label
            addedMenuItem!!.itemLabels = itemLabels as List<Label>
        }
        mainMeitAppName =
                Parser.jsonParse(itemJo, "MainMEIT_APPName", "")
        sizeOptions = getSizeOptionsFromResponse(itemJo)
        // This path is given 9 as the maximum fallback, while the JSON constructor is given 1.
        maxDuplicateAmount =
                Parser.jsonParse(response, "max_of_duplicate", 9)
        minDuplicateAmount =
                Parser.jsonParse(response, "min_of_duplicate", 1)
        priceMcmoney = Parser.jsonParse(itemJo, "Price_McMoney", "0.0")
        isMcMoneyItem =
                Parser.jsonParse(itemJo, "is_mcmoney_item", false)
        // Reads through the getter and writes back through the setter, so a zero-price fallback
        // becomes the stored key. Example: key -1 with sorted options (sizeKey 2, price 0.0) and
        // (sizeKey 4, price 3.5) stores 2. If no option matches, the setter gets null and the key
        // stays as it was. This must run after sizeOptions is assigned.
        selectedSizeOption = selectedSizeOption

        // Here the cart is built from the whole "response" object; the JSON constructor uses the
        // "cartArr" child instead.
        val cartResponse = Cart().createResponse(response)
        cart = cartResponse as Cart

        // Check if in middle of compensation item flow.
        if (McApplication.app.storeMenuManager.isInCompensationFlow) {
            // Get the compensation relation map.
            val relatedMcMoneyMap = McApplication.app.orderManager.currentOrder.compensationRelatedItemMap
            // Add to related map.
            relatedMcMoneyMap?.put(
                    McApplication.app.storeMenuManager.compensationKey, itemKey)
        }

        // Release compensation key.
        McApplication.app.storeMenuManager.compensationKey = ""

        // Release compensation flow flag.
        McApplication.app.storeMenuManager.isInCompensationFlow = false
    }

    /**
     * For McMoney replies the given object is itself the response rather than its "response"
     * child. The caller's menu item is copied first, and every later write goes to that copy.
     */
    constructor(
            responseJsonObject: JSONObject?,
            addedMenuItem: MenuItem,
            isFromChooseSizeResponse: Boolean,
            isMcMoneyResponse: Boolean
    ) {
        this.addedMenuItem = MenuItem(addedMenuItem)
        val response =
                if (isMcMoneyResponse) responseJsonObject else Parser.jsonParse(
                        responseJsonObject,
                        "response",
                        responseJsonObject
                )
        var itemArr = Parser.jsonParse(response, "itemArr", JSONObject())

        if (responseJsonObject != null) {
            setItemKey(
                    (if (isMcMoneyResponse) itemArr else response)!!,
                    responseJsonObject
            )
        }
        if (isMcMoneyResponse) {
            itemArr = Parser.jsonParse(itemArr, "itemArr", JSONObject())
        }

        meitDisplay = Parser.jsonParse(itemArr, "MEIT_Display", -1)
        bundles = getBundlesFromResponse(itemArr)
        isShowNutritionTable = Parser.jsonParse(itemArr, "show_nutrition_table", false)
        condiments = getCondimentsFromResponse(itemArr)
        templateId = Parser.jsonParse(itemArr, "Template", "")
        this.addedMenuItem!!.imageUrl = Parser.jsonParse(itemArr, "image", "")
        // If is from change item size - do not display grill options.
        if (!isFromChooseSizeResponse) {
            this.addedMenuItem!!.grillOptions =
                    addedMenuItem.parseGrillOptions(Parser.jsonParse(itemArr, "grill_optionsArr", JSONObject()))
            this.addedMenuItem!!.updateGrillSelections(Parser.jsonParse(itemArr, "grill", JSONObject()))
        }
        this.addedMenuItem!!.price = Parser.jsonParse(itemArr, "Price_In", 0.0)
        this.addedMenuItem!!.title = Parser.jsonParse(itemArr, "MEIT_Name", "")
        this.addedMenuItem!!.subtitle = Parser.jsonParse(itemArr, "sub_title", "")

        // The cart is read from "cartArr" on the top-level object, whatever the reply type.
        val cartResponse = Cart().createResponse(
            Parser.jsonParse(responseJsonObject, "cartArr", JSONObject())
        )
        cart = cartResponse as Cart
        mainMeitAppName = Parser.jsonParse(itemArr, "MainMEIT_APPName", "")
        sizeOptions = getSizeOptionsFromResponse(itemArr)
        maxDuplicateAmount = Parser.jsonParse(response, "max_of_duplicate", 1)
        minDuplicateAmount = Parser.jsonParse(response, "min_of_duplicate", 1)
        this.isMcMoneyResponse = isMcMoneyResponse
        priceMcmoney =
                Parser.jsonParse(itemArr, "Price_McMoney", "0.0")
        isMcMoneyItem =
                Parser.jsonParse(itemArr, "is_mcmoney_item", false)
        this.label = Parser.jsonParse(itemArr, "label", 0)
        itemLabels = McApplication.app.labelsManager.getItemLabelsByBitwise(label)
        // The labels are set on the copy held in this.addedMenuItem, not on the caller's item.
        this.addedMenuItem!!.label = this.label
        this.addedMenuItem!!.itemLabels = itemLabels!!

        // Check if in middle of compensation item flow.
        if (McApplication.app.storeMenuManager.isInCompensationFlow) {
            // Get the compensation relation map.
            val relatedMcMoneyMap = McApplication.app.orderManager.currentOrder.compensationRelatedItemMap
            // Add to related map.
            relatedMcMoneyMap?.put(
                    McApplication.app.storeMenuManager.compensationKey, itemKey)
        }

        // Release compensation key.
        McApplication.app.storeMenuManager.compensationKey = ""

        // Release compensation flow flag.
        McApplication.app.storeMenuManager.isInCompensationFlow = false
    }

    /**
     * Bundles and condiments are rebuilt one by one through their copy constructors, and the menu
     * item is rebuilt as well. The cart and the itemLabels list are assigned, so both objects
     * share them. Building a copy also closes any pending compensation flow, just like parsing
     * does.
     */
    constructor(addItemResponse: AddItemResponse) {
        addedMenuItem =
                (if (addItemResponse.addedMenuItem != null) MenuItem(addItemResponse.addedMenuItem!!) else null)
        itemKey = addItemResponse.itemKey
        isShowNutritionTable = addItemResponse.isShowNutritionTable
        meitDisplay = addItemResponse.meitDisplay
        templateId = addItemResponse.templateId
        addedMenuItem?.imageUrl = addItemResponse.addedMenuItem?.imageUrl.toString()
        addedMenuItem?.price = addItemResponse.addedMenuItem?.price ?: 0.0
        addedMenuItem?.title = addItemResponse.addedMenuItem?.title.toString()
        addedMenuItem?.subtitle = addItemResponse.addedMenuItem?.subtitle.toString()
        cart = addItemResponse.cart
        mainMeitAppName = addItemResponse.mainMeitAppName
        sizeOptions = ArrayList(addItemResponse.sizeOptions)
        isUpdateMode = addItemResponse.isUpdateMode
        compensationItemKey = addItemResponse.compensationItemKey
        // The selection is carried over only when the source has two or more sizes. Otherwise the
        // key stays -1 and the getter falls back to a zero-price option.
        if (addItemResponse.hasSizeOptions()) {
            selectedSizeOption = addItemResponse.selectedSizeOption
        }

        // Both lists must be non-null on the source.
        copyBundles(addItemResponse.bundles!!)
        copyCondiments(addItemResponse.condiments!!)
        maxDuplicateAmount = addItemResponse.maxDuplicateAmount
        minDuplicateAmount = addItemResponse.minDuplicateAmount
        isMcMoneyResponse = addItemResponse.isMcMoneyItem
        priceMcmoney = addItemResponse.priceMcmoney
        isMcMoneyItem = addItemResponse.isMcMoneyItem
        label = addItemResponse.label
        itemLabels = addItemResponse.itemLabels
        addedMenuItem!!.label = label
        addedMenuItem!!.itemLabels = itemLabels!!
        // Check if in middle of compensation item flow.
        if (McApplication.app.storeMenuManager.isInCompensationFlow) {
            // Get the compensation relation map.
            val relatedMcMoneyMap = McApplication.app.orderManager.currentOrder.compensationRelatedItemMap
            // Add to related map.
            relatedMcMoneyMap?.put(
                    McApplication.app.storeMenuManager.compensationKey, itemKey)
        }

        // Release compensation key.
        McApplication.app.storeMenuManager.compensationKey = ""

        // Release compensation flow flag.
        McApplication.app.storeMenuManager.isInCompensationFlow = false
    }

    /**
     * Replaces bundles with a new list so that edits to the copy leave the source's MealBundle
     * objects untouched.
     */
    private fun copyBundles(sourceBundles: List<MealBundle>) {
        bundles =
                ArrayList()
        for (bundle in sourceBundles) {
            bundles!!.add(MealBundle(bundle))
        }
    }

    /**
     * Replaces condiments with a new list of per-element Condiment copies.
     */
    private fun copyCondiments(sourceCondiments: List<Condiment>) {
        condiments =
                ArrayList()
        for (condiment in sourceCondiments) {
            condiments!!.add(Condiment(condiment))
        }
    }

    /**
     * Priority order: "item_key" in dataJson wins, then "new_item_key" in dataJson, then
     * "new_item_key" in the outer response. Example: dataJson {"new_item_key":"A"} with no
     * "item_key" gives "A"; if dataJson also has "item_key":"B", the result is "B".
     */
    private fun setItemKey(
            dataJson: JSONObject,
            response: JSONObject
    ) {
        var newItemKey = Parser.jsonParse(dataJson, "new_item_key", "")
        if (newItemKey.isEmpty()) {
            newItemKey =
                    Parser.jsonParse(response, "new_item_key", "")
        }
        newItemKey = Parser.jsonParse(dataJson, "item_key", newItemKey)

        itemKey = newItemKey
    }

    /**
     * "bundle" is read as a JSON object keyed by "0", "1", ... rather than as an array, and each
     * entry's position is passed to MealBundle. A missing key yields an empty object, so the list
     * comes back empty.
     */
    private fun getBundlesFromResponse(responseJsonObject: JSONObject): ArrayList<MealBundle> {
        val bundles =
                ArrayList<MealBundle>()
        val bundlesJsonArr = Parser.jsonParse(responseJsonObject, "bundle", JSONObject())
        val length = bundlesJsonArr.length()
        for (i in 0 until length) {
            val bundleJson = Parser.jsonParse(bundlesJsonArr, i.toString(), JSONObject())
            val bundle = MealBundle(i, bundleJson)
            bundles.add(bundle)
        }
        return bundles
    }

    /**
     * getJSONObject throws on an element that is not an object. The catch then stops the loop, so
     * the list keeps only the condiments before the bad element. Example: [obj, 5, obj] yields a
     * single condiment.
     */
    private fun getCondimentsFromResponse(responseJsonObject: JSONObject): ArrayList<Condiment> {
        val condiments =
                ArrayList<Condiment>()
        try {
            val condsJsonArr = Parser.jsonParse(responseJsonObject, "condiment", JSONArray())
            val length = condsJsonArr.length()
            for (i in 0 until length) {
                val condJson = condsJsonArr.getJSONObject(i)
                val condiment = Condiment(i, condJson)
                condiments.add(condiment)
            }
        } catch (e: Exception) {
        } // Malformed condiment data keeps what was parsed so far.

        return condiments
    }

    /**
     * The list is sorted by SizeOption's natural ordering, so "first" in the selectedSizeOption
     * fallback means first in sorted order.
     */
    private fun getSizeOptionsFromResponse(itemJsonObject: JSONObject): List<SizeOption> {
        val sizeOptions =
                ArrayList<SizeOption>()
        val sizeOptionsArray = Parser.jsonParse(itemJsonObject, "size_options", JSONArray())
        val length = sizeOptionsArray.length()
        for (i in 0 until length) {
            val sizeOptionJson = Parser.jsonParse(sizeOptionsArray, i, JSONObject())
            val sizeOption = SizeOption(sizeOptionJson)
            sizeOptions.add(sizeOption)
        }
        sizeOptions.sort()
        return sizeOptions
    }

    /**
     * A single size option counts as no choice, so this returns true only for two or more.
     */
    fun hasSizeOptions(): Boolean {
        return if (sizeOptions != null) {
            sizeOptions!!.size > 1
        } else {
            false
        }
    }

    /**
     * Marks the grill choices on the main item and on every bundle as the new baseline. bundles
     * must be non-null here.
     */
    fun setGrillItemsCurrentAsOriginal() {
        if (addedMenuItem != null) {
            addedMenuItem!!.setGrillItemsCurrentAsOriginal()
        }
        for (bundle in bundles!!) {
            bundle.setGrillItemsCurrentAsOriginal()
        }
    }

    /**
     * Set only through the copy constructor or by direct assignment, since neither parse path
     * writes it.
     */
    fun hasCompensation(): Boolean {
        return compensationItemKey.length > 0
    }

    /**
     * The stored key is matched against each option's sizeKey. When no option matches, this falls
     * back to the first option priced 0.0, or null if there is none.
     */
    var selectedSizeOption: SizeOption?
        get() {
            // An exact key match is checked before any fallback. A stored key that matches no
            // option, including the initial -1, drops to the zero-price search.
            val keyedOption = sizeOptions.find { it.sizeKey == selectedSizeOptionKey }
            return if (keyedOption != null) {
                keyedOption
            } else {
                var result: SizeOption? = null
                for (sizeOption in sizeOptions) {
                    if (sizeOption.price == 0.0) {
                        result = sizeOption
                        break
                    }
                }
                result
            }
        }
        set(sizeOption) {
            // A null assignment is ignored, so the selection cannot be cleared through this
            // setter.
            if (sizeOption != null) {
                selectedSizeOptionKey = sizeOption.sizeKey
            }
        }

    /**
     * Replaces the options and stores the key of the chosen size. An unknown chosen key maps to
     * index 0, which selects the first option; an empty list gives -1. Example: options with keys
     * [1, 3] and chosen key 7 store 1.
     */
    fun updateFromAdditionalItemResponse(response: AddAdditionalItemResponse) {
        sizeOptions = ArrayList(response.sizeOptions)
        selectedSizeOptionKey = sizeOptions.getOrNull(getSelectedIndexByChosenKey(response.chosenSizeKey))?.sizeKey ?: -1
    }

    /**
     * Returns 0, not -1, when nothing matches, so the caller falls back to the first option.
     */
    private fun getSelectedIndexByChosenKey(chosenKey: Int): Int {
        sizeOptions.forEachIndexed { index: Int, sizeOption: SizeOption ->
            if (sizeOption.sizeKey == chosenKey) return index
        }
        return 0
    }

    /** Calculate active product price. */
    fun calculateTotalPrice(): Double {
        val meitPrice: Double = addedMenuItem?.price ?: 0.0
        // Unlike the selectedSizeOption getter, this matches only the exact stored key. A -1 key
        // adds nothing even when a zero-price option exists.
        val sizeOptionPrice: Double = sizeOptions.find { selectedSizeOptionKey == it.sizeKey }?.price ?: 0.0
        val addPrice:  Double = calculateAdditionalPrice()

        return meitPrice + sizeOptionPrice + addPrice
    }

    /**
     * Sums three parts. For grills, each grill's current value is matched as a string against its
     * option codes and that option's extraPrice is taken. For condiments, see below. For bundles,
     * each selected option's own total is added.
     */
    fun calculateAdditionalPrice(): Double {
        val grillExtraPrice: Double = addedMenuItem?.grillOptions?.map { grillOption: GrillItem ->
            grillOption.itemOptions.find {
                it.optionCode == grillOption.currentValue.toString()
            }?.extraPrice ?: 0.0
        }?.sum() ?: 0.0
        // The selected size key is used as a position in each condiment's options, and condiments
        // whose list is too short are skipped. Example: key 1 with three options adds
        // options[1].extraMoney; key 3 with three options adds nothing.
        val condimentExtraPrice: Double = condiments?.filter {
            selectedSizeOptionKey != -1 && it.options.isNotEmpty() && selectedSizeOptionKey < it.options.size
        }?.map {
            it.options[selectedSizeOptionKey].extraMoney
        }?.sum() ?: 0.0
        // A bundle with no selected option adds 0.0.
        val bundleExtraPrice: Double = bundles?.map { it.selectedOption?.calculateTotalPrice() ?: 0.0 }?.sum() ?: 0.0

        return grillExtraPrice + condimentExtraPrice + bundleExtraPrice
    }

}
