/*
 * Binds DeliveryTip items into rows that show an optional icon and either a formatted price or the
 * title. The row whose idNum equals deliveryTipIdSelected gets a yellow background and every other
 * row is white. The selection lives only in the adapter and is read each time a row binds, so a
 * changed id shows on rows as they are rebound.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.DeliveryTip
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class DeliveryTipsAdapter(mItems: List<DeliveryTip>) : BaseRecyclerAdapter<DeliveryTip>(mItems,
    R.layout.row_delivery_tip) {
    /**
     * Does the same as assigning deliveryTipIdSelected directly.
     */
    fun setMDeliveryTipIdSelected(deliveryTipIdSelected: Int) {
        this.deliveryTipIdSelected = deliveryTipIdSelected
    }

    /**
     * At -1 no row is highlighted unless an item's idNum is also -1.
     */
    var deliveryTipIdSelected: Int = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out DeliveryTip> {
        return DeliveryTipViewHolder(view)
    }

    private inner class DeliveryTipViewHolder(itemView: View) :
        RecyclerViewHolder<DeliveryTip>(itemView) {
        var ivDeliveryTip: ImageView?
        var tvDeliveryTipTitle: InManageTextView?

        init {
          ivDeliveryTip = itemView.findViewById(R.id.ivDeliveryTip)
            tvDeliveryTipTitle =  itemView.findViewById(R.id.tvDeliveryTipTitle)

        }

        override fun updateRowData(item: DeliveryTip, position: Int, payloads: List<DeliveryTip>) {
            // A null icon skips the image load.
            item.icon?.let { ImageUtils.loadImage(it, ivDeliveryTip) }
            // In RTL languages the price is prefixed with a right-to-left mark
           val amount= if(!(app() as McApplication).languageManager.isRTL)NumberUtils.removeSignFromPrice(""+item.amount,app() as Context) else "\u200F"+NumberUtils.removeSignFromPrice(""+item.amount,app() as Context)
            // A positive amount shows the price text and zero or a negative amount shows the
            // title, so amount 15 shows the price and amount 0 shows the title.
            tvDeliveryTipTitle!!.text = if(item.amount > 0)amount else item.title
            // Both colours are set on every bind, so a reused row never keeps an old highlight.
            itemView.setBackgroundColor(if(item.idNum == deliveryTipIdSelected)app().resources.getColor(R.color.yellow_color) else app().resources.getColor(R.color.white))
        }
    }

}
