/*
 * Shows order types as rows with a title, subtitle and image, and reports a row click to a single
 * listener set through setOnOrderTypeClickListener. Until a listener is set, clicks are ignored.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.OrderType
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class OrderTypeAdapter(mItems: MutableList<OrderType>) :
    BaseRecyclerAdapter<OrderType>(mItems, R.layout.row_order_or_packing_type) {
    private var onItemClickListener: ((OrderType) -> Unit)? = null


    inner class OrderTypeViewHolder(itemView: View) : RecyclerViewHolder<OrderType>(itemView) {

        var tvTitle: InManageTextView = itemView.findViewById(R.id.tvTitle)
        private val tvSubTitle: InManageTextView = itemView.findViewById(R.id.tvSubTitle)
        private val ivOrderTypeImage: ImageView = itemView.findViewById(R.id.ivOrderTypeImage)

        override fun updateRowData(item: OrderType, position: Int, payloads: List<OrderType>) {
            tvTitle.text = item.title
            tvSubTitle.text = item.subtitle
            // A null imageUrl is passed as an empty string.
            ImageUtils.loadImage(item.imageUrl ?: "", ivOrderTypeImage)

            // The click passes the bound item, but only when the list entry at the bound position
            // is not null.
            itemView.setOnClickListener {
                if (mItems?.get(position) != null) {
                    onItemClickListener?.invoke(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<OrderType> {
            return OrderTypeViewHolder(view)
    }

    fun setOnOrderTypeClickListener(listener: (OrderType) -> Unit) {
        onItemClickListener = listener
    }
}
