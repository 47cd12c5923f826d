/*
 * Shows a bottom sheet that offers two ways to enter a coupon, scanning a code or typing it, plus
 * a close icon. The view references are looked up in initViews and kept in nullable fields.
 * initTexts and initListeners read those fields through safe calls, so if either runs before
 * initViews it does nothing rather than failing. Every click is passed on to the
 * OnCouponOptionClicked listener, and only the close icon also dismisses the sheet.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class CouponBottomSheet : BaseBottomSheet() {

    /**
     * If no listener is set, scan and manual clicks do nothing, while close still dismisses the
     * sheet.
     */
    var onCouponOptionClicked: OnCouponOptionClicked? = null

    private var tvCouponSubtitle: InManageTextView? = null
    private var tvTitle: InManageTextView? = null
    private var ivLogo: ImageView? = null
    private var ivClose: ImageView? = null
    private var btnScanCode: InManageTextView? = null
    private var btnInsertManually: InManageTextView? = null

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_enter_coupon
    }

    override fun initViews(view: View) {
        tvCouponSubtitle = view.findViewById(R.id.tvCouponSubtitle)
        tvTitle = view.findViewById(R.id.tvTitle)
        ivLogo = view.findViewById(R.id.ivLogo)
        ivClose = view.findViewById(R.id.ivCloseDialog)
        btnScanCode = view.findViewById(R.id.btnScanCode)
        btnInsertManually = view.findViewById(R.id.btnInsertManually)

        ivLogo?.setImageDrawable(McApplication.app.resources.getDrawable(R.drawable.ic_big_coupon))
        // LayoutParams width and height are pixel values, so 180 is raw pixels, not dp. Nothing
        // changes if the view has no layout params yet.
        ivLogo?.layoutParams?.width = 180
        ivLogo?.layoutParams?.height = 180
    }

    override fun initTexts(view: View, translations: Translations) {
        tvCouponSubtitle?.text = translations.getTranslation("mobile_coupon_options_arr_info_tab")
        tvTitle?.text = translations.getTranslation("mobile_coupon_options_arr_main_title")
        btnScanCode?.text = translations.getTranslation("mobile_coupon_popup_scan_code")
        btnInsertManually?.text = translations.getTranslation("mobile_coupon_options_type_code_title")
    }

    override fun initListeners() {
        ivClose?.setOnClickListener {
            onCouponOptionClicked?.onCloseClicked()
            dismissAllowingStateLoss()
        }

        // Neither this button nor scan dismisses the sheet. The listener has to close it or move
        // on.
        btnInsertManually?.setOnClickListener {
            onCouponOptionClicked?.onManuallyClicked()
        }

        btnScanCode?.setOnClickListener {
            onCouponOptionClicked?.onScanClicked()
        }
    }

    interface OnCouponOptionClicked {
        fun onCloseClicked()
        fun onManuallyClicked()
        fun onScanClicked()
    }
}
