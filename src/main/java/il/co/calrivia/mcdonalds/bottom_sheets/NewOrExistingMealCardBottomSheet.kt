/*
 * Asks whether to use an existing external meal card or add a new one, and reports the answer
 * through OnExternalMealCardClicked. Each choice calls the callback first and then dismisses; the
 * close icon only dismisses. The public callback starts null, so a caller must set it after
 * creating the sheet.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class NewOrExistingMealCardBottomSheet : BaseBottomSheet() {
    var tvTitle: InManageTextView? = null
    var btnYes: InManageTextView? = null
    var btnNo: InManageTextView? = null
    var ivClose: ImageView? = null
    /**
     * This is not kept in arguments, so a sheet the system makes again has no callback and its
     * buttons only close it.
     */
    var onExternalMealCardClicked: OnExternalMealCardClicked? = null

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_new_or_existing_meal_card
    }

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        btnYes = view.findViewById(R.id.btnYes)
        btnNo = view.findViewById(R.id.btnNo)
        ivClose = view.findViewById(R.id.ivClose)

    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = translations.getTranslation("external-meal-cards-popup-title")
        btnYes?.text = translations.getTranslation("external-meal-cards-popup-exist-card")
        btnNo?.text = translations.getTranslation("external-meal-cards-popup-new-card")
    }

    override fun initListeners() {
        ivClose?.let {
            it.setOnClickListener {
                // dismissAllowingStateLoss still closes the sheet after the host's state is saved,
                // where a plain dismiss would throw.
                dismissAllowingStateLoss()
            }
        }

        btnYes?.let {
            it.setOnClickListener {
                // btnYes carries the existing-card text, so it maps to onExistingCardClicked;
                // btnNo maps to the new card.
                onExternalMealCardClicked?.onExistingCardClicked()
                dismissAllowingStateLoss()
            }
        }

        btnNo?.let {
            it.setOnClickListener {
                onExternalMealCardClicked?.onNewCardClicked()
                dismissAllowingStateLoss()
            }
        }
    }

    interface OnExternalMealCardClicked {
        fun onExistingCardClicked()
        fun onNewCardClicked()
    }
}
