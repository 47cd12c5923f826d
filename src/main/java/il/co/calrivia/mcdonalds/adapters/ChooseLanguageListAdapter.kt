/*
 * Shows languages as radio rows, with the selection held as an adapter position in
 * selectedPosition. A tap on the row or on its radio button moves the selection, refreshes only
 * the old and new rows, and then reports the language to onLanguageSelectedListener. The listener
 * is called even when the tapped row was already selected.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.widgets.InManageTextView

class ChooseLanguageListAdapter constructor(languages: MutableList<Language>):
    BaseRecyclerAdapter<Language>(languages, R.layout.row_language) {

    var onLanguageSelectedListener: OnLanguageSelectedListener? = null
    /**
     * A value of -1 means no row is checked.
     */
    var selectedPosition: Int = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out Language> {
        return LanguageRowViewHolder(view)
    }

    private inner class LanguageRowViewHolder(itemView: View) :
            RecyclerViewHolder<Language>(
            itemView
    ) {
        var title: InManageTextView = itemView.findViewById(R.id.title)
        var radioButton: RadioButton = itemView.findViewById(R.id.radioButton)
        override fun updateRowData(item: Language, position: Int, payloads: List<Language>) {
            title.text = item.description
            radioButton.isChecked = position == selectedPosition
            // The tint is gray when unchecked and yellow when checked.
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )

            val colors = intArrayOf(
                app().resources.getColor(R.color.gray_text_color),
                app().resources.getColor(R.color.yellow_color)
            )

            radioButton.buttonTintList = ColorStateList(states, colors)

            // Example: with row 2 selected, a tap on row 4 sets toRefresh to 2 and
            // selectedPosition to 4, then rebinds rows 2 and 4 only.
            itemView.setOnClickListener {
                if (selectedPosition != position) {
                    val toRefresh = selectedPosition
                    selectedPosition = position
                    notifyItemChanged(toRefresh)
                    notifyItemChanged(selectedPosition)
                }
                onLanguageSelectedListener?.onLanguageSelected(item)
            }
            // The radio button handles its own taps, so it repeats the row's selection logic.
            radioButton.setOnClickListener {
                if (selectedPosition != position) {
                    val toRefresh = selectedPosition
                    selectedPosition = position
                    notifyItemChanged(toRefresh)
                    notifyItemChanged(selectedPosition)
                }
                onLanguageSelectedListener?.onLanguageSelected(item)
            }
            // Descriptions without Hebrew characters use the Speedee font
            val pattern = Regex("[\\u0590-\\u05FF]+")
            // A null description makes the check evaluate to null rather than false, so the font
            // is not forced.
            if(item.description?.let { pattern.containsMatchIn(it) } == false){
                title.setForceSpeedee(true)
            }

        }
    }

    interface OnLanguageSelectedListener {
        fun onLanguageSelected(item: Language)
    }

}
