/*
 * Models one adjustable grill choice of an item, built from JSON by either the JSON constructor or
 * createSortResponse, and each of these parses its GrillItemOption list with the new item as
 * parent. currentValue holds the chosen option code and starts equal to defaultValue and
 * originalValue, so the companion functions can count or detect items that moved away from either
 * baseline. The increase and decrease methods step currentValue through itemOptions, which the
 * setter keeps sorted by numeric sortOrder.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject
import java.io.Serializable
import java.util.LinkedList

class GrillItem(var relatedItemName: String?,
                var relatedBundleIndex: Int) : SortResponse(), Serializable {

    companion object {
        const val TYPE_IMAGE_NO_CHECKBOX = 0
        const val TYPE_IMAGE_WITH_CHECKBOX = 2
        const val TYPE_NO_IMAGE = 3

        /**
         * Sums over every list in the map; lists with 2 and 1 changed items give 3.
         */
        fun countChangedGrillItems(grillItems: HashMap<String, List<GrillItem>>, grillItemValue: GrillItemValueEnum) : Int {
            var size = 0
			for (value in grillItems.values) {
				size += value.count {
					didItemChanged(it, grillItemValue)
				}
			}
            return size
        }

        /**
         * Returns true at the first list holding a changed item, skipping the rest.
         */
        fun didGrillItemChanged(grillItems: HashMap<String, List<GrillItem>>,
								grillItemValue: GrillItemValueEnum): Boolean {
			for (value in grillItems.values) {
				if (didGrillItemChanged(value, grillItemValue)) return true
			}
            return false
        }

        fun didGrillItemChanged(grillItems: List<GrillItem>, grillItemValue: GrillItemValueEnum): Boolean {
            return grillItems.any {
				didItemChanged(it, grillItemValue)
            }
        }

		/**
		 * DEFAULT compares currentValue with defaultValue and ORIGINAL with originalValue; a value
		 * set back to its baseline counts as unchanged.
		 */
		private fun didItemChanged(grillItem: GrillItem, grillItemValue: GrillItemValueEnum): Boolean {
			return when (grillItemValue) {
				GrillItemValueEnum.DEFAULT -> {
					grillItem.currentValue != grillItem.defaultValue
				}
				GrillItemValueEnum.ORIGINAL -> {
					grillItem.currentValue != grillItem.originalValue
				}
			}
		}
    }

    var title : String = ""
    var typeId : String = ""
    var condimentCode : String = ""
	var currentValue : Int = 0
    var defaultValue : Int = 0
    var originalValue : Int = 0 // default value when the page appeared
    var screenNumber : String = ""
    var imageUrl : String = ""
    var isRelatedToMainItem : Boolean = false
	var itemOptions: List<GrillItemOption> = emptyList()
		set(value) {
			// Sorting goes through GrillItemOption.compareTo, so every option's sortOrder must
			// parse as an Int or this assignment throws; a sorted copy is stored.
			field = value.sorted()
		}
	var sortOrder: String = "0"

    constructor(grillItem : GrillItem) : this(grillItem.relatedItemName, grillItem.relatedBundleIndex) {
        this.title = grillItem.title
        this.typeId = grillItem.typeId
        this.condimentCode = grillItem.condimentCode
        this.currentValue = grillItem.currentValue
        this.defaultValue = grillItem.defaultValue
        this.originalValue = grillItem.originalValue
        this.screenNumber = grillItem.screenNumber
        this.orderNum = grillItem.orderNum
        this.imageUrl = grillItem.imageUrl
		this.itemOptions = LinkedList(grillItem.itemOptions)

        this.isRelatedToMainItem = grillItem.isRelatedToMainItem
    }

    constructor(grillItemAsJsonObject: JSONObject, relatedItemName: String?, bundleIndex: Int) : this(relatedItemName, bundleIndex) {
        this.title = Parser.jsonParse(grillItemAsJsonObject, "title", Parser.createTempString())
        this.typeId = Parser.jsonParse(grillItemAsJsonObject, "type_id", Parser.createTempString())
        this.condimentCode = Parser.jsonParse(grillItemAsJsonObject, "condiment_code", Parser.createTempString())
        this.defaultValue = Parser.jsonParse(grillItemAsJsonObject, "default_value", -1)
		// Current and original start at the default, so a freshly parsed item counts as unchanged
		// under both baselines.
		this.currentValue = this.defaultValue
        this.originalValue = this.defaultValue
        this.screenNumber = Parser.jsonParse(grillItemAsJsonObject, "screenNumber", Parser.createTempString())
		this.sortOrder = Parser.jsonParse(grillItemAsJsonObject, "sort_order", Parser.createTempString())
        this.imageUrl = Parser.jsonParse(grillItemAsJsonObject, "image", Parser.createTempString())
		this.itemOptions = getItemOptionsFromJson(Parser.jsonParse(grillItemAsJsonObject, "optionsArr", JSONObject()))
    }

	/**
	 * Each key's value must be a JSONObject; otherwise getJSONObject throws, the stack trace is
	 * printed and that key is skipped. Key order does not matter because the setter sorts the
	 * result.
	 */
	private fun getItemOptionsFromJson(jsonObject: JSONObject?): LinkedList<GrillItemOption> {
		val list: LinkedList<GrillItemOption> = LinkedList()
		if (jsonObject == null) return list

		val iterator = jsonObject.keys()
		iterator?.let {
			while (iterator.hasNext()) {
				val key = iterator.next()
				try {
					val itemOption = jsonObject.getJSONObject(key)

					list.add(GrillItemOption(itemOption, this))
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}
		return list
	}

    /**
     * Screen "1" with typeId "0" gives TYPE_IMAGE_NO_CHECKBOX, screen "1" with any other typeId
     * gives TYPE_IMAGE_WITH_CHECKBOX, and any other screenNumber gives TYPE_NO_IMAGE.
     */
    val type
        get() = when (screenNumber) {
            GrillOptionsPageNumberEnum.FIRST.num -> when (this.typeId) {
                "0" -> TYPE_IMAGE_NO_CHECKBOX
                else -> TYPE_IMAGE_WITH_CHECKBOX
            }
            else -> TYPE_NO_IMAGE
        }

	val currentSelectionTitle: String
		get() {
			// Reading this getter can change state: with currentValue 0 and options coded "5" then
			// "7", currentValue becomes 5 and the first title is returned.
			if (currentValue == 0 && itemOptions.isNotEmpty()) {
				currentValue = itemOptions.first().optionCode.toInt()
				return itemOptions.first().optionTitle
			}
			return getOptionsByCode(currentValue.toString())?.optionTitle ?: ""
		}

	/**
	 * Matches by exact string, so currentValue 5 matches code "5" but not "05"; null when nothing
	 * matches.
	 */
	fun getOptionsByCode(optionCode: String) = itemOptions.find { it.optionCode.compareTo(optionCode) == 0 }

	val selectedOption: GrillItemOption?
		get() = getOptionsByCode(currentValue.toString())

	fun increaseSelectedOptionValue() {
		// An unmatched currentValue gives index -1, so the step lands on the first option; with
		// codes 1, 2, 3 and currentValue 2 the value becomes 3, and at 3 it stays.
		val indexOf = itemOptions.indexOf(selectedOption)
		if (indexOf >= itemOptions.lastIndex) return

		currentValue = itemOptions[indexOf + 1].optionCode.toInt()
	}

	fun decreaseSelectedOptionValue() {
		val indexOf = itemOptions.indexOf(selectedOption)
		// Stops at the first option; an unmatched currentValue gives -1 and also leaves the value
		// unchanged.
		if (indexOf <= 0) return

		currentValue = itemOptions[indexOf - 1].optionCode.toInt()
	}

    /**
     * Builds a new item instead of filling this one, keeping relatedItemName and
     * relatedBundleIndex; sort_order goes as an Int into the inherited orderNum, and options get
     * the new item as parent.
     */
    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        return GrillItem(relatedItemName, relatedBundleIndex).also {
			it.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
			it.typeId = Parser.jsonParse(jsonObject, "type_id", Parser.createTempString())
			it.condimentCode = Parser.jsonParse(jsonObject, "condiment_code", Parser.createTempString())
			it.defaultValue = Parser.jsonParse(jsonObject, "default_value", -1)
			it.currentValue = it.defaultValue
			it.originalValue = it.defaultValue
			it.screenNumber = Parser.jsonParse(jsonObject, "screenNumber", Parser.createTempString())
			it.orderNum = Parser.jsonParse(jsonObject, "sort_order", 0)
			it.imageUrl = Parser.jsonParse(jsonObject, "image", Parser.createTempString())
			it.itemOptions = it.getItemOptionsFromJson(Parser.jsonParse(jsonObject, "optionsArr", JSONObject()))
		}
    }

}
