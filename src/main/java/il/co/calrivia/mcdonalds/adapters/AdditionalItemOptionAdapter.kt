/*
 * A RecyclerView adapter that lists the options of an additional item and keeps one selection by
 * option id. Each bind loads the icon, draws the selection overlay, and shows the title in bold
 * when selected and regular otherwise. It also shows a signed extra price when the option costs
 * more or less than zero. A tap stores the option's id, redraws every row, and then notifies
 * onMainItemSelectedListener.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.interfaces.AdditionalItemOption
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class AdditionalItemOptionAdapter(item: List<AdditionalItemOption>, var selectedItemId: String?) : BaseRecyclerAdapter<AdditionalItemOption>(item, R.layout.view_selectable_item) {
    /**
     * Looked up once, on first access, from the app's translations, and then reused for every row.
     */
    val currency by lazy {
        app().appManager.translations.getTranslation("currency_symbol")
    }

    /**
     * Read once, like currency; a language switch after the first access is not seen by this
     * adapter.
     */
    val isRTL by lazy { app().languageManager.isRTL }

    var onMainItemSelectedListener: OnMainItemSelectedListener? = null

    interface OnMainItemSelectedListener {
        fun onItemSelected(item: AdditionalItemOption)
    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out AdditionalItemOption> {
        // Each holder is marked non-recyclable, so RecyclerView does not put it back into its pool
        // for reuse at other positions.
        return MainItemOptionViewHolder(view).apply { setIsRecyclable(false) }
    }

    private inner class MainItemOptionViewHolder(view: View) : RecyclerViewHolder<AdditionalItemOption>(view) {

        private val ivIcon: ImageView = view.findViewById(R.id.ivItemImage)!!
        private val tvTitle: InManageTextView = view.findViewById(R.id.tvItemText)!!
        private val tvAdditionalData: InManageTextView = view.findViewById(R.id.tvAdditionalPrice)!!
        private val rlContainer: RelativeLayout = view.findViewById(R.id.rlContainer)!!

        override fun updateRowData(item: AdditionalItemOption, position: Int, payloads: List<AdditionalItemOption>) {
            item.imageUrl?.let {
                ImageUtils.loadImage(it, ivIcon)
            }

            rlContainer.apply {
                foreground = if (selectedItemId == item.id) {
                    ContextCompat.getDrawable(app() as Context, R.drawable.fg_selected_item)
                } else {
                    null
                }
            }

            tvTitle.apply {
                text = item.title ?: ""
                // Selection is shown twice, by the overlay above and by the bold typeface here,
                // and both compare the same id.
                setTypefaceByLanguage(if (selectedItemId == item.id) TypeFaceType.BOLD else TypeFaceType.REGULAR)
            }

            tvAdditionalData.apply {
                // Only an exact 0.0 hides the price, so negative amounts are shown too. INVISIBLE
                // rather than GONE keeps the price's space in the layout.
                visibility = if (item.extraMoney != 0.0) View.VISIBLE else View.INVISIBLE

                if (visibility == View.VISIBLE) {
                    // The text is the currency symbol, then extraMoney's toString passed through
                    // NumberUtils.deleteZeroAfterDecimalPoint, then " +".
                    text = "$currency${NumberUtils.deleteZeroAfterDecimalPoint(item.extraMoney.toString(), true)} +"
                    // The direction follows the app language, so the symbol, amount and plus sign
                    // are laid out in that language's reading order.
                    textDirection = if (isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                }
            }

            itemView.setOnClickListener {
                selectedItemId = item.id
                notifyDataSetChanged()
                onMainItemSelectedListener?.onItemSelected(item)
            }
        }
    }

}
