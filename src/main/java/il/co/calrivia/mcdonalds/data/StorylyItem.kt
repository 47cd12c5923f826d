/*
 * Home-screen adapter item carrying a token and a feature flag, which start as empty and false,
 * and reporting the STORYLY_ITEM view type from MainFragmentNewDesign.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign

class StorylyItem : MainFragmentNewDesign.MainFragmentAdapterItem {
    var storylyToken: String
    var storylyFeatureFlag: Boolean

    constructor() {
        storylyToken = ""
        storylyFeatureFlag = false
    }

    override fun getItemViewType(): Int = MainFragmentNewDesign.MainFragmentAdapterItem.MainFragmentItemDataEnum.STORYLY_ITEM.type
}
