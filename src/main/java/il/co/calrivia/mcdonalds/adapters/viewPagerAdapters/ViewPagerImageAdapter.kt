package il.co.calrivia.mcdonalds.adapters.viewPagerAdapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.HomePageSale
import il.co.calrivia.utils.images_fetcher.ImageUtils

class ViewPagerImageAdapter(
    mItems: MutableList<HomePageSale>
) : BaseRecyclerAdapter<HomePageSale>(mItems, R.layout.row_banner) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out HomePageSale> {
        return ViewPagersImagesViewHolder(view)
    }

    inner class ViewPagersImagesViewHolder(itemView: View) :
        RecyclerViewHolder<HomePageSale>(itemView) {

        private val ivBanner: ImageView = itemView.findViewById(R.id.ivImage)

        override fun updateRowData(
            item: HomePageSale,
            position: Int,
            payloads: List<HomePageSale>
        ) {
            // Banners without a new-design image are not resized or reloaded, so a recycled view
            // keeps its previous image.
            if (!item.imageNewDesign.isNullOrEmpty()) {
                // The height from the general declaration is used as raw pixels; 400 applies when
                // it is missing.
                val h = McApplication.app.generalDeclaration?.homePageBannerHeight ?: 400
                ivBanner.layoutParams = ivBanner.layoutParams.apply { height = h; width = ViewGroup.LayoutParams.MATCH_PARENT };
                // Crops to fill the fixed-height, full-width slot; requestLayout applies the new
                // size.
                ivBanner.scaleType = ImageView.ScaleType.CENTER_CROP; ivBanner.requestLayout()
                ImageUtils.loadImage(item.imageNewDesign, ivBanner)
            }
        }
    }

    /**
     * The pager swipes endlessly: the item count is very large and the
     * position wraps around the size of the list.
     */
    override fun getItemAt(position: Int): HomePageSale? = super.getItemAt(position % mItems!!.size)

    /**
     * Gives the pager an effectively endless range to swipe through; an empty list reports no
     * items, since getItemAt would divide by zero.
     */
    override fun getItemCount(): Int = if (mItems.isNullOrEmpty()) 0 else Int.MAX_VALUE
}
