/*
 * Shows each shelf as a row of three book cover slots. Each bind hides all slots, then fills one
 * slot per book: unowned covers get a shared grayscale filter, owned favorites get a badge, and
 * every cover carries the adapter's shared gradient foreground and a tap that goes to
 * onBookListener.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.boosks.BookCatalogItem
import il.co.calrivia.mcdonalds.server_responses.Shelf
import il.co.calrivia.utils.images_fetcher.ImageUtils

class LibraryBooksAdapter :
    BaseRecyclerAdapter<Shelf> {
    /**
     * Built once, on first use, from the current RTL setting; the same drawable is then set on
     * every cover view of every holder.
     */
    private val coverGradient by lazy { ImageUtils.createGradientForCoverBook(isRTL = app().languageManager.isRTL) }
    /**
     * Saturation 0 makes this a grayscale filter.
     */
    private val grayColorFilter by lazy {
        val matrix = ColorMatrix()
        matrix.setSaturation(0F)
        ColorMatrixColorFilter(matrix)
    }

    var onBookListener: OnBookClickListener? = null

    constructor(items: List<Shelf>) : super(items, R.layout.item_library_book) {}

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out Shelf> =
        LibraryBookViewHolder(view)

    private inner class LibraryBookViewHolder(view: View) : RecyclerViewHolder<Shelf>(view) {

        private val bookViews: List<ImageView>
        private val favoriteBookViews: List<ImageView>

        init {
            bookViews = listOf<ImageView>(
                view.findViewById(R.id.book1),
                view.findViewById(R.id.book2),
                view.findViewById(R.id.book3)
            )
            favoriteBookViews = listOf<ImageView>(
                view.findViewById(R.id.book1Favorite),
                view.findViewById(R.id.book2Favorite),
                view.findViewById(R.id.book3Favorite)
            )
            bookViews.forEach { it.foreground = coverGradient }
        }

        override fun updateRowData(item: Shelf, position: Int, payloads: List<Shelf>) {
            // Holders are recycled, so slots and badges left from an earlier, longer shelf are
            // hidden first. A shelf must hold at most three books, since index 3 has no slot in
            // these lists.
            bookViews.forEach { it.visibility = View.GONE }
            favoriteBookViews.forEach { it.visibility = View.GONE }

            item.books.forEachIndexed { index, book ->
                val bookView = bookViews[index]
                val favoriteBookView = favoriteBookViews[index]
                bookView.visibility = View.VISIBLE

                ImageUtils.loadImage(book.bookCover, bookView)

                if (!book.isOwned) {
                    bookView.colorFilter = grayColorFilter
                } else {
                    // Cleared because a recycled view may still carry the gray filter from an
                    // unowned book.
                    bookView.colorFilter = null
                    if (book.isFavorite) favoriteBookView.visibility = View.VISIBLE
                }

                // onBookListener is read at tap time, so setting it after binding still takes
                // effect.
                bookView.setOnClickListener { onBookListener?.onBookSelected(book) }
            }
        }

    }

    interface OnBookClickListener {
        fun onBookSelected(book: BookCatalogItem)
    }
}
