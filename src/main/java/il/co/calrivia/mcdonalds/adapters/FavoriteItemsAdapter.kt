/*
 * Lists saved favourite items with a title, an image and a subtitle built from their sub-item
 * titles. Heart and plus taps are passed to the listener stored on the adapter.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.FavoriteItem
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class FavoriteItemsAdapter(mItem: MutableList<FavoriteItem>) :
  BaseRecyclerAdapter<FavoriteItem>(mItem, R.layout.row_favorite_item) {
  /**
   * Read at click time, so it can be set after rows are bound; while it is null, taps do nothing.
   */
  var onFavoriteItemClickListener: OnFavoriteItemClickListener? = null

  override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out FavoriteItem> {
    return FavoriteItemViewHolder(view)
  }

  private inner class FavoriteItemViewHolder(itemView: View) : RecyclerViewHolder<FavoriteItem>(itemView) {
    private val ivPlus: InManageTextView = itemView.findViewById(R.id.ivPlus)
    private val ivItemImage: ImageView = itemView.findViewById(R.id.ivItemImage)
    private val tvTitle: InManageTextView = itemView.findViewById(R.id.tvTitle)
    private val tvSubtitle: InManageTextView = itemView.findViewById(R.id.tvSubtitle)
    private val ivHeart: ImageView = itemView.findViewById(R.id.ivHeart)

    override fun updateRowData(item: FavoriteItem, position: Int, payloads: List<FavoriteItem>) {
      tvTitle.text = item.title
      tvSubtitle.text = makeSubItemsTitle(item)
      // A failed image load is printed and skipped, so the row still shows its text.
      try {
        ImageUtils.loadImage(item.imageUrl, ivItemImage)
      } catch (e: Exception) {
        e.printStackTrace()
      }
      // Listeners are reassigned on every bind, so a recycled holder reports its current item.
      ivHeart.setOnClickListener { onFavoriteItemClickListener?.onHeartClicked(item) }
      ivPlus.setOnClickListener { onFavoriteItemClickListener?.onPlusClicked(item) }
    }

    /**
     * Returns null when there is no saved order or sub-item list, and an empty string for an empty
     * list. Two sub-items titled Fries and Cola give "Fries\nCola". A null title becomes the text
     * "null".
     */
    fun makeSubItemsTitle(item: FavoriteItem): String? =
      item.savedOrderItem?.iSubItems?.joinToString("\n") { "${it.title}" }

  }

  interface OnFavoriteItemClickListener {
    fun onHeartClicked(favoriteItem: FavoriteItem)
    fun onPlusClicked(favoriteItem: FavoriteItem)
  }
}
