/*
 * Lists section titles and extra-ingredient rows, where each ingredient row shows a GrillItem's
 * current selection, its price difference and minus/plus buttons. The adapter picks a row type
 * from the GrillOptionViewData subtype: Item rows get view type 1 and an
 * ExtraIngredientViewHolder, and everything else gets a TitleViewHolder. A button click steps the
 * option's selected value on the GrillItem itself and then passes the item and both buttons to the
 * listener. The translated quantity caption is fetched once at construction and shared by every
 * ingredient row.
 */
package il.co.calrivia.mcdonalds.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.GrillExtraIngredientsAdapter.GrillOptionViewData
import il.co.calrivia.mcdonalds.data.GrillItem
import il.co.calrivia.widgets.InManageTextView
import kotlin.math.abs
import kotlin.math.ceil

class GrillExtraIngredientsAdapter(
    mItems: MutableList<GrillOptionViewData>,
    private val listener: GrillExtraIngredientsAdapterListener
) :
    BaseRecyclerAdapter<GrillOptionViewData>(
        mItems,
        R.layout.row_extra_ingredients_item_title,
        R.layout.row_extra_ingredient
    ) {

    val currency = app().resources.getString(R.string.nis_symbol)
    var amountTitleText = ""

    init {
        // This runs before any holder exists, because each ExtraIngredientViewHolder reads
        // amountTitleText while its fields are being set up.
        amountTitleText = app().appManager.translations.getTranslation("grill_options_quantity", R.string.grill_options_quantity)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out GrillOptionViewData> {
        return when (viewType) {
            1 -> {
                val holder = ExtraIngredientViewHolder(view)
                // Recycling is switched off, so this holder is never put in the pool and rebound
                // to another position.
                holder.setIsRecyclable(false)
                holder
            }
            else -> {
                val holder = TitleViewHolder(view)
                holder.setIsRecyclable(false)
                holder
            }
        }
    }

    /**
     * onCreateViewHolder switches on these numbers: 1 builds an ingredient row, and any other
     * value builds a title row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItemAt(position)
        return when (item) {
            is GrillOptionViewData.Item -> 1
            else -> 0
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    private inner class ExtraIngredientViewHolder(view: View) :
        RecyclerViewHolder<GrillOptionViewData.Item>(view) {

        private val tvExtraIngredientTitle: InManageTextView = view.findViewById(R.id.tvExtraIngredientTitle)
        private val plusMinusButtonsLayout: LinearLayout = view.findViewById(R.id.plusMinusButtonsLayout)
        private val minusButton: ImageButton = view.findViewById(R.id.minusButton)
        private val tvAmount: InManageTextView = view.findViewById(R.id.tvAmount)
        private val plusButton: ImageButton = view.findViewById(R.id.plusButton)
        private val tvAmountTitle: InManageTextView = view.findViewById<InManageTextView>(R.id.tvAmountTitle).apply {
            setText(amountTitleText)
        }
        private val tvExtraPrice: InManageTextView = view.findViewById(R.id.tvExtraPrice)

        override fun updateRowData(
            item: GrillOptionViewData.Item,
            position: Int,
            payloads: List<GrillOptionViewData.Item>
        ) {
            val option = item.option
            initGrillOption(option)
            // The button states are set only here, at bind time. The click handlers below do not
            // refresh them or the amount text; the listener receives both buttons so it can do
            // that.
            onGrillItemOptionChangedButtonsActionChanged(option)
            minusButton.setOnClickListener {
                option.decreaseSelectedOptionValue()
                listener.onGrillItemOptionChanged(option, plusButton, minusButton)
            }
            plusButton.setOnClickListener {
                option.increaseSelectedOptionValue()
                listener.onGrillItemOptionChanged(option, plusButton, minusButton)
            }
        }

        /**
         * itemOptions must not be empty, because first() and last() throw NoSuchElementException
         * on an empty list. For example, with options [none, regular, extra] and extra selected,
         * minus stays enabled and plus is disabled.
         */
        private fun onGrillItemOptionChangedButtonsActionChanged(grillItem: GrillItem) {
            minusButton.isEnabled = grillItem.itemOptions.first() != grillItem.selectedOption
            plusButton.isEnabled = grillItem.itemOptions.last() != grillItem.selectedOption
        }

        @SuppressLint("SetTextI18n")
        private fun initGrillOption(item: GrillItem) {
            val selectedOption = item.selectedOption
            // When no option is selected, nothing is set, and the row keeps whatever its views
            // already show.
            selectedOption?.let {
                tvExtraIngredientTitle.setText(it.parentGrillItem.title)
                tvAmount.setText(item.currentSelectionTitle)

                tvExtraPrice.visibility = if (it.extraPrice == 0.0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // Rounding up happens before the sign is removed, so negatives round toward zero.
                // For example, 2.5 shows "+3" and -2.5 shows "-2". The text is written even when
                // the price is 0.0 and the view is hidden.
                val value = abs(ceil(it.extraPrice).toInt())
                val sign = if (it.extraPrice < 0.0) "-" else "+"
                tvExtraPrice.text = "$currency$sign$value"
            }
        }
    }

    private inner class TitleViewHolder(val view: View) : RecyclerViewHolder<GrillOptionViewData.Title>(view) {
        override fun updateRowData(
            item: GrillOptionViewData.Title,
            position: Int,
            payloads: List<GrillOptionViewData.Title>
        ) {
            view.findViewById<InManageTextView?>(R.id.tvText)?.setText(item.text)
            // Only the first row hides its separator, so no line is drawn above the top title.
            view.findViewById<View?>(R.id.separator)?.visibility = if (position != 0) View.VISIBLE else View.GONE
        }
    }

    public interface GrillExtraIngredientsAdapterListener {
        fun onGrillItemOptionChanged(item: GrillItem, plusButton: View, minusButton: View)
    }

    /**
     * Each entry of the adapter's list is one of these two row kinds, and getItemViewType maps
     * them to view types.
     */
    public sealed class GrillOptionViewData {
        class Title(val text: String) : GrillOptionViewData()
        class Item(val option: GrillItem) : GrillOptionViewData()
    }
}
