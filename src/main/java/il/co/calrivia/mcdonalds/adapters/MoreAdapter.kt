/*
 * Lists content pages as rows with a title and an image, and gives the row for one page id a
 * translated accessibility description. Each row view goes to MoreInfoViewHolder, which sets its
 * focus flags once at creation and refreshes the text and image on every bind.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.ContentPage
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class MoreAdapter(contentItems: List<ContentPage>) : BaseRecyclerAdapter<ContentPage>(contentItems, R.layout.row_content_page) {

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<ContentPage> {
        return MoreInfoViewHolder(view)
    }

    inner class MoreInfoViewHolder(view: View) : RecyclerViewHolder<ContentPage>(view) {

        /**
         * Runs once per holder, not per bind: rows stay clickable but cannot take focus, in touch
         * mode or otherwise.
         */
        init {
            itemView.isFocusable = false
            itemView.isFocusableInTouchMode = false
            itemView.isClickable = true
        }

        private var ivContentPage: ImageView = view.findViewById(R.id.ivContentPage)
        private var tvContentPageTitle: InManageTextView = view.findViewById(R.id.tvContentPageTitle)

        override fun updateRowData(item: ContentPage, position: Int, payloads: List<ContentPage>) {

            // Only id "90" changes the row, setting the description that screen readers announce
            // to the translated website button text.
            when(item.id) {
                "94" -> {
                }
                "90" -> {
                    itemView.contentDescription = McApplication.app.appManager.translations.getTranslation("mobile_button_to_website_text")
                }
                else -> {
                }
            }

            tvContentPageTitle.text = item.title

            // A null image becomes an empty string; the fallback drawable is the item's own
            // resource when non-zero, so imgDrawableRes 0 falls back to mc_logo.
            ImageUtils.loadImage(item.image ?: "", ivContentPage,
                    if (item.imgDrawableRes != 0) item.imgDrawableRes else R.drawable.mc_logo)
        }
    }
}
