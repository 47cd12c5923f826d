/*
 * Shows a payment-rejected sheet. The caller can override its title, button text and icon through
 * popupTitle, popupButton and popupIcon. Any field left empty falls back to the generalDeclaration
 * external-payment texts and the rejection animation. The override strings must be set before
 * initTexts populates the views. The OK button and the back key both report to onDeniedOkClicked,
 * but only the OK path dismisses the sheet here.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.external_payment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.google.android.material.bottomsheet.BottomSheetDialog

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class ExternalPaymentDeniedBottomSheet : BaseBottomSheet() {

    var tvTitle: InManageTextView? = null
    var ivIcon: ImageView? = null
    var ivClose: ImageView? = null
    var tvOk: InManageTextView? = null

    var onDeniedOkClicked: OnDeniedOkClicked? = null

    /**
     * An empty string means use the server default, and any non-empty value replaces it.
     */
    var popupTitle = ""
    var popupButton = ""
    var popupIcon = ""

    override fun getContentResource() = R.layout.bottom_sheet_payment_denied

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        ivIcon = view.findViewById(R.id.ivIcon)
        ivClose = view.findViewById(R.id.ivClose)
        tvOk = view.findViewById(R.id.tvOk)
    }

    override fun initTexts(view: View, translations: Translations) {
        if (popupTitle.isNotEmpty()) {
            tvTitle?.text = popupTitle
        } else {
            tvTitle?.text = McApplication.app
                .generalDeclaration
                ?.externalPaymentContent
                ?.externalPaymentTranslations
                ?.paymentRequestRejectedTitle
        }
        if (popupButton.isNotEmpty()) {
            tvOk?.text = popupButton
        } else {
            tvOk?.text = McApplication.app
                .generalDeclaration
                ?.externalPaymentContent
                ?.externalPaymentTranslations
                ?.paymentRequestRejectedButton
        }
        if (popupIcon.isNotEmpty()) {
            // An override icon is appended to the mediaServer prefix, so it is a path on that
            // server. The fallback animation value is passed to loadImage as it is.
            ImageUtils.loadImage(McApplication.app.generalDeclaration?.mediaServer + popupIcon, ivIcon)

        } else {
            McApplication.app
                .generalDeclaration
                ?.externalPaymentContent
                ?.paymentRequestRejectedAnim
                ?.let { rejectedAnim ->
                    ImageUtils.loadImage(rejectedAnim, ivIcon)
                }
        }
    }

    override fun initListeners() {
        tvOk?.setOnClickListener {
            // The listener runs before dismissal. dismissAllowingStateLoss closes the sheet even
            // after the host's state has been saved.
            onDeniedOkClicked?.onOkClicked()
            dismissAllowingStateLoss()
        }
    }

    override fun dismissWhenBackPressed() = false
    override fun isCancelable() = false
    override fun isDraggable() = false

    /**
     * Back sends the same acknowledgement as OK but does not call dismiss itself, leaving closing
     * to super and the listener.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        onDeniedOkClicked?.onOkClicked()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Taps outside the sheet cannot close it, so OK and back are the only exits.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    interface OnDeniedOkClicked {
        fun onOkClicked()
    }
}
