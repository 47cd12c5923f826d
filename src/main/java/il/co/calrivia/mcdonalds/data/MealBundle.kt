/*
 * Models one bundle slot of a meal: the options a customer can choose from, the option currently
 * selected, and the condiment option picked for each condiment of that option. The JSON
 * constructor parses the fields, builds the options, selects the option named by
 * itemArr.MEIT_Number, records preselected sub-condiments and applies grill values. The copy
 * constructor deep-copies options and condiment selections, then reselects by index. Options must
 * exist before anything is selected, and setSelectedBundleOption empties the sub-condiment map, so
 * any selections recorded before it would be lost.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.interfaces.AdditionalItem
import il.co.calrivia.mcdonalds.interfaces.AdditionalItemOption
import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.LoggingHelper
import org.json.JSONArray
import org.json.JSONObject

class MealBundle : AdditionalItem {

    override val options: MutableList<BundleOption?> = mutableListOf()
    override var id: String? = null
    var bundleIndex: Int = -1
    override var title: String? = null
    override var templateItemId: String? = null
    override var subtitle: String? = null

    override var indexInGroup: String? = null
    var selectedOption: BundleOption? = null
    var selectedSubCondimentsOptions = LinkedHashMap<String, LinkedHashMap<String, CondimentOption?>>()   // <Key: Sub-Condiment index, <Key: Sub-Condiment index, CondimentOption object>>

    var itemKeyAtCart: String? = null
    var isInCart: String? = null
    var appGroupName: String? = null
    var bundleOptionsGroup: String? = null

    /**
     * The order of these steps matters: getPreSelectedOption and preSelectedSubCondiments both
     * return early while options is empty, and setSelectedBundleOption must run before
     * preSelectedSubCondiments because it resets selectedSubCondimentsOptions.
     */
    constructor(bundleIndex: Int, bundleAsJsonObject: JSONObject) {
        id = Parser.jsonParse(bundleAsJsonObject, "id", "")
        title = Parser.jsonParse(bundleAsJsonObject, "MEIM_AddChangeName", "")
        itemKeyAtCart = Parser.jsonParse(bundleAsJsonObject, "item_key", "")
        isInCart = Parser.jsonParse(bundleAsJsonObject, "in_cart", "")
        appGroupName = Parser.jsonParse(bundleAsJsonObject, "MECN_APPGrouping", "")
        bundleOptionsGroup = Parser.jsonParse(bundleAsJsonObject, "MECN_MEIM_ID", "")
        templateItemId = Parser.jsonParse(bundleAsJsonObject, "MECN_SortOrder", "")
        this.bundleIndex = bundleIndex
        options.addAll(getBundleOptionsFromJsonArrayObject(bundleIndex, bundleAsJsonObject))
        setSelectedBundleOption(getPreSelectedOption(bundleAsJsonObject))
        preSelectedSubCondiments(bundleAsJsonObject)
        // Grill values go to every option, not only the selected one, so switching options later
        // still shows the values from this JSON.
        if (bundleAsJsonObject.has("grill")) {
            updateGrillSelections(Parser.jsonParse(bundleAsJsonObject, "grill", JSONArray()))
        }
        subtitle = Parser.jsonParse(bundleAsJsonObject, "MEIM_Subtitle", "")
    }

    constructor(bundle: MealBundle) {
        id = bundle.id
        title = bundle.title
        itemKeyAtCart = bundle.itemKeyAtCart
        isInCart = bundle.isInCart
        appGroupName = bundle.appGroupName
        bundleOptionsGroup = bundle.bundleOptionsGroup
        bundleIndex = bundle.bundleIndex
        indexInGroup = bundle.indexInGroup
        templateItemId = bundle.templateItemId
        subtitle = bundle.subtitle
        // Options are copied before the selection so that setSelectedOption picks the new copy at
        // the same index rather than the source's object. Unlike setSelectedBundleOption,
        // setSelectedOption leaves the copied sub-condiment map in place.
        copyBundleOptions(bundle.options)
        copySelectedSubCondimentsOptions(bundle.selectedSubCondimentsOptions)
        bundle.getSelectedOptionIndex()?.let {
            setSelectedOption(it)
        }
    }

    /**
     * The selected option's image wins. Otherwise the image is looked up in silhouettes under
     * bundleOptionsGroup, giving null when neither exists.
     */
    override fun getImageUrl(silhouettes: HashMap<String, AdditionalItemSilhouette>?): String? {
        selectedOption?.let { option ->
            option.imageUrl?.let {
                return it
            }
        }

        return silhouettes?.get(bundleOptionsGroup)?.imageUrl
    }

    override fun getSelectedOptionId(): String? = selectedOption?.id

    /**
     * indexOf compares with equals, so this gives -1 when the selected object is not in options,
     * and null only when nothing is selected.
     */
    override fun getSelectedOptionIndex(): Int? = selectedOption?.let {
        options.indexOf(it)
    }

    override fun getSelectedItem(): AdditionalItemOption? = selectedOption

    /**
     * An index outside the list, such as -1, clears the selection. The sub-condiment map is not
     * touched.
     */
    override fun setSelectedOption(index: Int) {
        selectedOption = when {
            index in options.indices -> options[index]
            else -> null
        }
    }

    /**
     * Null entries stay null in the copy, so positions match the source and index-based selection
     * still lines up.
     */
    private fun copyBundleOptions(sourceBundleOptions: List<BundleOption?>?) {
        if (options.isNotEmpty()) {
            options.clear()
        }

        sourceBundleOptions?.forEach { option ->
            options.add(option?.let { BundleOption(it) })
        }
    }

    /**
     * A null source leaves the current map unchanged. Otherwise each CondimentOption is cloned,
     * and null values are kept as null under their keys.
     */
    private fun copySelectedSubCondimentsOptions(sourceSelectedSubCondimentsOptions: LinkedHashMap<String, LinkedHashMap<String, CondimentOption?>>?) {
        if (sourceSelectedSubCondimentsOptions == null)
            return

        selectedSubCondimentsOptions = LinkedHashMap()

        sourceSelectedSubCondimentsOptions.keys.forEach { key->
            val sourceList = sourceSelectedSubCondimentsOptions[key]!!
            val cloneList = LinkedHashMap<String, CondimentOption?>()

            sourceList.keys.forEach {key->
                cloneList[key] = sourceList[key]?.let { CondimentOption(it) }
            }

            selectedSubCondimentsOptions[key] = cloneList
        }
    }

    /**
     * Each entry's option_code must parse as an Int, or that entry is skipped. For example,
     * condiment_code "A" with option_code "2" sets both currentValue and originalValue to 2 on
     * every grill item coded "A" in every option.
     */
    private fun updateGrillSelections(jsonArray: JSONArray) {
        for (i in 0 until jsonArray.length()) {
            val cookingInstruction = jsonArray.optJSONObject(i) ?: continue

            val condimentCode = cookingInstruction.optString("condiment_code", "")
            val grillOptionCode =
                cookingInstruction.optString("option_code", "").toIntOrNull() ?: continue

            for (bundleOption in options) {
                bundleOption?.grillOptions?.forEach { grillItem ->
                    if (condimentCode == grillItem.condimentCode) {
                        grillItem.currentValue = grillOptionCode
                        grillItem.originalValue = grillOptionCode
                    }
                }
            }
        }
    }

    /**
     * The sub-condiment selections belong to the previous option, so they are discarded whenever
     * the option changes.
     */
    fun setSelectedBundleOption(selectedOption: BundleOption?) {
        selectedSubCondimentsOptions = LinkedHashMap()
        this.selectedOption = selectedOption
    }

    /**
     * Both "condiment" and each "optionsArr" here are JSON objects keyed "0", "1" and so on, read
     * by looping up to length(). Any exception, such as a missing item_id, stops the scan, but
     * selections already recorded are kept.
     */
    private fun preSelectedSubCondiments(bundleAsJsonObject: JSONObject) {
        if (!hasOptions())
            return

        var selectedBundleOptionId: String?
        var selectedSubCondimentId: String?
        try {
            val itemArr = Parser.jsonParse(bundleAsJsonObject, "itemArr", JSONObject())

            selectedBundleOptionId = Parser.jsonParse(itemArr, "MEIT_Number", "")

            val condiments = Parser.jsonParse(itemArr, "condiment", JSONObject())
            for (i in 0 until condiments.length()) {
                val condiment = Parser.jsonParse(condiments, i.toString(), JSONObject())

                val optionsArr = Parser.jsonParse(condiment, "optionsArr", JSONObject())

                val condimentItemArr = Parser.jsonParse(condiment, "itemArr", JSONObject())

                selectedSubCondimentId = Parser.jsonParse(condimentItemArr, "MEIT_Number", "")

                for (optionIndex in 0 until optionsArr.length()) {
                    val option = Parser.jsonParse(optionsArr, optionIndex.toString(), JSONObject())

                    val itemId = option.getString("item_id")
                    if (selectedSubCondimentId == itemId)
                        // The map key is the condiment's position, not the option's position
                        // inside "optionsArr". The option stored may be null when the selected
                        // bundle option has no condiment with that id.
                        selectSubCondimentrOption(
                            i,
                            getSelectedSubCondimentOption(
                                selectedBundleOptionId,
                                selectedSubCondimentId
                            )
                        )
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Looks in the option whose id matches, flattens the options of all its condiments, and
     * returns the first one with a matching id. Returns null if either lookup fails.
     */
    private fun getSelectedSubCondimentOption(
        selectedBundleOptionId: String?,
        selectedSubCondimentId: String?
    ): CondimentOption? =
        options.firstOrNull { bundleOption -> bundleOption?.id == selectedBundleOptionId }?.condiments?.flatMap { condiment -> condiment?.options ?: emptyList() }
            ?.firstOrNull { condimentOption ->
                condimentOption.id == selectedSubCondimentId
            }

    /**
     * Returns the first option whose non-null id equals itemArr.MEIT_Number, or null when there
     * are no options or none match.
     */
    private fun getPreSelectedOption(bundleAsJsonObject: JSONObject): BundleOption? {
        if (!hasOptions())
            return null

        val itemArr = Parser.jsonParse(bundleAsJsonObject, "itemArr", JSONObject())

        val preSelectedItem = Parser.jsonParse(itemArr, "MEIT_Number", "")

        return options.firstOrNull { option -> option?.id != null && option.id == preSelectedItem }
    }

    /**
     * Entries that are not objects, or that fail to build a BundleOption, are skipped. The result
     * can therefore be shorter than optionsArr, with later positions shifted.
     */
    private fun getBundleOptionsFromJsonArrayObject(
        bundleIndex: Int,
        bundleAsJsonObject: JSONObject
    ): List<BundleOption> {
        val list = mutableListOf<BundleOption>()

        if (bundleAsJsonObject.has("optionsArr")) {
            val optionsArr = Parser.jsonParse(bundleAsJsonObject, "optionsArr", JSONArray())

            for (i in 0 until optionsArr.length()) {
                try {
                    val obj = optionsArr.getJSONObject(i) ?: continue

                    list.add(BundleOption(bundleIndex, obj))
                } catch (e: Exception) {
                    // ignore
                }
            }
        }

        return list
    }

    /**
     * Only the exact string "1" counts as in the cart.
     */
    fun isInCart_2(): Boolean {
        return isInCart == "1"
    }

    override fun hasOptions(): Boolean {
        return options.isNotEmpty()
    }

    /**
     * Having no selected option always fails. Otherwise the result depends on the condiment check.
     */
    override fun isValid(): Boolean {
        selectedOption?.let { bundleOption ->
            return isCondimentSelectionValid(bundleOption)
        } ?: run {
            LoggingHelper.d("No option was selected for bundle at index: $bundleIndex")
            return false
        }
    }

    /**
     * An option without condiments is valid. If it has condiments, the count of selection keys
     * must equal its condiment count: with 2 condiments, keys "0" and "1" give true, while only
     * "0" gives false. A key whose stored option is null still counts.
     */
    fun isCondimentSelectionValid(selectedOption: BundleOption): Boolean {
        when {
            !selectedOption.hasCondiments() -> {
                LoggingHelper.d("Option was selected for bundle at index: $bundleIndex")
                return true
            }
            !hasSelectedSubCondimentOption() -> {
                LoggingHelper.d("No sub-condiment selected for bundle at index: $bundleIndex")
                return false
            }

            selectedSubCondimentsOptions.keys.size == selectedOption.condiments?.size -> {
                LoggingHelper.d("Sub-condiments selected correctly for bundle at index: $bundleIndex")
                return true
            }
            else -> {
                LoggingHelper.d("Not enough sub-condiments selected for bundle at index: $bundleIndex")
                return false
            }
        }
    }

    fun hasOnlyOneOption(): Boolean {
        return options.size == 1
    }

    /**
     * toList makes a new list, but its GrillItem objects are the option's own, so changing an
     * item's values changes the selected option.
     */
    fun getSelectedOptionsGrillItems(): List<GrillItem> = selectedOption?.grillOptions?.toList()
        ?: getDefaultOptionsGrillItems()

    /**
     * Builds fresh GrillItem copies with currentValue reset to defaultValue, leaving the option's
     * items untouched.
     */
    fun getDefaultOptionsGrillItems(): List<GrillItem> = selectedOption?.grillOptions?.map {
        GrillItem(it).apply {
            currentValue = it.defaultValue
        }
    } ?: emptyList()

    /**
     * Replaces the selected option's grill list with a mutable copy. Null clears it, and nothing
     * happens when no option is selected.
     */
    fun setGrillItems(grillItems: List<GrillItem>?) {
        selectedOption?.grillOptions = grillItems?.toMutableList()
    }

    fun hasSelectedSubCondimentOption(): Boolean = selectedSubCondimentsOptions.isNotEmpty()

    /**
     * The outer and inner keys are both the condiment index as a string, and a new call replaces
     * that condiment's earlier pick. For example, index 1 stores {"1": {"1": option}}.
     */
    fun selectSubCondimentrOption(
        condimentIndex: Int,
        condimentOption: CondimentOption?
    ) {
        val optionsMap = LinkedHashMap<String, CondimentOption?>()
        optionsMap[condimentIndex.toString()] = condimentOption

        selectedSubCondimentsOptions[condimentIndex.toString()] = optionsMap
    }

    /**
     * Applies to the grill items of all options, not only the selected one.
     */
    fun setGrillItemsCurrentAsOriginal() {
        options.forEach {
            it?.grillOptions?.forEach {
                it.originalValue = it.currentValue
            }
        }
    }
}
