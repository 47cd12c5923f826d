/*
 * Shows the selectable sizes of an item as rows with an image, a title and, for non-zero prices,
 * an extra-charge or reduction line. The adapter owns selectedSizeKey, and every row compares it
 * with its own sizeKey to decide whether to draw the selected foreground. A click writes the new
 * key, rebinds all rows and then tells the one sizeSelectedListener.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.SizeOption
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

/**
 * selectedSizeKey is matched against sizeKey.toString(), so a null key leaves every row
 * unselected.
 */
class SizeOptionsAdapter(mItems: List<SizeOption>, var selectedSizeKey: String?) :
    BaseRecyclerAdapter<SizeOption>(mItems, R.layout.view_selectable_item_size) {
    var sizeSelectedListener: OnSizeSelectedListener? = null
    val currency: String by lazy {
        app().appManager.translations.getTranslation("currency_symbol")
    }

    val isRTL: Boolean by lazy {
        app().languageManager.isRTL
    }

    interface OnSizeSelectedListener {
        fun onItemSelected(item: SizeOption)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): BaseRecyclerAdapter<SizeOption>.RecyclerViewHolder<SizeOption> {
        return SizeOptionViewHolder(view)
    }

    private inner class SizeOptionViewHolder(itemView: View) :
        RecyclerViewHolder<SizeOption>(itemView) {
        private val ivItemImage: ImageView = itemView.findViewById(R.id.ivItemImage)
        private val tvItemText: InManageTextView = itemView.findViewById(R.id.tvItemText)
        private val tvAdditionalData: InManageTextView = itemView.findViewById(R.id.tvAdditionalPrice)
        private val rlContainer: RelativeLayout = itemView.findViewById(R.id.rlContainer)
        override fun updateRowData(item: SizeOption, position: Int, payloads: List<SizeOption>) {
            item.selectedImageUrl?.let { ImageUtils.loadImage(it, ivItemImage) }
            // Only the row whose key equals selectedSizeKey gets the selected foreground; every
            // other row gets null, so a recycled row loses an old highlight.
            rlContainer.foreground =
                if (selectedSizeKey == item.sizeKey.toString()) ContextCompat.getDrawable(
                    app(),
                    R.drawable.fg_selected_item_small
                ) else null

            tvItemText.text = item.title.orEmpty()

            // This local flag is the negation of languageManager.isRTL, so in an RTL language the
            // branches below add a right-to-left mark (U+200F) before the prefix and another
            // before the price.
            val isRTL = !app().languageManager.isRTL

            // A price of exactly 0.0 hides the price line, so neither the prefix nor the subtitle
            // is shown.
            tvAdditionalData.visibility =
                if (item.price == 0.0) View.GONE else View.VISIBLE

            if (tvAdditionalData.visibility == View.VISIBLE) {
                val price = item.price.toString()

                var tvPricePrefix =
                    app().appManager.translations.getTranslation("mobile_item_pick_size_extra")

                // The wording switches to the reduction key when NumberUtils.isPricePlus returns
                // false for the price text.
                if (!NumberUtils.isPricePlus(price))
                    tvPricePrefix =
                        app().appManager.translations.getTranslation("mobile_item_pick_size_reduction")

                if (!isRTL) {
                    tvPricePrefix = "\u200f" + tvPricePrefix
                }

                // The sign is removed here; whether the amount is extra or a reduction is told by
                // the prefix word.
                var tvPrice = NumberUtils.removeSignFromPrice(price, app())
                // If generalDeclaration is null, the let yields null and the template renders it
                // as the text "null".
                tvPrice = "${
                    McApplication.app.generalDeclaration?.let {
                        NumberUtils.deleteZeroAfterDecimalPoint(
                            tvPrice,
                            it.shouldRoundPrice
                        )
                    }
                }"
                // Result: the prefix, a space, an optional mark and the price, then item.subTitle
                // on a second line.
                tvAdditionalData.text =
                    tvPricePrefix + " " + (if (isRTL) "" else "\u200f") + tvPrice + "\n" + item.subTitle
            }

            itemView.setOnClickListener {
                // notifyDataSetChanged rebinds every row, so the old selection's foreground is
                // cleared before the listener hears of the new choice.
                selectedSizeKey = item.sizeKey.toString()
                notifyDataSetChanged()
                sizeSelectedListener?.onItemSelected(item)
            }
        }
    }
}
