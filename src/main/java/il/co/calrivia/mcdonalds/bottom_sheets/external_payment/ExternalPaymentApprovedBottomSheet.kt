/*
 * Shows a bottom sheet confirming that an external payment request was approved, with an optional
 * personal note from the payer. Callers set the popup strings and the listener before the sheet
 * renders. Each empty string falls back to text from the app's general declaration, or leaves that
 * element at its layout default. The OK button and the back key both end in the same callback.
 * Touch outside and dragging are turned off, so the user has no other way out.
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

class ExternalPaymentApprovedBottomSheet : BaseBottomSheet() {
    var onOkClicked: OnOkClicked? = null
    var tvTitle: InManageTextView? = null
    var ivCenterImage: ImageView? = null
    var tvOk: InManageTextView? = null
    var tvPersonalNoteTitle: InManageTextView? = null
    var tvPersonalNoteContent: InManageTextView? = null
    /**
     * An empty string means "not supplied". A value set after initTexts has run is not shown.
     */
    var popupTitle: String = ""
    var popupButton: String = ""
    var popupIcon: String = ""
    var popupPersonalMessage: String = ""

    override fun getContentResource() = R.layout.bottom_sheet_payment_approved

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        ivCenterImage = view.findViewById(R.id.ivCenterImage)
        tvOk = view.findViewById(R.id.tvOk)
        tvPersonalNoteTitle = view.findViewById(R.id.tvPersonalNoteTitle)
        tvPersonalNoteContent = view.findViewById(R.id.tvPersonalNoteContent)
    }

    override fun initTexts(view: View, translations: Translations) {
        // A supplied title wins over the configured approved-title translation.
        if(popupTitle.isNotEmpty())
            tvTitle?.text = popupTitle
        else
            tvTitle?.text = McApplication.app.generalDeclaration?.externalPaymentContent?.externalPaymentTranslations?.paymentRequestApprovedTitle
        if(popupIcon.isNotEmpty())
            // popupIcon is a relative path, joined to the media server base. With no icon, nothing
            // is loaded.
            ImageUtils.loadImage("${McApplication.app.generalDeclaration?.mediaServer}$popupIcon", ivCenterImage)
        if(popupButton.isNotEmpty())
            tvOk?.text = popupButton
        else
            tvOk?.text = McApplication.app.generalDeclaration?.externalPaymentContent?.externalPaymentTranslations?.paymentRequestApprovedButton
        // The note heading is always filled in, but it stays hidden unless there is a message, as
        // handled below.
        tvPersonalNoteTitle?.text = translations.getTranslation("mobile_external_payment_payment_request_approved_title")
        // The heading and its content are shown or hidden together, so a heading never appears
        // without a message.
        if(popupPersonalMessage.isNotEmpty()) {
            tvPersonalNoteTitle?.visibility = View.VISIBLE
            tvPersonalNoteContent?.visibility = View.VISIBLE
            tvPersonalNoteContent?.text = popupPersonalMessage
        } else {
            tvPersonalNoteTitle?.visibility = View.GONE
            tvPersonalNoteContent?.visibility = View.GONE
        }
    }

    override fun initListeners() {
        tvOk?.setOnClickListener {
            // The sheet is dismissed before the listener is notified.
            dismissAllowingStateLoss()

            onOkClicked?.onOkClicked()
        }
    }

    override fun dismissWhenBackPressed(): Boolean {
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // A back press notifies the listener too, so closing by back acts like tapping OK.
        onOkClicked?.onOkClicked()
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun isDraggable(): Boolean {
        return false
    }

    /**
     * Set onOkClicked to learn when the user has left the sheet, by either route.
     */
    interface OnOkClicked {
        fun onOkClicked()
    }
}
