/*
 * Binds each nutrition row's title, per-100 value, full value and optional "from which" caption,
 * with bold or regular font taken from the item's isBold flag. Only onCreateViewHolder is
 * overridden here, so it just wraps each inflated row_nutrition_value view in the inner holder,
 * and all per-row logic runs in updateRowData. The percent-sign rule compares each item's orderNum
 * with the current list size, so it depends on orderNum matching list order rather than on the
 * bound position.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.NutritionalValueItem
import il.co.calrivia.widgets.InManageTextView

class NutritionValuesAdapter(mItems: MutableList<NutritionalValueItem>):
    BaseRecyclerAdapter<NutritionalValueItem?> (mItems, R.layout.row_nutrition_value) {



    private inner class NutritionValuesViewHolder(itemView: View):RecyclerViewHolder<NutritionalValueItem>(itemView) {

        private val tvNutritionTitle: InManageTextView = itemView.findViewById(R.id.tvNutritionTitle)
        private val tvNutritionPer100: InManageTextView = itemView.findViewById(R.id.tvNutritionPer100)
        private val tvNutritionFullValue: InManageTextView = itemView.findViewById(R.id.tvNutritionFullValue)
        private val tvFromWhich: InManageTextView = itemView.findViewById(R.id.tvFromWhich)

        override fun updateRowData(
            item: NutritionalValueItem,
            position: Int,
            payloads: List<NutritionalValueItem>
        ) {
            // The title gets a space and the units in parentheses, e.g. "Protein" with units "g"
            // becomes "Protein (g)"; with empty units it still gets a trailing space.
            var title = item.title

            val units = if (item.units.isNotEmpty()) "(" + item.units +")" else ""
            title += " "+units

            // shouldTab indents the row by prefixing three spaces to the title text.
            tvNutritionTitle.text = if (item.shouldTab)
                                        "   $title"
                                    else
                                        title

            tvNutritionTitle.setTypefaceByLanguage(getProperFont(item))

            // Read at bind time, so adding or removing items changes which orderNum values count
            // as the last two.
            val listSize  = mItems.size

            // the last two rows are shown with a percent sign
            tvNutritionPer100.text = if (item.orderNum <= listSize - 1 && listSize - 2 <= item.orderNum) "${item.valuePer100}%" else item.valuePer100
            tvNutritionPer100.setTypefaceByLanguage(getProperFont(item))

            // Example: with 8 items, orderNum 6 and 7 show "12%" while orderNum 5 shows "12"; an
            // orderNum outside 0..7 never gets the sign.
            tvNutritionFullValue.text = if (item.orderNum <= listSize - 1 && listSize - 2 <= item.orderNum) "${item.fullValue}%" else item.fullValue
            tvNutritionFullValue.setTypefaceByLanguage(getProperFont(item))

            // The caption is visible only when the item has extra nutrients, but its text is
            // chosen by key, so a visible caption for another key is blank.
            tvFromWhich.visibility = if (item.extraNutrientsList.isNotEmpty()) View.VISIBLE else View.GONE

            // Captions come from the app-wide translations looked up by key, which needs app() to
            // return an McApplication.
            val fromWhichText = when (item.key) {
                "Fat" -> (app() as McApplication).appManager.translations.getTranslation("macros-include-1")
                "carbohidrate" -> (app() as McApplication).appManager.translations.getTranslation("macros-include-2")
                else -> ""
            }

            tvFromWhich.text = fromWhichText
        }

        fun getProperFont(item: NutritionalValueItem): TypeFaceType {
            return if (item.isBold)  TypeFaceType.BOLD else TypeFaceType.REGULAR

        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out NutritionalValueItem> {
        return  NutritionValuesViewHolder(view)

    }
}
