/*
 * Shows an error sheet with a translated title, a message supplied by the caller, and yes/no
 * buttons. The views are lateinit fields filled in initViews. Calling initTexts or initListeners
 * before initViews throws UninitializedPropertyAccessException. Yes and No are only forwarded to
 * the listener and do not dismiss the sheet, while the close icon only dismisses it.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class CouponUnusedErrorBottomSheet : BaseBottomSheet() {

    var onPopupOptionsClicked: OnPopupOptionsClicked? = null

    private lateinit var ivClose: ImageView
    private lateinit var tvTitle: InManageTextView
    private lateinit var tvSubtitle: InManageTextView
    private lateinit var btnYes: InManageTextView
    private lateinit var btnNo: InManageTextView

    /**
     * Must be set before initTexts runs, because the text is copied once. If it is null, the
     * subtitle is left empty.
     */
    var errorMessageText: String? = null

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_coupon_unused
    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        btnYes = view.findViewById(R.id.btnYes)
        btnNo = view.findViewById(R.id.btnNo)
    }

    override fun initTexts(view: View, translations: Translations) {
        btnYes.text = translations.getTranslation("benefit_confirm_popup_header")
        btnNo.text = translations.getTranslation("benefit_error_popup_cancel")
        tvTitle.text = translations.getTranslation("benefit_error_popup_header")
        tvSubtitle.text = errorMessageText ?: ""
    }

    override fun initListeners() {
        // Closing does not notify onPopupOptionsClicked, unlike the close icon in
        // CouponBottomSheet.
        ivClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        btnYes.setOnClickListener {
            onPopupOptionsClicked?.onContinueClicked()
        }

        btnNo.setOnClickListener {
            onPopupOptionsClicked?.onCancelClicked()
        }
    }

    interface OnPopupOptionsClicked {
        fun onContinueClicked()
        fun onCancelClicked()
    }
}
