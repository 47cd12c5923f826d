/*
 * Shows a bottom sheet after a KashCash payment error, fills its texts from translation keys and
 * reports the user's choice through OnKashCashErrorButtonsClicked. The views are looked up in
 * initViews and then used by initTexts and initListeners. Because every view is nullable, a view
 * that is missing is skipped by the safe calls instead of failing.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class KashCashErrorBottomSheet : BaseBottomSheet() {
	/**
	 * The caller sets this before the sheet is shown. If it stays null, both buttons still close
	 * the sheet but no one is told which was chosen.
	 */
	var onKashCashErrorButtonsClicked: OnKashCashErrorButtonsClicked?= null

	var ivClose: ImageView?= null
	var tvErrorText: InManageTextView?= null
	var btnTryAgain: InManageTextView?= null
	var btnChooseAnotherPayment: InManageTextView?= null

	interface OnKashCashErrorButtonsClicked {
		fun onTryAgainClicked()
		fun onChooseAnotherPaymentClicked()
	}

	override fun getContentResource() : Int {
		return R.layout.bottom_sheet_kash_cash_error
	}

	override fun initViews(view : View) {
		tvErrorText = view.findViewById(R.id.tvErrorText)
		btnTryAgain = view.findViewById(R.id.btnTryAgain)
		btnChooseAnotherPayment = view.findViewById(R.id.btnChooseAnotherPayment)
		ivClose = view.findViewById(R.id.ivCloseDialog)
	}

	override fun initTexts(view: View, translations : Translations) {

		tvErrorText?.text = translations.getTranslation("mobile_kash_cash_cancelled_text")
		btnTryAgain?.text = translations.getTranslation("mobile_kash_cash_try_again_btn_label")
		btnChooseAnotherPayment?.text = translations.getTranslation("mobile_kash_cash_switch_payment_btn_label")
	}

	override fun initListeners() {
		// The listener is notified first and the sheet closes after. The close icon below only
		// dismisses and notifies no one.
		btnTryAgain?.setOnClickListener {
			onKashCashErrorButtonsClicked?.onTryAgainClicked()
			dismissAllowingStateLoss()
		}

		btnChooseAnotherPayment?.setOnClickListener {
			onKashCashErrorButtonsClicked?.onChooseAnotherPaymentClicked()
			dismissAllowingStateLoss()
		}

		ivClose?.setOnClickListener{
			dismissAllowingStateLoss()
		}
	}
}
