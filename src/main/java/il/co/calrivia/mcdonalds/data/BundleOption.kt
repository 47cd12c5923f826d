/*
 * Models one selectable option inside a bundle, built either from a JSON object or as a copy of
 * another option. The JSON constructor reads the scalar fields, then builds condiments from a
 * numbered "condiment" object and grill items from "grill_optionsArr", and both get this option's
 * bundleIndex. calculateTotalPrice adds the option's own extra money to the cost of each chosen
 * condiment and grill setting, and compareTo orders options by purchaseCount and then by
 * sortOrder.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.interfaces.AdditionalItemOption
import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

class BundleOption : AdditionalItemOption, Serializable, Comparable<BundleOption> {

    var bundleIndex = 0
    override var id: String? = null
    override var title: String? = null
    override var extraMoney = 0.0
    var groupKey: String? = null
    lateinit var condiments: MutableList<Condiment>
    var MEITWithAddition: String? = null
    var MEISAppDefault: String? = null
    var sortOrder = 0
    override var imageUrl: String? = null
    var grillOptions: MutableList<GrillItem>? = null
    /**
     * Neither read from JSON nor copied, so it starts at 0 until set elsewhere; compareTo ranks by
     * it.
     */
    var purchaseCount = 0

    /**
     * Copies every field except purchaseCount and rebuilds both lists through element copy
     * constructors; the source's grillOptions must be non-null, which the JSON constructor always
     * ensures.
     */
    constructor(bundleOption: BundleOption) {
        bundleIndex = bundleOption.bundleIndex
        id = bundleOption.id
        title = bundleOption.title
        groupKey = bundleOption.groupKey
        extraMoney = bundleOption.extraMoney
        MEISAppDefault = bundleOption.MEISAppDefault
        MEITWithAddition = bundleOption.MEITWithAddition
        sortOrder = bundleOption.sortOrder
        imageUrl = bundleOption.imageUrl
        copyCondiments(bundleOption.condiments)
        copyGrillOptions(bundleOption.grillOptions!!)
    }

    private fun copyCondiments(sourceCondiments: List<Condiment>) {
        condiments = ArrayList()

        for (condiment in sourceCondiments) {
            val clonedCondiment =
                Condiment(
                    condiment
                )
            condiments.add(clonedCondiment)
        }
    }

    private fun copyGrillOptions(sourceGrillItems: List<GrillItem>) {
        grillOptions = ArrayList()

        for (grillItem in sourceGrillItems) {
            val clonedGrillItem =
                GrillItem(
                    grillItem
                )
            grillOptions!!.add(clonedGrillItem)
        }
    }

    /**
     * bundleIndex and title are assigned before the lists are built because
     * getCondimentsFromResponse and getGrillOptions read them.
     */
    constructor(bundleIndex: Int, bundleOptionAsJsonObject: JSONObject) {
        this.bundleIndex = bundleIndex
        id = Parser.jsonParse(bundleOptionAsJsonObject, "item_id", "")
        title = Parser.jsonParse(bundleOptionAsJsonObject, "name", "")
        groupKey = Parser.jsonParse(bundleOptionAsJsonObject, "group_key", "")
        extraMoney = (Parser.jsonParse(bundleOptionAsJsonObject, "extra_money", extraMoney) as Number).toDouble()
        MEITWithAddition = Parser.jsonParse(bundleOptionAsJsonObject, "MEIT_WithAddition", "")
        MEISAppDefault = Parser.jsonParse(bundleOptionAsJsonObject, "MEIS_APP_Default", "")
        // With -1 as the default, an option without "sort" sorts ahead of options with sort 0 or
        // more when purchase counts tie.
        sortOrder = (Parser.jsonParse(bundleOptionAsJsonObject, "sort", -1) as Number).toInt()
        imageUrl = Parser.jsonParse(bundleOptionAsJsonObject, "image", "")
        condiments =
            getCondimentsFromResponse(bundleOptionAsJsonObject)
        grillOptions =
            getGrillOptions(
                Parser.jsonParse(bundleOptionAsJsonObject, "grill_optionsArr", JSONObject())
            )
    }

    /**
     * Keeps one GrillItem per key whose value is a JSONObject; non-object values and failed
     * constructions are skipped silently, and the result is sorted by GrillItem's own ordering.
     */
    fun getGrillOptions(
        jsonObject: JSONObject
    ): MutableList<GrillItem> {
        val result: ArrayList<GrillItem> = ArrayList()

        val values = jsonObject.keys()
        while (values.hasNext()) {
            val key = values.next()
            try {
                val grillItemJsonObject = jsonObject.getJSONObject(key)

                result.add(
                    GrillItem(
                        grillItemJsonObject, title,
                        bundleIndex
                    )
                )
            } catch (ignored: java.lang.Exception) {
            }

        }

        result.sort()

        return result
    }

    private fun getCondimentsFromResponse(
        responseJsonObject: JSONObject
    ): ArrayList<Condiment> {
        val result: ArrayList<Condiment> = java.util.ArrayList()

        val condimentObject =Parser.jsonParse(responseJsonObject, "condiment", JSONObject())


        // Indexes run from 0 to length minus 1, so with keys "0" and "2" index 1 is looked up and
        // key "2" is never read.
        for (i in 0 until condimentObject.length()) {
            val condimentJsonObject =Parser.jsonParse(condimentObject, i.toString(), JSONObject())
            result.add(
                Condiment(bundleIndex, i, condimentJsonObject)
            )
        }

        return result
    }

    fun hasCondiments(): Boolean {
        return condiments.size > 0
    }

    fun isSubCondiment(): Boolean {
        return true
    }

    // Most purchased first, then by sort order
    override fun compareTo(other: BundleOption): Int {
        if (purchaseCount == other.purchaseCount) {
            // Tie example: sort 1 against sort 4 gives -3, so the lower sort comes first.
            return sortOrder - other.sortOrder
        }

        // Example: counts 5 and 2 give 2 - 5 = -3, so the option bought 5 times comes first.
        return other.purchaseCount - purchaseCount
    }

    /**
     * Only ids are compared; titles, prices and selections are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BundleOption)
            return false

        return id == other.id
    }

    /**
     * Example: extraMoney 2.0 plus a selected condiment at 1.5 plus a matching grill choice at 3.0
     * gives 6.5; a condiment with no selection adds 0.
     */
    fun calculateTotalPrice(): Double {
        var result: Double = extraMoney

        for (condiment in condiments) {
            val extraMoneyStr = condiment?.selectedOption?.extraMoney
            val extraMoney: Double = extraMoneyStr ?: 0.0
            result += extraMoney
        }

        for (grillItem in grillOptions.orEmpty()) {
            // The grill option counts only when its optionCode equals currentValue as text; a
            // currentValue that matches no option adds nothing.
            val gioptionOrNull = grillItem.itemOptions.find { it.optionCode == grillItem.currentValue.toString() }

            gioptionOrNull?.let {
                result += it.extraPrice
            }
        }



        return result
    }

}
