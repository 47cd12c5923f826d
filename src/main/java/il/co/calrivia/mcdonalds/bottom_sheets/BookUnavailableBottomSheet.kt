/*
 * Shows a book the user does not own. The titles and main image come from the library response;
 * the name and cover come from the book. Both fields are read only in initTexts, so they must be
 * assigned before the sheet builds its views. A field that is still null leaves its texts empty
 * and its image not loaded.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.boosks.BookCatalogItem
import il.co.calrivia.mcdonalds.server_responses.GetUserLibraryResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

/**
 * Shown for a book of the library the user does not own yet, with the library's "not owned"
 * texts and image. response and book must be set before the sheet is shown.
 */
class BookUnavailableBottomSheet : BaseBottomSheet() {

	private var ivClose: ImageView? = null
	private var ivMainImage: ImageView? = null
	private var ivBookCover: ImageView? = null
	private var tvBookName: InManageTextView? = null
	private var tvTitle: InManageTextView? = null
	private var tvSubTitle: InManageTextView? = null

	var response: GetUserLibraryResponse? = null
	var book: BookCatalogItem? = null

	override fun getContentResource(): Int {
		return R.layout.bottomsheet_book_unavailable
	}

	override fun initViews(view: View) {
		ivClose = view.findViewById(R.id.ivClose)
		ivMainImage = view.findViewById(R.id.ivMainImage)
		ivBookCover = view.findViewById(R.id.ivBookCover)
		tvBookName = view.findViewById(R.id.tvBookName)
		tvTitle = view.findViewById(R.id.tvTitle)
		tvSubTitle = view.findViewById(R.id.tvSubTitle)
	}

	override fun initTexts(view: View, translations: Translations) {
		tvTitle?.text = response?.popupNotOwnedTitle
		tvSubTitle?.text = response?.popupNotOwnedSubTitle
		tvBookName?.text = book?.bookName
		// A missing or empty image address skips loading, leaving the image view as the layout
		// defines it.
		response?.popupNotOwnedMainImage?.takeIf { it.isNotEmpty() }?.let { ImageUtils.loadImage(it, ivMainImage) }
		// The cover follows the same rule: it loads only when the book has a non-empty cover
		// address.
		book?.bookCover?.takeIf { it.isNotEmpty() }?.let { ImageUtils.loadImage(it, ivBookCover) }
	}

	override fun initListeners() {
		// Closing is the only action the sheet offers.
		ivClose?.setOnClickListener {
			dismissAllowingStateLoss()
		}
	}
}
