/*
 * Shows saved order items as rows with an image, title, up to three sub-item lines, an add button
 * and a favorite heart. The adapter-wide shouldShowHeartIcon flag and the per-item
 * isShowActionButtons flag together decide the heart's visibility, while the add button depends
 * only on the item flag. Clicks go out through OnOrderItemClickedListener; the heart click hands
 * over a callback so the row can redraw its icon once the caller has changed the favorite state.
 * Listeners are attached again on every bind, so each click uses the item bound at that moment.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.SavedOrderItem
import il.co.calrivia.mcdonalds.data.SavedOrderSubItem
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class OrderItemsAdapter(
    mItem: List<SavedOrderItem>,
) : BaseRecyclerAdapter<SavedOrderItem?>(mItem, R.layout.row_favorite_item_for_order) {

    /**
     * Read only during binding, so changing it affects rows bound afterwards, not rows already on
     * screen.
     */
    var shouldShowHeartIcon: Boolean = true

    var onOrderItemClickedListener: OnOrderItemClickedListener? = null

    private inner class OrderItemsViewHolder(itemView: View) :
        RecyclerViewHolder<SavedOrderItem>(itemView) {


        private val ivPlus: InManageTextView = itemView.findViewById(R.id.ivPlus)
        private val ivItemImage: ImageView = itemView.findViewById(R.id.ivItemImage)
        private val tvTitle: InManageTextView = itemView.findViewById(R.id.tvTitle)
        private val tvSubtitle: InManageTextView = itemView.findViewById(R.id.tvSubtitle)
        private val ivHeart: ImageView = itemView.findViewById(R.id.ivHeart)


        override fun updateRowData(
            item: SavedOrderItem,
            position: Int,
            payloads: List<SavedOrderItem>
        ) {
            tvTitle.text = item.title
            tvSubtitle.text = makeSubItemsTitle(item.subItems)

            // Runs before the visibility line below, which then applies the adapter flag on top of
            // the item flag.
            toggleFavIcon()

            // A failure while starting the image load is printed and the rest of the row still
            // binds.
            try {
                ImageUtils.loadImage(item.imageUrl, ivItemImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            ivHeart.visibility = if (shouldShowHeartIcon && item.isShowActionButtons) View.VISIBLE else View.GONE

            ivHeart.setOnClickListener {

                onOrderItemClickedListener?.onHeartClicked(item){

                    // Inside the callback this re-reads item and ignores shouldShowHeartIcon,
                    // so the heart can reappear even when the adapter flag hides it.
                    toggleFavIcon()
                }

            }

            ivPlus.setOnClickListener {
                // Guarded here as well as hidden below, so a click on a row without action buttons
                // does nothing.
                if(item.isShowActionButtons)
                    onOrderItemClickedListener?.onAddItemClicked(item)
            }

            ivPlus.visibility = if (item.isShowActionButtons) View.VISIBLE else View.GONE

        }


        /**
         * Uses the holder's currently bound item; if none is bound, the heart is hidden. The
         * filled s53_heart drawable marks a favorite and heart marks a non-favorite, and the image
         * is only set while the heart is shown.
         */
        private fun toggleFavIcon() {
            val shouldShowIcon = item?.isShowActionButtons?:false
            ivHeart.visibility = if (shouldShowIcon) View.VISIBLE else View.GONE

            if (shouldShowIcon) {
                val savedOrderResId = if(item?.isFavorite?:false) R.drawable.s53_heart else R.drawable.heart
                ivHeart.setImageResource(savedOrderResId)
            }
        }

        /**
         * Example: sub-items A, B, C, D give "A\nB\nC", and an empty list gives an empty string;
         * trimEnd also strips trailing whitespace from the last title.
         */
        fun makeSubItemsTitle(subItems: List<SavedOrderSubItem>): String {
            val subTitle = StringBuilder()
            val iterator = subItems.iterator()
            var i: Int = 0
            while (iterator.hasNext()) {
                val subItem = iterator.next()
                if (i >= 3) {
                    break
                }
                val title = subItem.title
                subTitle.append(title).append("\n")
                i += 1
            }
            return subTitle.toString().trimEnd()
        }

    }

    interface OnOrderItemClickedListener{
        fun onAddItemClicked(savedOrderItem: SavedOrderItem)
        /**
         * The caller runs onFavStateChanged after updating isFavorite so the row can redraw its
         * heart.
         */
        fun onHeartClicked(savedOrderItem: SavedOrderItem, onFavStateChanged: () -> Unit)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out SavedOrderItem?> {
        return OrderItemsViewHolder(view)
    }
}
