/*
 * Shows a notice that benefits are about to expire and offers to continue the order or go to the
 * benefits screen. Each of the three exits set up here, the continue button, the benefits button
 * and a tap outside the sheet, dismisses with dismissAllowingStateLoss and sets
 * orderManager.shouldShowCompensationExpireMessage to false. The benefits button also asks
 * myAccountManager to open the compensations fragment.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class CompensationExpiresSoonBottomSheet : BaseBottomSheet() {
    private var ivCloseDialog: ImageView? = null
    private var ivLogo: ImageView? = null
    /**
     * These lateinit views are assigned in initViews; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle : InManageTextView
    private lateinit var tvBenefitsAboutToExpire: InManageTextView
    private lateinit var btnGoToBenefits : InManageTextView
    private lateinit var btnContinueOrder : InManageTextView

    override fun onStart() {
        super.onStart()
        // a tap outside the sheet dismisses it
        (bottomSheet?.parent as? View)?.setOnClickListener {
            dismissAllowingStateLoss()
            McApplication.app.orderManager.shouldShowCompensationExpireMessage = false
        }
    }

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_compensation_expires_soon
    }

    override fun initViews(view: View) {
        ivCloseDialog = view.findViewById(R.id.ivCloseDialog)
        ivLogo = view.findViewById(R.id.ivLogo)
        tvBenefitsAboutToExpire = view.findViewById(R.id.tvContent)
        btnGoToBenefits = view.findViewById(R.id.btnA)
        btnContinueOrder = view.findViewById(R.id.btnB)
        tvTitle = view.findViewById(R.id.tvTitle)
    }

    override fun initTexts(view: View, translations: Translations) {
        ivCloseDialog?.visibility = View.INVISIBLE
        // The title is removed from the layout, while the close icon is only hidden and keeps its
        // space.
        tvTitle.visibility = View.GONE
        tvBenefitsAboutToExpire.text = translations.getTranslation("mobile_benefits_aboutToExpire")
        btnGoToBenefits.text = translations.getTranslation("mobile_benefits_GoToBenefits")
        btnContinueOrder.text = translations.getTranslation("mobile_benefits_ContinueOrder")
    }

    override fun initListeners() {
        btnContinueOrder.setOnClickListener {
            dismissAllowingStateLoss()
            McApplication.app.orderManager.shouldShowCompensationExpireMessage = false
        }

        btnGoToBenefits.setOnClickListener {
            dismissAllowingStateLoss()
            // The sheet is dismissed before the compensations screen is requested, and the flag is
            // cleared afterwards.
            McApplication.app.myAccountManager.attemptToLaunchCompensationsFragment()
            McApplication.app.orderManager.shouldShowCompensationExpireMessage = false
        }

    }
}
