/*
 * Customizes the second step of a library rate-in-store dialog. It binds the step's buttons and
 * texts, fills them from MainActivity's translations, and picks an LTR or RTL layout. Yes hands
 * off to the parent's onRateInStore, No only dismisses, and a back press also marks the rating
 * flow as ended.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.app.Activity
import android.view.View
import com.renvavan.appratingsdk_android.dialogs.RateInPlayStoreDialog
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.MainActivity
import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.custom_views.FontTypeEnum
import il.co.calrivia.mcdonalds.custom_views.InmanageButton
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView

class McRateInPlayStoreDialog(activity: Activity) : RateInPlayStoreDialog(activity) {
    private lateinit var btnNo: InmanageButton
    private lateinit var btnYes: InmanageButton
    private lateinit var tvRateUsTitle: InmanageTextView
    private lateinit var tvRateUsDescription: InmanageTextView

    override fun initViews(view: View) {
        btnNo = view.findViewById(R.id.btnNoSecond)
        btnYes = view.findViewById(R.id.btnYesSecond)
        btnNo.setFontType(FontTypeEnum.NarkisBlockCondensedThin)
        btnYes.setFontType(FontTypeEnum.NarkisBlockCondensedThin)
        tvRateUsTitle = view.findViewById(R.id.tvRateUsTitleSecond)
        tvRateUsDescription = view.findViewById(R.id.tvRateUsDescriptionSecond)
        // Texts are set here, after all four views are bound, since initTexts writes to them.
        initTexts()
    }

    private fun initTexts() {
        // Requires the current activity to be a MainActivity; the cast throws ClassCastException
        // otherwise.
        val translators = (App.getInstance().currentActivity as MainActivity).translators
        val rateUsTranslate = translators.rateUsTranslate
        btnNo.text = rateUsTranslate.mobilePopupRateInStoreBtnClose
        btnYes.text = rateUsTranslate.mobilePopupRateInStoreBtnSend
        tvRateUsTitle.text = rateUsTranslate.mobilePopupRateInStoreTitle
        tvRateUsDescription.text = rateUsTranslate.mobilePopupRateInStoreSubtitle
    }

    override fun initListeners() {
        btnNo.setOnClickListener {
            dismiss()
        }
        btnYes.setOnClickListener {
            onRateInStore()
        }
    }

    override fun getLayoutResource(): Int {
        val ltr = App.getInstance().timeManager.isLTR()
        return if(ltr) R.layout.dialog_rate_second_step else R.layout.dialog_rate_second_step_rtl
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // postValue delivers true to didFlowEnd observers asynchronously on the main thread, after
        // the parent's back handling.
        App.getInstance().mcRatingFlowManager.didFlowEnd.postValue(true)
    }

}
