/*
 * Second step of the rating flow: a dialog, built on the rating SDK's RateInPlayStoreDialog, that
 * asks the user to rate the app in the store. The base class takes the layout from
 * getLayoutResource and passes the inflated view to initViews. initViews binds the buttons and
 * texts and fills them from the app's translations, and initListeners then wires the buttons.
 * Leaving with back marks the shared rating flow as ended through didFlowEnd.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.app.Activity
import android.view.View

import com.renvavan.appratingsdk_android.dialogs.RateInPlayStoreDialog

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.widgets.InManageTextView

class McRateInPlaySoreDialog(activity: Activity): RateInPlayStoreDialog(activity) {

    /**
     * The no-argument form uses the app's current activity, and the unsafe cast throws if none is
     * set.
     */
    constructor() : this(McApplication.app.currentActivity as Activity)

    private lateinit var btnNo: InManageTextView
    private lateinit var btnYes: InManageTextView
    private lateinit var tvRateUsTitle: InManageTextView
    private lateinit var tvRateUsDescription: InManageTextView
    override fun getLayoutResource(): Int {
        return R.layout.dialog_rate_second_step
    }

    override fun initViews(view: View) {
        btnNo = view.findViewById(R.id.btnNoSecond)
        btnYes = view.findViewById(R.id.btnYesSecond)
        tvRateUsTitle = view.findViewById(R.id.tvRateUsTitleSecond)
        tvRateUsDescription = view.findViewById(R.id.tvRateUsDescriptionSecond)

        initTexts()
    }

    private fun initTexts() {
        val translations = McApplication.app.appManager.translations
        btnNo.text = translations.getTranslation("mobile_popup_rate_in_store_btn_close")
        btnYes.text = translations.getTranslation("mobile_popup_rate_in_store_btn_send")
        tvRateUsTitle.text = translations.getTranslation("mobile_popup_rate_in_store_title")
        tvRateUsDescription.text = translations.getTranslation("mobile_popup_rate_in_store_subtitle")
    }

    override fun initListeners() {
        // Close only dismisses the dialog and does not touch didFlowEnd, unlike onBackPressed.
        btnNo.setOnClickListener {
            dismiss()
        }

        // Sending is left to the base dialog's onRateInStore.
        btnYes.setOnClickListener {
            onRateInStore()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        McApplication.app.mcRatingFlowManager.didFlowEnd.postValue(true)
    }
}
