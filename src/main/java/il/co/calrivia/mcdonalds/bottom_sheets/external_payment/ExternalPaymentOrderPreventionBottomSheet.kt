/*
 * Shows a bottom sheet about a duplicate external-payment order: a title, a message and an OK
 * label, each looked up by translation key. initViews must run before initTexts and initListeners,
 * since both use the views it finds; a view that is still null is skipped by the safe calls.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.external_payment

import android.app.Dialog
import android.os.Bundle
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class ExternalPaymentOrderPreventionBottomSheet : BaseBottomSheet() {

    var tvTitle: InManageTextView? = null
    var tvSubtitle: InManageTextView? = null
    var tvOk: InManageTextView? = null

    /**
     * Along with isDraggable, dismissWhenBackPressed and the outside-touch setting in
     * onCreateDialog, this leaves the OK button as the user's way to close the sheet.
     */
    override fun isCancelable(): Boolean = false

    override fun isDraggable(): Boolean = false


    override fun dismissWhenBackPressed(): Boolean {
        return false
    }

    override fun getContentResource(): Int = R.layout.bottom_sheet_external_payment_order_prevention

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        tvOk = view.findViewById(R.id.tvOk)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = translations.getTranslation("mobile_external_payment_duplicate_order_title")
        tvSubtitle?.text = translations.getTranslation("mobile_external_payment_duplicate_order_content")
        tvOk?.text = translations.getTranslation("mobile_external_payment_duplicate_btn")
    }

    override fun initListeners() {
        // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws when
        // the click lands after the host has saved its state.
        tvOk?.setOnClickListener { dismissAllowingStateLoss() }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast assumes the base dialog is a BottomSheetDialog; any other type throws
        // ClassCastException here.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Stops a tap on the dimmed area from cancelling the dialog.
        dialog.setCanceledOnTouchOutside(false)

        return dialog

    }
}
