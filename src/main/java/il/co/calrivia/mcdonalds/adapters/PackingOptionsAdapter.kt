/*
 * Shows packing types as rows with a title, subtitle and image, reusing the same row layout as
 * OrderTypeAdapter. A click passes the list entry at the row's bound position to the listener set
 * through setOnPackingTypeClickListener, and clicks are ignored until one is set.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.PackingType
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class PackingOptionsAdapter(mItems: MutableList<PackingType>) : BaseRecyclerAdapter<PackingType>(mItems, R.layout.row_order_or_packing_type) {

    private var onItemClickListener: ((PackingType) -> Unit)? = null

    inner class PackingTypeViewHolder(itemView: View) : RecyclerViewHolder<PackingType>(itemView) {
        var tvTitle: InManageTextView = itemView.findViewById(R.id.tvTitle)
        var tvSubTitle: InManageTextView = itemView.findViewById(R.id.tvSubTitle)
        var ivOrderTypeImage: ImageView = itemView.findViewById(R.id.ivOrderTypeImage)

        override fun updateRowData(
            item: PackingType,
            position: Int,
            payloads: List<PackingType>
        ) {
            tvTitle.text = item.title
            tvSubTitle.text = item.subtitle
            ImageUtils.loadImage(item.imageUrl, ivOrderTypeImage)

            itemView.setOnClickListener {
                // Hands over the list entry at the bound position rather than the item captured at
                // bind time.
                onItemClickListener?.invoke(mItems!![position])
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out PackingType> {
            return PackingTypeViewHolder(view)
    }

    fun setOnPackingTypeClickListener(listener: (PackingType) -> Unit) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int {
        // Reports zero rows when the backing list is null.
        return mItems?.size ?: 0
    }
}
