package il.co.calrivia.mcdonalds.adapters.viewPagerAdapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R

/**
 * Shows the bullet indicators of a pager.
 * It has no call back and you cant select it.
 */

class BulletAdapter(mItems: MutableList<Boolean>) :
    BaseRecyclerAdapter<Boolean>(mItems, R.layout.row_bullet) {

    /**
     * Starts at 0, so the first bullet is the one cleared on the first call.
     */
    private var selectedPage = 0

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out Boolean> {
        return BulletBranchViewHolder(view)
    }

    /**
     * Marks [newPosition] as the selected bullet and clears the previously selected one.
     */
    fun setSelectedPage(newPosition: Int) {
        // Clears the old index before setting the new one, so passing the same index leaves it
        // selected; an index outside the list throws.
        mItems?.let { items ->
            items[selectedPage] = false
            items[newPosition] = true
            selectedPage = newPosition
        }
        // Redraws every bullet, because two rows change at once.
        notifyDataSetChanged()
    }

    private inner class BulletBranchViewHolder(itemView: View) :
        RecyclerViewHolder<Boolean>(itemView) {

        private var ivImageToShow: ImageView? = itemView.findViewById(R.id.ivImageToShow)

        override fun updateRowData(item: Boolean, position: Int, payloads: List<Boolean>) {
            ivImageToShow?.setImageResource(if (item) R.drawable.radio_btn_on else R.drawable.radio_btn_off)
        }
    }
}
