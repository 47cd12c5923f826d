/*
 * Shows a confirmation sheet that asks whether to leave an external payment. Its title, body,
 * button labels and alert image all come from the app-wide generalDeclaration external-payment
 * content. The host sets onCancellationDecision before the user can act. The two buttons and the
 * back key report the choice only through that listener, and nothing here dismisses the sheet, so
 * the listener's owner must close it. Outside touches, dragging and cancel are switched off, so
 * the user has to choose.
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

class ExternalPaymentCancellationBottomSheet : BaseBottomSheet() {

    var ivLogo: ImageView? = null
    var tvTitle: InManageTextView? = null
    var tvSubtitle: InManageTextView? = null
    var btnYes: InManageTextView? = null
    var btnNo: InManageTextView? = null

    /**
     * While this is null, every button press and back press does nothing.
     */
    var onCancellationDecision: OnCancellationDecision? = null

    override fun getContentResource() = R.layout.bottom_sheet_external_payment_cancellation

    override fun initViews(view: View) {
        ivLogo = view.findViewById(R.id.ivLogo)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        btnYes = view.findViewById(R.id.btnYes)
        btnNo = view.findViewById(R.id.btnNo)
    }

    /**
     * Relies on initViews having filled the view fields. If any link in the generalDeclaration
     * chain is null, null is assigned as that view's text.
     */
    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = McApplication.app
            .generalDeclaration
            ?.externalPaymentContent
            ?.externalPaymentTranslations
            ?.beforeLeaveTitle
        tvSubtitle?.text = McApplication.app
            .generalDeclaration
            ?.externalPaymentContent
            ?.externalPaymentTranslations
            ?.beforeLeaveContent
        btnYes?.text = McApplication.app
            .generalDeclaration
            ?.externalPaymentContent
            ?.externalPaymentTranslations
            ?.beforeLeaveStayButton
        btnNo?.text = McApplication.app
            .generalDeclaration
            ?.externalPaymentContent
            ?.externalPaymentTranslations
            ?.beforeLeaveCancelButton
        // The image loads only when an alert value is present; otherwise ivLogo keeps whatever the
        // layout gives it.
        McApplication.app
            .generalDeclaration
            ?.externalPaymentContent
            ?.externalPaymentImages
            ?.alert
            ?.let { alert ->
                ImageUtils.loadImage(alert, ivLogo)
            }
    }

    override fun initListeners() {
        // btnYes carries the stay label, so it maps to onContinue, while btnNo carries the cancel
        // label and maps to onCancel.
        btnYes?.setOnClickListener {
            onCancellationDecision?.onContinue()
        }
        btnNo?.setOnClickListener {
            onCancellationDecision?.onCancel()
        }
    }

    override fun dismissWhenBackPressed() = false
    override fun isCancelable() = false
    override fun isDraggable() = false

    /**
     * Back counts the same as choosing to stay.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        onCancellationDecision?.onContinue()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Stops taps outside the sheet from closing it before a decision is made.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    interface OnCancellationDecision {
        fun onCancel()
        fun onContinue()
    }
}
