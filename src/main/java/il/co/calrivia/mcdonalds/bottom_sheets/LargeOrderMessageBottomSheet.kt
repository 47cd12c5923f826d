/*
 * Shows a bottom sheet that warns about a large order, with a translated title and button and a
 * subtitle passed in by the caller. The close icon, the yes button and a back press each end in
 * one call to OnLargeOrderMessageShown, so the caller can go on from there.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class LargeOrderMessageBottomSheet(var subTitle: String) : BaseBottomSheet() {

	var ivClose: ImageView? = null
	var tvTitle: InManageTextView? = null
	var tvSubTitle: InManageTextView? = null
	var btnYes: InManageTextView? = null
	var onLargeOrderMessageShown: OnLargeOrderMessageShown? = null

	/**
	 * The framework uses this no-arg constructor when it recreates a fragment, and it leaves the
	 * subtitle empty.
	 */
	constructor() : this("")

	override fun getContentResource(): Int {
		return R.layout.bottom_sheet_big_order_message
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// setStyle has to run here, before the dialog is created, or the custom theme is not
		// applied.
		setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialogThemeCustom)
	}

	override fun initViews(view: View) {
		ivClose = view.findViewById(R.id.ivClose)
		tvTitle = view.findViewById(R.id.tvTitle)
		tvSubTitle = view.findViewById(R.id.tvSubTitle)
		btnYes = view.findViewById(R.id.btnYes)
	}

	override fun initTexts(view: View, translations: Translations) {
		btnYes?.text = translations.getTranslation("mobile_large_order_ok_btn_placeholder")
		tvTitle?.text = translations.getTranslation("mobile_large_order_title_placeholder")
		tvSubTitle?.text = subTitle
	}

	override fun initListeners() {
		ivClose?.setOnClickListener {
			// The sheet is dismissed first, and the listener is called after that.
			dismissAllowingStateLoss()
			onLargeOrderMessageShown?.onLargeOrderMessageShown()
		}

		btnYes?.setOnClickListener {
			dismissAllowingStateLoss()
			onLargeOrderMessageShown?.onLargeOrderMessageShown()
		}
	}

	interface OnLargeOrderMessageShown {
		fun onLargeOrderMessageShown()
	}

	override fun onBackPressed() {
		super.onBackPressed()
		onLargeOrderMessageShown?.onLargeOrderMessageShown()
	}
}
