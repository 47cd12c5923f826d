/*
 * Shows a bottom sheet whose title, subtitle, body, button text and picture come from a
 * GetBookCatalogResponse, not from translations. The caller sets response before the views are
 * filled. It may also set onDismissCallback, which runs whenever the sheet is dismissed. A touch
 * outside the sheet does not close it.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.server_responses.GetBookCatalogResponse
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class LibraryCollectBooksBottomSheet : BaseBottomSheet() {
	private var tvTitle: InManageTextView? = null
	private var ivCloseDialog: ImageView? = null
	private var ivBooks: ImageView? = null
	private var tvSubtitle: InManageTextView? = null
	private var tvContent: InManageTextView? = null
	private var btnContinue: InManageTextView? = null

	var response: GetBookCatalogResponse? = null

	var onDismissCallback: (() -> Unit)? = null

	/**
	 * Limits the sheet to 90% of the screen height, cut down to whole pixels, so a 2000 px screen
	 * gives 1800. With no activity attached it falls back to the base class's expanded height.
	 */
	override fun getMaxExpandedHeight(): Int {
		return activity?.let { (ScreenUtils.getScreenHeightInPixels(it) * 0.9).toInt() }
			?: super.getExpandedHeight()
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return super.onCreateDialog(savedInstanceState).apply {
			setCanceledOnTouchOutside(false)
		}
	}

	override fun getContentResource() : Int {
		return R.layout.bottomsheet_library_collect_books
	}
	
	override fun initViews(view : View) {
		tvTitle = view.findViewById(R.id.tvTitle)
		ivCloseDialog = view.findViewById(R.id.ivCloseDialog)
		ivBooks = view.findViewById(R.id.ivBooks)
		tvSubtitle = view.findViewById(R.id.tvSubtitle)
		tvContent = view.findViewById(R.id.tvContent)
		btnContinue = view.findViewById(R.id.btnContinue)
	}
	
	override fun initTexts(view : View, translations : Translations) {
		// If response is still null at this point, each of these texts is set to null.
		tvTitle?.text = response?.title
		tvSubtitle?.text = response?.subTitle
		btnContinue?.text = response?.button
		tvContent?.text = response?.content
		ImageUtils.loadImage(response?.mainImage.toString(), ivBooks)
	}
	
	override fun initListeners() {
		ivCloseDialog?.setOnClickListener {
			dismissAllowingStateLoss()
		}

		btnContinue?.setOnClickListener {
			dismissAllowingStateLoss()
		}
	}

	/**
	 * Runs for the close icon, the continue button and any other kind of dismissal, so the
	 * callback treats them all the same.
	 */
	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		onDismissCallback?.invoke()
	}
}
