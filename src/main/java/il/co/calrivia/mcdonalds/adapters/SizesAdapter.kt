/*
 * Binds a list of size options into rows that show a title, a subtitle, a localized
 * price-difference label and an image, with the row at selectedPosition highlighted. The base
 * adapter inflates row_size_option and hands the view to onCreateViewHolder. Each holder's
 * updateRowData builds the price text, picks the text color and image by selection, and wires a
 * click that passes the row's item to the listener from setOnSizeSelected. Changing
 * selectedPosition does not redraw rows by itself.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.SizeOption
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class SizesAdapter(mItems: MutableList<SizeOption>) : BaseRecyclerAdapter<SizeOption>(mItems, R.layout.row_size_option) {

    inner class SizeOptionViewHolder(itemView: View) : RecyclerViewHolder<SizeOption>(itemView) {

        var tvTitle: InManageTextView = itemView.findViewById(R.id.title)
        var tvSubTitle: InManageTextView = itemView.findViewById(R.id.subtitle)
        var tvPrice: InManageTextView = itemView.findViewById(R.id.price)
        var image: ImageView = itemView.findViewById(R.id.image)

        /**
         * Rebuilds every view of the row on each bind, so a recycled holder keeps nothing from its
         * last item except an image when the new URL is null.
         */
        override fun updateRowData(item: SizeOption, position: Int, payloads: List<SizeOption>) {

            val isRtl = McApplication.app.languageManager.isRTL
            val isLtr = !isRtl

            val price = item.price
            var priceStr = ""
            // A zero price leaves priceStr empty, and the price view is hidden further down.
            if (price!= 0.0) {
                priceStr = price!!.toString()
                var priceTxt = McApplication.app.appManager.translations.getTranslation("mobile_item_pick_size_extra")

                // The sign of the price text chooses the label: the "extra" key stays unless
                // NumberUtils reports it as not a plus, which switches to the "reduction" key.
                val plus = NumberUtils.isPricePlus(priceStr)

                if (!plus) {
                    priceTxt = McApplication.app.appManager.translations.getTranslation("mobile_item_pick_size_reduction")
                }
                // Right-to-left mark keeps the label direction in RTL layouts
                var priceStrWithTrans = priceTxt
                if (!isLtr) {
                    priceStrWithTrans = "\u200F" + priceTxt
                }

                var priceForRTL = McApplication.app.appManager.translations.getTranslation("currency_symbol")

                if (isLtr) {
                    priceForRTL = NumberUtils.removeSignFromPrice(priceStr, app())
                } else {
                    priceForRTL = NumberUtils.removeSignFromPrice(priceStr, app())
                }

                // Builds the text as label, a space, then a right-to-left mark in RTL only, then
                // the number after NumberUtils strips its sign and reformats it.
                priceStr = priceStrWithTrans + " " + (if (isLtr) "" else "\u200F") + NumberUtils.getNumberWithoutZeroAfterDecimalPoint(NumberUtils.getDoubleFromString(priceForRTL))
            }

            // Compares the bound position to selectedPosition; with its default of 0, the first
            // row starts highlighted.
            val selected = position == selectedPosition
            val color = app().resources.getColor(
                    if (selected) R.color.green_text_color
                    else R.color.pickup_channel_text)

            // apply sets the text color as a side effect and still yields item.title as the text;
            // the same pattern is used for price and subtitle.
            tvTitle.text = item.title.apply { tvTitle.setTextColor(color) }
            tvTitle.visibility = if (item.title!!.isEmpty()) View.GONE else View.VISIBLE
            tvPrice.text = priceStr.apply { tvPrice.setTextColor(color) }
            tvPrice.visibility = if (priceStr.isNullOrEmpty()) View.GONE else View.VISIBLE
            tvSubTitle.text = item.subTitle.apply { tvSubTitle.setTextColor(color) }
            tvSubTitle.visibility = if (item.subTitle!!.isEmpty()) View.GONE else View.VISIBLE

            // The selected row shows selectedImageUrl and other rows show imageUrl; a null URL
            // leaves the ImageView untouched.
            val url = if (selected) item.selectedImageUrl else item.imageUrl
            if (url != null) {
                ImageUtils.loadImage(url, image)
            }

            itemView.setOnClickListener {
                // Reads mItems at the position captured when the row was bound, not at click time.
                onItemClickListener?.invoke(mItems[position])
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out SizeOption> {
        return SizeOptionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * Null until setOnSizeSelected is called, so clicks do nothing before then.
     */
    private var onItemClickListener: ((SizeOption) -> Unit)? = null

    fun setOnSizeSelected(listener: (SizeOption) -> Unit) {
        onItemClickListener = listener
    }

    var selectedPosition = 0
}
