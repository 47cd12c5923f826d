/*
 * Confirms a finished sign-up with a bottom sheet whose title and button text come from
 * translations. Tapping continue notifies the optional onContinueClicked listener and then
 * dismisses the sheet.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class RegistrationSuccessBottomSheet : BaseBottomSheet() {
    /**
     * These lateinit fields throw if read before initViews assigns them, so initTexts and
     * initListeners rely on it having run.
     */
    private lateinit var rlTop: RelativeLayout
    private lateinit var tvRegisterSuccessTitle: InManageTextView
    private lateinit var btnContinue: InManageTextView
    private lateinit var icIcon: ImageView
    /**
     * Optional; when null, continue only dismisses.
     */
    var onContinueClicked: OnContinueClicked? = null

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_registration_success
    }

    override fun initViews(view: View) {
        rlTop = view.findViewById(R.id.rlTop)
        tvRegisterSuccessTitle = view.findViewById(R.id.tvRegisterSuccessTitle)
        icIcon = view.findViewById(R.id.icIcon)
        btnContinue = view.findViewById(R.id.btnContinue)
    }

    override fun initTexts(view: View, translations: Translations) {
        // The cast also smart-casts translations, so the next line calls getTranslation without
        // casting again.
        tvRegisterSuccessTitle.text = (translations as ITranslations).getTranslation("mobile_signup_popup_main_title")
        btnContinue.text = translations.getTranslation("mobile_signin_popup_button")
    }

    override fun initListeners() {
        btnContinue.setOnClickListener {
            // The listener is called before the dismiss is requested.
            onContinueClicked?.onContinue()
            dismissAllowingStateLoss()
        }
    }

    interface OnContinueClicked {
        fun onContinue()
    }
}
