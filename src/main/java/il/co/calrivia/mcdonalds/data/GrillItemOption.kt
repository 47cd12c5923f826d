/*
 * Holds one selectable choice of a GrillItem, read from JSON and linked to its parent item;
 * options order by sortOrder read as an integer.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import org.json.JSONObject
import java.io.Serializable

class GrillItemOption() : Comparable<GrillItemOption>, Serializable {
	/**
	 * Set only by the JSON constructor; reading it on a no-arg instance throws.
	 */
	lateinit var parentGrillItem: GrillItem
	var condimentCode: String = ""
	var optionCode: String = ""
	var optionTitle: String = ""
	var sortOrder: String = ""
	var extraPrice: Double = 0.0

	constructor(grillItemAsJsonObject: JSONObject,
				parentItem: GrillItem
	) : this() {
		this.parentGrillItem = parentItem
		this.condimentCode = Parser.jsonParse(grillItemAsJsonObject, "condiment_code", "")
		this.optionCode = Parser.jsonParse(grillItemAsJsonObject, "option_code", "")
		this.optionTitle = Parser.jsonParse(grillItemAsJsonObject, "option_title", "")
		this.extraPrice = Parser.jsonParse(grillItemAsJsonObject, "extra_price", extraPrice)
		this.sortOrder = Parser.jsonParse(grillItemAsJsonObject, "sort_order", "")
	}

	/**
	 * Numeric, so "10" sorts after "9"; an empty or non-integer sortOrder throws
	 * NumberFormatException.
	 */
	override fun compareTo(other: GrillItemOption): Int {
		return this.sortOrder.toInt().compareTo(other.sortOrder.toInt())
	}


}
