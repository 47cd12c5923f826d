/*
 * Tells the user there are no gift cards and offers to add one. That choice is reported through
 * OnAddGiftCardClicked before the sheet dismisses. The cancel button and the close icon both just
 * dismiss. All three use dismissAllowingStateLoss, so closing still works after the host has saved
 * its state.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class NoGiftCardsBottomSheet : BaseBottomSheet() {
    private var ivClose: ImageView? = null
    private var tvTitle: InManageTextView? = null
    private var tvSubTitle: InManageTextView? = null
    private var llButtons: LinearLayout? = null
    private var btnYes: InManageTextView? = null
    private var btnNo: InManageTextView? = null

    /**
     * The caller sets this after construction. It is not restored, so if it is left null or the
     * sheet is made again, the add button just closes the sheet.
     */
    var onAddGiftCardClicked: OnAddGiftCardClicked? = null

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_no_gift_cards
    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        llButtons = view.findViewById(R.id.llButtons)
        btnYes = view.findViewById(R.id.btnYes)
        btnNo = view.findViewById(R.id.btnNo)

    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = translations.getTranslation("mobile_meal_cards_no_giftcards_title")
        tvSubTitle?.text = translations.getTranslation("mobile_meal_cards_no_giftcards_info")
        btnNo?.text = translations.getTranslation("mobile_meal_cards_no_giftcards_cancel_button")
        btnYes?.text = translations.getTranslation("mobile_meal_cards_no_giftcards_add_button")

        val languageManager = McApplication.app.languageManager
        // Only left-to-right languages get the title enlarged to 28dp; in right-to-left languages
        // the layout's own size stays.
        if (!languageManager.isRTL) {
            tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
        }
    }

    override fun initListeners() {
        btnNo?.let {
            it.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        btnYes?.let {
            it.setOnClickListener {
                // The callback runs before the dismiss call, so the caller is told of the choice
                // before the sheet starts closing.
                onAddGiftCardClicked?.onAddGiftCardClicked()
                dismissAllowingStateLoss()
            }
        }

        ivClose?.let {
            it.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }

    interface OnAddGiftCardClicked {
        fun onAddGiftCardClicked()
    }
}
