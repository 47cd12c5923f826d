/*
 * Lists account actions, each row showing a title, an icon and a direction arrow. The holder picks
 * the icon source per item, either a bundled drawable or an image loaded from imageUrl, and picks
 * the arrow drawable from the current language's layout direction.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.MyAccountActionItem
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class MyAccountAdapter(myAccountActionItems: List<MyAccountActionItem>) : BaseRecyclerAdapter<MyAccountActionItem>(myAccountActionItems, R.layout.row_my_account_item) {


    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<MyAccountActionItem> {
        return MyAccountActionViewHolder(view)
    }


    inner class MyAccountActionViewHolder(view: View) : RecyclerViewHolder<MyAccountActionItem>(view) {

        private var ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        private var tvItemTitle: InManageTextView = view.findViewById(R.id.tvItemTitle)
        private var ivArrow : ImageView = view.findViewById(R.id.ivArrow)

        override fun updateRowData(item: MyAccountActionItem, position: Int, payloads: List<MyAccountActionItem>) {
            tvItemTitle.text = item.title

            // The drawable is used only when there is no URL: an item with a non-zero
            // drawableResourceId and a non-empty imageUrl still loads the URL.
            if (item.drawableResourceId != 0 && item.imageUrl.isNullOrEmpty()) {
                ivIcon.setImageResource(item.drawableResourceId)
                // RTL gets ic_thin_green_arrow and LTR gets the _ltr variant; both branches make
                // this same choice.
                ivArrow.setImageResource(if (app().languageManager.isRTL) R.drawable.ic_thin_green_arrow else R.drawable.ic_thin_green_arrow_ltr)
            } else {
                // Any exception from loading is printed and swallowed, so the arrow below is still
                // set for this row.
                try {
                    ImageUtils.loadImage(item.imageUrl, ivIcon)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ivArrow.setImageResource(if (app().languageManager.isRTL) R.drawable.ic_thin_green_arrow else R.drawable.ic_thin_green_arrow_ltr)
            }
        }
    }
}
