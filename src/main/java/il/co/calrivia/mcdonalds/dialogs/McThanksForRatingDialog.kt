/*
 * Last step of the rating flow: a thank-you dialog built on the SDK's ThanksForRatingDialog. The
 * base class takes the layout from getLayoutResource and passes the view to initViews. initViews
 * binds the close button and two texts and fills them from translations, and initListeners then
 * wires the button. Both the close button and back set the shared didFlowEnd flag to true, so the
 * flow is recorded as finished.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.app.Activity
import android.view.View

import com.renvavan.appratingsdk_android.dialogs.ThanksForRatingDialog

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.widgets.InManageTextView

class McThanksForRatingDialog(activity: Activity): ThanksForRatingDialog(activity) {
    /**
     * Uses the app's current activity, and the unsafe cast throws if none is set.
     */
    constructor() : this(McApplication.app.currentActivity as Activity)
    private lateinit var btnClose: InManageTextView
    private lateinit var tvRateUsTitleClose: InManageTextView
    private lateinit var tvRateUsDescriptionClose: InManageTextView
    override fun getLayoutResource(): Int {
        return R.layout.dialog_rate_us_thanks
    }

    override fun initViews(view: View) {
        btnClose = view.findViewById(R.id.btnClose)
        tvRateUsTitleClose = view.findViewById(R.id.tvRateUsTitleClose)
        tvRateUsDescriptionClose = view.findViewById(R.id.tvRateUsDescriptionClose)

        initTexts()
    }

    private fun initTexts() {
        val translations = McApplication.app.appManager.translations
        btnClose.text = translations.getTranslation("mobile_popup_rate_end_button_close")
        tvRateUsTitleClose.text = translations.getTranslation("mobile_popup_rate_end_title")
        tvRateUsDescriptionClose.text = translations.getTranslation("mobile_popup_rate_end_subtitle")
    }

    override fun initListeners() {
        // Focus on the close button triggers its click, so reaching it by focus alone closes the
        // dialog and ends the flow.
        btnClose.setOnFocusChangeListener { view, isFocused ->
            run {
                if (isFocused)
                    btnClose.performClick()
            }
        }

        btnClose.setOnClickListener {
            dismiss()
            McApplication.app.mcRatingFlowManager.didFlowEnd.value = true
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        McApplication.app.mcRatingFlowManager.didFlowEnd.value = true
    }
}
