/*
 * Asks the user to confirm a logout. No and the close icon only dismiss the sheet, while Yes
 * passes the request to the application's account manager. The views are lateinit, so initTexts
 * and initListeners must run after initViews, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class LogoutBottomSheet : BaseBottomSheet(){

	private lateinit var ivClose: ImageView
	private lateinit var ivMcLogo: ImageView
	private lateinit var tvTitle: InManageTextView
	private lateinit var tvSubTitle: InManageTextView
	private lateinit var btnNo: InManageTextView
	private lateinit var btnYes: InManageTextView

	override fun getContentResource(): Int {
		return R.layout.bottom_sheet_logout
	}

	override fun initViews(view: View) {
		ivClose = view.findViewById(R.id.ivClose)
		ivMcLogo = view.findViewById(R.id.ivMcLogo)
		tvTitle = view.findViewById(R.id.tvTitle)
		tvSubTitle = view.findViewById(R.id.tvSubTitle)
		btnNo = view.findViewById(R.id.btnNo)
		btnYes = view.findViewById(R.id.btnYes)
	}

	override fun initTexts(view: View, translations: Translations) {
		tvTitle.text = translations.getTranslation("mobile_my_account_logout")
		tvSubTitle.text = translations.getTranslation("logout_confirm_popup")
		btnYes.text = translations.getTranslation("mobile_alert_btn_yes")
		btnNo.text = translations.getTranslation("mobile_alert_btn_no")
	}

	override fun initListeners() {
		// dismissAllowingStateLoss closes the sheet even when the host has already saved its
		// state, and does not throw.
		btnNo.setOnClickListener {
			dismissAllowingStateLoss()
		}

		btnYes.setOnClickListener {
			// Yes does not dismiss the sheet itself. It only sends the logout request through the
			// shared application instance.
			McApplication.getApp().myAccountManager.sendLogOutRequest()
		}

		ivClose.setOnClickListener {
			dismissAllowingStateLoss()
		}
	}
}
