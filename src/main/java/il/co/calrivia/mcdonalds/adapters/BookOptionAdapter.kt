/*
 * Shows selectable book catalog items in a list and tracks the chosen book through its id string
 * in selectedItemId, which each row compares against its own bookId while binding. Tapping a row
 * stores that id, rebinds every row so the old highlight clears, and then reports the book to
 * onBookSelectedListener. Owned books are drawn gray and faded and their rows are disabled. The
 * gradient and grayscale filter are built lazily once per adapter and shared by all of its view
 * holders.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.boosks.BookCatalogItem
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

/**
 * Adapter for selectable book option
 */
class BookOptionAdapter(
    items: MutableList<BookCatalogItem>,
    var selectedItemId: String?,
) :
    BaseRecyclerAdapter<BookCatalogItem>(
        items,
        R.layout.view_selectable_book
    ) {

    var onBookSelectedListener: OnBookSelectedListener? = null

    /**
     * The lazy delegate reads the language direction on first use only, so the value stays fixed
     * for the adapter's lifetime.
     */
    private val rtl by lazy { app().languageManager.isRTL }

    // The gradient's first parameter keeps its default value
    private val coverGradient by lazy {
        ImageUtils.createGradientForCoverBook(isRTL = isRTL())
    }

    /**
     * A saturation of 0 turns the colour matrix into a grayscale filter, which owned covers use.
     */
    private val grayColorFilter by lazy {
        ColorMatrix().run {
            setSaturation(0f)
            ColorMatrixColorFilter(this)
        }
    }

    fun isRTL(): Boolean {
        return rtl
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int,
    ): RecyclerViewHolder<out BookCatalogItem> {
        return BookOptionViewHolder(view)
    }

    private inner class BookOptionViewHolder(view: View) :
        RecyclerViewHolder<BookCatalogItem>(view) {
        private val ivIcon: ImageView = view.findViewById(R.id.ivItemImage)
        private val gradientOverlay: View = view.findViewById(R.id.gradientOverlay)
        private val tvTitle: InManageTextView = view.findViewById(R.id.tvItemText)
        private val tvOwnedText: InManageTextView = view.findViewById(R.id.tvOwnedText)
        private val rlContainer: RelativeLayout = view.findViewById(R.id.rlContainer)

        /**
         * Each holder does this once, so every row's overlay uses the same gradient instance.
         */
        init {
            gradientOverlay.background = coverGradient
            ivIcon.scaleType = ImageView.ScaleType.FIT_CENTER
            ivIcon.adjustViewBounds = true
        }

        override fun updateRowData(
            item: BookCatalogItem,
            position: Int,
            payloads: List<BookCatalogItem>,
        ) = with(item) {
            ImageUtils.loadImage(item.bookCover, ivIcon)
            // The match is done on strings: selectedItemId "12" matches a bookId of 12, and a null
            // selectedItemId matches no row.
            val itemSelected = selectedItemId == item.bookId.toString()
            rlContainer.foreground =
                if (itemSelected) {
                    ContextCompat.getDrawable(app(), R.drawable.fg_selected_book)
                } else {
                    null
                }
            tvTitle.text = item.bookName
            tvTitle.setTypefaceByLanguage(
                if (itemSelected) {
                    TypeFaceType.BOLD
                } else {
                    TypeFaceType.REGULAR
                }
            )
            // Both branches set every property because holders are recycled; without the reset, a
            // gray, disabled look would carry over to an unowned book bound into the same row.
            if (item.isOwned) {
                tvOwnedText.visibility = View.VISIBLE
                tvOwnedText.text = item.bookInLibrary
                ivIcon.setColorFilter(grayColorFilter)
                ivIcon.alpha = 0.4f
                tvTitle.alpha = 0.4f
                itemView.isEnabled = false
            } else {
                tvOwnedText.visibility = View.GONE
                ivIcon.colorFilter = null
                ivIcon.alpha = 1f
                tvTitle.alpha = 1f
                itemView.isEnabled = true
            }
            // The listener is set again on each bind so it captures the current item.
            // notifyDataSetChanged rebinds all rows, which removes the foreground and bold type
            // from the previously selected one.
            itemView.setOnClickListener {
                selectedItemId = item.bookId.toString()
                notifyDataSetChanged()
                onBookSelectedListener?.onBookSelected(item)
            }
        }
    }

    interface OnBookSelectedListener {

        fun onBookSelected(item: BookCatalogItem)
    }
}
