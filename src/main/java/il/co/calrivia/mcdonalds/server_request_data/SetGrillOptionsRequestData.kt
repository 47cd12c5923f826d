/*
 * Flattens grill options, grouped by category key, into bracket-style parameter names, each
 * holding that item's current value as text.
 */
package il.co.calrivia.mcdonalds.server_request_data

import il.co.calrivia.mcdonalds.data.GrillItem

class SetGrillOptionsRequestData(
    var itemKey: String,
    var grillItemsForRequest: HashMap<String, MutableList<GrillItem>>
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("itemKey", itemKey)
            grillItemsForRequest.entries.forEach {
                val categoryIndex = it.key
                // Category "-1" yields grill_items[main][code], and any other key yields
                // grill_items[bundle][relatedBundleIndex][code], so the category key itself never
                // appears in the name. A null selected option puts "null" in place of the code,
                // and items that produce the same name overwrite each other, so the last one wins.
                it.value.forEach { grillItem ->
                    (if (categoryIndex == "-1") "grill_items[main][${grillItem.selectedOption?.condimentCode}]" else "grill_items[bundle][${grillItem.relatedBundleIndex}][${grillItem.selectedOption?.condimentCode}]").also { param ->
                        put(param, grillItem.currentValue.toString())
                    }
                }
            }
        }
    }
}
