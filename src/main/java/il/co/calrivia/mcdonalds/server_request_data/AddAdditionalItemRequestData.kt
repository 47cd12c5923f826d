/*
 * Flattens an item key, its meal bundles and its condiments into one form-style map. Keys use
 * bracketed names such as additional_items[bundle][0][itemKey]. getParams writes the item key
 * first, then bundle entries, then condiment entries. Their key prefixes differ, so the two passes
 * never overwrite each other.
 */
package il.co.calrivia.mcdonalds.server_request_data

import il.co.calrivia.mcdonalds.data.Condiment
import il.co.calrivia.mcdonalds.data.MealBundle

class AddAdditionalItemRequestData(var itemKey: String,
                                   var bundles: List<MealBundle>,
                                   var condiments: List<Condiment>) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["itemKey"] = itemKey
        processBundles(params)
        processCondiments(params)

        return params
    }

    private fun processBundles(params: HashMap<String, String>) {
        // i is the list position, used both in the key and as the index value; skipped bundles
        // leave gaps, so entries may be numbered 0 and 2 with nothing at 1.
        for (i in bundles.indices) {
            val bundle = bundles[i]

            // For bundle 0 with option groupKey "g" and id 5, this writes [0][itemKey],
            // [0][groupsStr]=g, [0][meimId], [0][index]=0 and [0][meitNubmer]=5.
            if (bundle.hasOptions() && bundle.isValid()) {
                val selectedOption = bundle.selectedOption

                params["additional_items[bundle][$i][itemKey]"] = itemKey
                // A null selected option sends an empty groupsStr and omits meitNubmer.
                params["additional_items[bundle][$i][groupsStr]"] = selectedOption?.groupKey ?: ""
                params["additional_items[bundle][$i][meimId]"] = bundle.bundleOptionsGroup ?: ""
                params["additional_items[bundle][$i][index]"] = i.toString()

                if (selectedOption != null) {
                    params["additional_items[bundle][$i][meitNubmer]"] = selectedOption.id.toString()
                }
            }

            // This loop sits outside the validity check, so sub-condiment selections are sent even
            // for bundles without options or that fail isValid.
            val subCondimentSelectionsMap = bundle.selectedSubCondimentsOptions

            for (optionsMap in subCondimentSelectionsMap.values) {
                for (selectedOption in optionsMap.values) {
                    // Keys here use bundle.bundleIndex rather than i. Entries sharing a
                    // bundleIndex and condimentIndex overwrite each other, so the last one wins. A
                    // null selection writes the text "null" into both the key and the value.
                    params["additional_items[sub_condiment][${bundle.bundleIndex}][${selectedOption?.condimentIndex}][condimentValue]"] = selectedOption?.id.toString()
                    params["additional_items[sub_condiment][${bundle.bundleIndex}][${selectedOption?.condimentIndex}][itemKey]"] = itemKey
                }
            }
        }
    }

    private fun processCondiments(params: HashMap<String, String>) {
        for (condiment in condiments) {
            // itemKey is written for every condiment, and condimentValue only when an option is
            // selected; a repeated condimentIndex overwrites the earlier entry.
            params["additional_items[condiment][${condiment.condimentIndex}][itemKey]"] = itemKey
            val selectedOption = condiment.selectedOption

            if (selectedOption != null) {
                params["additional_items[condiment][${condiment.condimentIndex}][condimentValue]"] = selectedOption.id.toString()
            }
        }
    }

}
