/*
 * A RecyclerView adapter that shows additional items as selectable rows, each with a title and an
 * image, and keeps one selection by item id. Every bind compares selectedItemId with the row's
 * item id to decide whether the row gets the selection overlay. A tap stores the tapped id,
 * redraws all rows, and then calls the optional click listener.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.interfaces.AdditionalItem
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

/**
 * selectedItemId is public and mutable, so callers can read the last tapped id, and a value they
 * set shows on the next bind.
 */
class AdditionalItemChoosingAdapter(mItems: MutableList<AdditionalItem>, var selectedItemId: String?)
    : BaseRecyclerAdapter<AdditionalItem>(mItems, R.layout.view_selectable_item) {

    /**
     * Stays null until setOnItemClickListener is called; taps still move the selection without it.
     */
    private var onItemClickListener: ((item: AdditionalItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out AdditionalItem> {
        return AdditionalItemChoosingViewHolder(view)
    }

    override fun getItemCount(): Int = mItems.size

    fun setOnItemClickListener(listener: (AdditionalItem) -> Unit) {
        onItemClickListener = listener
    }

    inner class AdditionalItemChoosingViewHolder(view: View) : RecyclerViewHolder<AdditionalItem>(view) {

        private val ivItemImage = view.findViewById<ImageView>(R.id.ivItemImage)!!
        private val tvItemText = view.findViewById<InManageTextView>(R.id.tvItemText)!!
        private val rlContainer = view.findViewById<RelativeLayout>(R.id.rlContainer)!!

        override fun updateRowData(item: AdditionalItem, position: Int, payloads: List<AdditionalItem>) {
            tvItemText.text = item.title
            rlContainer.apply {
                // Non-selected rows get a null foreground explicitly, so a reused row view does
                // not keep an earlier overlay.
                foreground = if (selectedItemId == item.id) {
                    ContextCompat.getDrawable(app() as Context, R.drawable.fg_selected_item)
                } else {
                    null
                }
            }

            // The url depends on the silhouettes from the application's general declaration; when
            // getImageUrl returns null, no load is started.
            item.getImageUrl((app() as McApplication).generalDeclaration?.silhouettes)?.let { url ->
                ImageUtils.loadImage(url, ivItemImage)
            }

            itemView.setOnClickListener {
                selectedItemId = item.id
                // The whole list is refreshed because the previously selected row's position is
                // not kept. The listener runs after this, so it already sees the new
                // selectedItemId.
                notifyDataSetChanged()
                onItemClickListener?.invoke(item)
            }
        }
    }
}
