/*
 * Shows a yes/no choice in a bottom sheet and reports it to a caller-set listener as isSoldier.
 * comeFrom, read when the texts are initialised, picks one of two sets of translation keys and,
 * for the payment case, a different icon. Yes and No dismiss the sheet and then call onSelected
 * with true or false; the close button only dismisses, so the listener is not told.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McTextView
import il.co.calrivia.utils.Translations

class SoldierInUniformDialog : BaseBottomSheet() {

    private var rlHeader: RelativeLayout? = null
    private var tvHeaderTitle: McTextView? = null
    private var ivIconSoldier: ImageView? = null
    private var tvSoldierDescription: McTextView? = null
    private var btnNo: McTextView? = null
    private var btnYes: McTextView? = null
    private var btnClose: ImageButton? = null

    var onContinueListener: OnContinueListener? = null
    /**
     * Left empty, or set to any value other than COMING_FROM_PAYMENT_FRAGMENT, the sheet shows the
     * main-screen texts and keeps the layout's icon.
     */
    var comeFrom: String = ""

    companion object {
        const val COMING_FROM_PAYMENT_FRAGMENT = "coming_from_payment_fragment"
    }

    override fun initViews(view: View) {
        rlHeader = view.findViewById(R.id.rlHeader)
        tvHeaderTitle = view.findViewById(R.id.tvHeaderTitle)
        ivIconSoldier = view.findViewById(R.id.ivIconSoldier)
        tvSoldierDescription = view.findViewById(R.id.tvSoldierDescription)
        btnNo = view.findViewById(R.id.btnNo)
        btnYes = view.findViewById(R.id.btnYes)
        btnClose = view.findViewById(R.id.ibCloseDialog)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvHeaderTitle?.text = translations.getTranslation("mobile_main_screen_soldierPopUp_title")

        // Only the payment case replaces the icon; the header title key is the same in both cases.
        if (comeFrom == COMING_FROM_PAYMENT_FRAGMENT) {
            btnYes?.text = translations.getTranslation("mobile_soldierPopUp_OK_button")
            btnNo?.text = translations.getTranslation("mobile_soldierPopUp_back_button")
            tvSoldierDescription?.text = translations.getTranslation("mobile_soldierPopUp_secondTitle")
            ivIconSoldier?.setImageResource(R.drawable.barret)
        } else {
            btnYes?.text = translations.getTranslation("mobile_main_screen_soldierPopUp_OK_button")
            btnNo?.text = translations.getTranslation("mobile_main_screen_soldierPopUp_back_button")
            tvSoldierDescription?.text = translations.getTranslation("mobile_main_screen_soldierPopUp_secondTitle")
        }
    }

    override fun getContentResource(): Int = R.layout.dialog_soldier_in_uniform

    override fun initListeners() {
        btnNo?.setOnClickListener {
            // Dismissal comes before the callback, and a null listener means the choice is
            // dropped.
            dismissAllowingStateLoss()

            onContinueListener?.onSelected(false)
        }

        btnYes?.setOnClickListener {
            dismissAllowingStateLoss()

            onContinueListener?.onSelected(true)
        }

        // Closing reports no answer, so the caller cannot tell it apart from the sheet never
        // having been answered.
        btnClose?.setOnClickListener{
            dismissAllowingStateLoss()
        }
    }

    /**
     * Implemented by the caller; true comes from Yes and false from No.
     */
    interface OnContinueListener {
        fun onSelected(isSoldier: Boolean)
    }
}
