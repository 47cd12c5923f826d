/*
 * Binds meal cards into company rows, each with a title, a logo and a click listener that passes
 * the card to onCompanyCardClickedListener. A card whose isExternal is 3 is grayed out and made
 * unclickable while McApplication's payment manager reports the wallet unavailable. That flag is
 * set when ChoosePaymentMethodDialogListAdapter binds its wallet row. Every other card, or the
 * same card once the wallet is available, is restored to its default look.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class CompaniesAdapter(mItems: List<MealCard>) : BaseRecyclerAdapter<MealCard>(mItems, R.layout.row_company) {

    private val GRAY_COLOR = Color.GRAY
    /**
     * A zero-saturation matrix makes the logo grayscale. It is created on first use and shared by
     * all rows.
     */
    private val grayColorFilter: ColorMatrixColorFilter by lazy {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        ColorMatrixColorFilter(matrix)
    }
    var onCompanyCardClickedListener: OnCompanyCardClickedListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup, view: View, viewType: Int
    ): RecyclerViewHolder<out MealCard> {

        return CompanyViewHolder(view)
    }

    private inner class CompanyViewHolder(itemView: View) : RecyclerViewHolder<MealCard>(itemView) {
        // Define UI views
        var ivCompanyLogo: ImageView = itemView.findViewById(R.id.ivCompanyLogo)
        var tvCompanyTitle: InManageTextView = itemView.findViewById(R.id.tvCompanyTitle)
        /**
         * Taken once from the layout, before any bind changes it, so a recycled row that was
         * grayed can get its original colors back.
         */
        private val defaultTitleColors = tvCompanyTitle.textColors

        override fun updateRowData(item: MealCard, position: Int, payloads: List<MealCard>) {

            tvCompanyTitle.text = item.title
            // An exception while loading the image is printed and the rest of the row is still
            // bound.
            try {
                item.image?.let { image -> ImageUtils.loadImage(image, ivCompanyLogo) }
            }catch (ex : Exception)
            {
                ex.printStackTrace()
            }
            // Setting a click listener makes the view clickable again in Android, so the state
            // block below has to come after it to keep a disabled row unclickable.
            itemView.setOnClickListener { view ->
                onCompanyCardClickedListener?.onCompanyCardClicked(item)
            }
            
            // Check if this is McWallet and wallet is disabled
            if (item.isExternal == 3 && !McApplication.app.mcPaymentManager.mcWalletAvailable) {
                itemView.isClickable = false
                itemView.isEnabled = false
                tvCompanyTitle.setTextColor(GRAY_COLOR)
                ivCompanyLogo.colorFilter = grayColorFilter
            } else {
                itemView.isClickable = true
                itemView.isEnabled = true
                tvCompanyTitle.setTextColor(defaultTitleColors)
                ivCompanyLogo.colorFilter = null
            }
        }
    }

    interface OnCompanyCardClickedListener {
        fun onCompanyCardClicked(companyCard: MealCard)
    }
}
