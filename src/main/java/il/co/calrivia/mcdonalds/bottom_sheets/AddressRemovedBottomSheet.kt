/*
 * Bottom sheet telling the user that a saved address was removed. initViews binds three views,
 * initTexts fills them from translations and initListeners wires them. The fields are lateinit, so
 * initViews must run before the other two. The confirm button and the close icon both just dismiss
 * the sheet.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * Tells the user that a saved address was removed.
 */
class AddressRemovedBottomSheet : BaseBottomSheet() {

	private lateinit var ivClose: ImageView
	private lateinit var tvTitle: InManageTextView
	private lateinit var btnConfirm: InManageTextView

	override fun getContentResource(): Int {
		return R.layout.bottom_sheet_address_removed
	}

	override fun initViews(view: View) {
		ivClose = view.findViewById(R.id.ivClose)
		tvTitle = view.findViewById(R.id.tvTitle)
		btnConfirm = view.findViewById(R.id.btnConfirm)
	}

	override fun initTexts(view: View, translations: Translations) {
		tvTitle.text = translations.getTranslation("mobile_my_account_my_addresses_removed")
		btnConfirm.text = translations.getTranslation("mobile_alert_btn_confirm")
	}

	override fun initListeners() {
		btnConfirm.setOnClickListener {
			// Dismissing with state loss allowed does not throw when the host's state has already
			// been saved.
			dismissAllowingStateLoss()
		}

		ivClose.setOnClickListener {
			dismissAllowingStateLoss()
		}
	}
}
