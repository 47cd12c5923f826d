/*
 * Shows a notice that an external payment has timed out, filled only from the popup fields the
 * caller sets. Unlike the denied sheet, there is no server fallback: an empty field leaves the
 * layout's own text or image in place. The close icon, the OK button and the back key all end by
 * calling onTimesUp.timesUp, and outside taps, dragging and cancel are disabled.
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

class ExternalPaymentExpiredBottomSheet : BaseBottomSheet() {

    var tvTitle: InManageTextView? = null
    var tvSubtitle: InManageTextView? = null
    var tvOk: InManageTextView? = null
    var ivIcon: ImageView? = null
    var ivClose: ImageView? = null

    var onTimesUp: OnTimesUp? = null

    var popupTitle = ""
    var popupButton = ""
    var popupIcon = ""

    /**
     * Fills the subtitle. Like the other popup fields, it must be set before initTexts runs.
     */
    var popupMessage = ""

    override fun getContentResource() = R.layout.bottom_sheet_external_payment_expired

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        tvOk = view.findViewById(R.id.tvOk)
        ivIcon = view.findViewById(R.id.ivIcon)
        ivClose = view.findViewById(R.id.ivClose)
    }

    override fun initTexts(view: View, translations: Translations) {
        if (popupTitle.isNotEmpty()) {
            tvTitle?.text = popupTitle
        }
        if (popupButton.isNotEmpty()) {
            tvOk?.text = popupButton
        }
        if (popupMessage.isNotEmpty()) {
            tvSubtitle?.text = popupMessage
        }
        if (popupIcon.isNotEmpty()) {
            // The icon override is a path appended to the mediaServer prefix.
            ImageUtils.loadImage(McApplication.app.generalDeclaration?.mediaServer + popupIcon, ivIcon)
        }
    }

    override fun initListeners() {
        // Dismiss comes before the callback, so the sheet is already closing when the listener
        // reacts. The close icon and OK behave the same.
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
            onTimesUp?.timesUp()
        }
        tvOk?.setOnClickListener {
            dismissAllowingStateLoss()
            onTimesUp?.timesUp()
        }
    }

    override fun dismissWhenBackPressed() = false
    override fun isCancelable() = false
    override fun isDraggable() = false

    /**
     * Back only notifies the listener after super's handling; it calls no dismiss here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        onTimesUp?.timesUp()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Blocks outside taps, so only the close icon, OK and back leave the sheet.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    interface OnTimesUp {
        fun timesUp()
    }
}
