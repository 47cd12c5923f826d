/*
 * Shows a warning bottom sheet whose title, body, button text and alert image all come from the
 * general declaration's external payment content, under its before-share entries. Nothing is
 * passed in by the caller except the listener. The OK button and the back key both dismiss it and
 * call onOk. Touch outside and dragging are disabled, so those two paths are the only exits.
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

class ExternalPaymentAttentionBottomSheet : BaseBottomSheet() {
    var tvTitle: InManageTextView? = null
    var tvSubtitle: InManageTextView? = null
    var tvOk: InManageTextView? = null
    var ivIcon: ImageView? = null
    var onOkClicked: OnOkClicked? = null

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_external_payment_attention
    }

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        tvOk = view.findViewById(R.id.tvOk)
        ivIcon = view.findViewById(R.id.ivIcon)
    }

    override fun initTexts(view: View, translations: Translations) {
        // Each text is read through safe calls, so a missing link anywhere in the chain passes
        // null to the view.
        tvTitle?.text = McApplication.app.generalDeclaration?.externalPaymentContent?.externalPaymentTranslations?.beforeShareTitle
        tvSubtitle?.text = McApplication.app.generalDeclaration?.externalPaymentContent?.externalPaymentTranslations?.beforeShareContent
        tvOk?.text = McApplication.app.generalDeclaration?.externalPaymentContent?.externalPaymentTranslations?.beforeShareButton
        // The alert image is loaded only when a value is configured, and that value is passed
        // as-is. No media-server prefix is added.
        McApplication.app.generalDeclaration?.externalPaymentContent?.externalPaymentImages?.alert?.let {
            ImageUtils.loadImage(it, ivIcon)
        }
    }

    override fun initListeners() {
        tvOk?.setOnClickListener {
            // The sheet is dismissed first, then onOk runs.
            dismissAllowingStateLoss()

            onOkClicked?.onOk()
        }
    }

    override fun dismissWhenBackPressed(): Boolean {
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // A back press also reports onOk, so back counts as acknowledging the warning.
        onOkClicked?.onOk()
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
     * Implement this to continue the flow once the user has acknowledged the warning.
     */
    interface OnOkClicked {
        fun onOk()
    }
}
