/*
 * Models one condiment choice of a menu item. Its constructors read the fields and the optionsArr
 * list from JSON, then preselect the option whose id matches itemArr's MEIT_Number, and a copy
 * constructor duplicates another condiment. The choice lives in selectedOption, which the
 * AdditionalItem methods read and set either by object or by index into options. Options carry the
 * indices their condiment held when they were parsed, so those indices are set before parsing.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.interfaces.AdditionalItem
import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class Condiment : Serializable, AdditionalItem {

    companion object {
        const val BUNDLE_GROUP_NAME = "condiment"
    }

    override var id: String? = null
    override var title: String? = null
    override var indexInGroup: String? = null
    override var subtitle: String? = null
    override var templateItemId: String? = null // aka, MEIC_Continer

    /**
     * Filled once per constructor; the index-based selection methods work on this list.
     */
    override val options: MutableList<CondimentOption> = ArrayList()
    var condimentIndex = -1
    var bundleIndex = -1 // its bundle index
    var isInCart: String? = null
    var MEIS_MEIM_ID: String? = null

    var selectedOption: CondimentOption? = null


    override fun isValid(): Boolean = this.selectedOption != null

    override fun hasOptions() = options.isNotEmpty()

    constructor()

    /**
     * id, MEIM_AddChangeName and in_cart are read with getString, which throws a JSONException
     * when a key is missing. bundleIndex stays -1, so the parsed options are not sub-condiments.
     */
    constructor(condimentIndex: Int, condimentAsJsonObject: JSONObject) {
        this.condimentIndex = condimentIndex
        id = condimentAsJsonObject.getString("id")
        title = condimentAsJsonObject.getString("MEIM_AddChangeName")
        isInCart = condimentAsJsonObject.getString("in_cart")

        val options = getCondimentOptionsFromJsonArrayObject(condimentAsJsonObject)
        if (options != null) this.options.addAll(options)

        // This runs after options are filled, because the preselected option is looked up among
        // them.
        selectOption(getPreSelectedOption(condimentAsJsonObject))

        templateItemId = Parser.jsonParse(condimentAsJsonObject, "MEIC_Continer", "")
        subtitle = Parser.jsonParse(condimentAsJsonObject, "MEIM_Subtitle", "")
    }

    /**
     * Used for condiments inside a bundle. The indices are assigned before the options are parsed,
     * so each option inherits the bundle index, and fields are read through Parser with defaults
     * rather than with getString.
     */
    constructor(bundleIndex: Int, condimentIndex: Int, condimentAsJsonObject: JSONObject) {
        this.bundleIndex = bundleIndex
        this.condimentIndex = condimentIndex
        id = Parser.jsonParse(condimentAsJsonObject, "id", "")
        title = Parser.jsonParse(condimentAsJsonObject, "MEIM_AddChangeName", "")
        isInCart = Parser.jsonParse(condimentAsJsonObject, "in_cart", "")

        val options = getCondimentOptionsFromJsonArrayObject(condimentAsJsonObject)
        if (options != null) this.options.addAll(options)

        selectOption(getPreSelectedOption(condimentAsJsonObject))

        templateItemId = Parser.jsonParse(condimentAsJsonObject, "MEIC_Continer", "")
        MEIS_MEIM_ID = Parser.jsonParse(condimentAsJsonObject, "MEIS_MEIM_ID", "")
        subtitle = Parser.jsonParse(condimentAsJsonObject, "MEIM_Subtitle", "")
    }

    constructor(condiment: Condiment?) {
        if (condiment != null) {
            condimentIndex = condiment.condimentIndex
            title = condiment.title
            id = condiment.id
            isInCart = condiment.isInCart
            copyCondimentOptions(condiment.options)
            // This points at the source's option object. CondimentOption equality compares ids, so
            // getSelectedOptionIndex still finds the matching copy in options.
            selectedOption = condiment.selectedOption
            templateItemId = condiment.templateItemId
            subtitle = condiment.subtitle
        }
    }

    private fun copyCondimentOptions(sourceCondimentOptions: List<CondimentOption>) {
        if (this.options.isNotEmpty())
            this.options.clear()

        for (option in sourceCondimentOptions) {
            this.options.add(CondimentOption(option))
        }
    }

    private fun getCondimentOptionsFromJsonArrayObject(condimentAsJsonObject: JSONObject): List<CondimentOption>? {
        // Passes a CondimentOption that holds this condiment's indices; its createResponse builds
        // each option with those same indices.
        return Parser.createList(Parser.jsonParse(condimentAsJsonObject, "optionsArr", JSONArray()),
            CondimentOption(condimentIndex, bundleIndex))
    }

    private fun getPreSelectedOption(condimentAsJsonObject: JSONObject): CondimentOption? {
        try {
            val jSelectedOption = condimentAsJsonObject.getJSONObject("itemArr")
            val preSelectedId = jSelectedOption.getString("MEIT_Number")

            (this.options.iterator()).forEach {
                if (it.id.equals(preSelectedId))
                    return it
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun selectOption(condimentOption: CondimentOption?) {
        this.selectedOption = condimentOption
    }

    override fun getImageUrl(silhouettes: HashMap<String, AdditionalItemSilhouette>?): String? {
        // The "condiment" silhouette is used only when nothing is selected or the selected
        // option's imageUrl is null.
        selectedOption?.imageUrl?.let { return it }
        return silhouettes?.get("condiment")?.imageUrl
    }

    override fun getSelectedOptionId(): String? {
        return selectedOption?.id
    }

    override fun getSelectedOptionIndex(): Int? {
        return selectedOption?.let { options.indexOf(it) }
    }

    override fun getSelectedItem(): CondimentOption? {
        return selectedOption
    }

    // an index outside the options clears the selection
    override fun setSelectedOption(index: Int) {
        // For example, with three options index 2 selects the third, while 3 or -1 clears the
        // selection.
        selectedOption = index.takeIf { it >= 0 && it <= options.lastIndex }?.let { options[it] }
    }
}
