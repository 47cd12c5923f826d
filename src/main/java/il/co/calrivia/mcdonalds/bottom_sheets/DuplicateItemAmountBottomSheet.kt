/*
 * A bottom sheet that lets the user pick an amount between 1 and a configured maximum, then passes
 * that amount to a registered callback. The maximum comes from the application's general
 * declaration and falls back to 9 when that declaration is missing. initViews looks up the views
 * that initTexts and initListeners use; until it runs, the null-safe calls do nothing. The plus
 * and minus click handlers change currentAmount, refresh the label and swap each icon between its
 * yellow enabled look and its gray disabled look at the bounds.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class DuplicateItemAmountBottomSheet: BaseBottomSheet() {

    /**
     * Upper bound for currentAmount. If it is 1 or less, the increase handler never changes
     * anything.
     */
    var maxAmountDuplicate = 0
    var currentAmount = 0

    private var tvAmountText : InManageTextView? = null
    private var btnContinue : InManageTextView? = null
    private var tvTitle : InManageTextView? = null
    private var ivClose : ImageView? = null
    private var ivIncrease : ImageView? = null
    private var ivDecrease : ImageView? = null

    /**
     * Runs when the sheet is built, so a caller can still overwrite either public value before the
     * views are set up.
     */
    init {
        maxAmountDuplicate = McApplication.app.generalDeclaration?.maxDuplicateCartItem ?: 9
        currentAmount = 1
    }

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_duplicate_item_amount
    }

    override fun initViews(v: View) {
        ivClose = v.findViewById(R.id.ivClose)
        tvTitle = v.findViewById(R.id.tvTitle)
        tvAmountText = v.findViewById(R.id.tvAmountText)
        ivIncrease = v.findViewById(R.id.ivIncrease)
        ivDecrease = v.findViewById(R.id.ivDecrease)
        btnContinue = v.findViewById(R.id.btnContinue)
    }

    override fun initTexts(v: View, translations: Translations) {
        tvTitle?.text = translations.getTranslation("mobile_my_tray_choose_amount")
        // Shows whatever currentAmount holds at this point, which is 1 unless a caller changed it.
        tvAmountText?.text = currentAmount.toString()
        btnContinue?.text = translations.getTranslation("mobile_my_tray_choose_amount_ok")
    }

    override fun initListeners() {
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        ivIncrease?.setOnClickListener {
            // Only steps up while below the maximum. With a maximum of 9, a tap at 8 gives 9,
            // which grays out the plus icon. Any later taps are ignored.
            if (currentAmount<maxAmountDuplicate) {
                currentAmount++
                tvAmountText?.text = currentAmount.toString()
                // The minus icon is always re-enabled after an increase, because the amount is
                // then at least 2.
                if (currentAmount == maxAmountDuplicate)
                    ivIncrease?.setImageDrawable(McApplication.app.getDrawable(R.drawable.gray_increase_disabled))
                else
                    ivIncrease?.setImageDrawable(McApplication.app.getDrawable(R.drawable.yellow_increase_enabled))
                ivDecrease?.setImageDrawable(McApplication.app.getDrawable(R.drawable.yellow_decrease_enabled))
            }
        }

        ivDecrease?.setOnClickListener {
            // Never goes below 1. Going from 2 down to 1 grays out the minus icon, and the plus
            // icon is re-enabled.
            if (currentAmount>1) {
                currentAmount--
                tvAmountText?.text = currentAmount.toString()
                if (currentAmount == 1)
                    ivDecrease?.setImageDrawable(McApplication.app.getDrawable(R.drawable.gray_decrease_disabled))
                else
                    ivDecrease?.setImageDrawable(McApplication.app.getDrawable(R.drawable.yellow_decrease_enabled))
                ivIncrease?.setImageDrawable(McApplication.app.getDrawable(R.drawable.yellow_increase_enabled))
            }
        }

        // Reports the chosen amount and then closes the sheet. If no listener is set, the sheet
        // just closes.
        btnContinue?.setOnClickListener {
            onAmountDuplicateSelected?.onAmountSelected(currentAmount)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Optional receiver of the chosen amount, set through the accessor pair below.
     */
    private var onAmountDuplicateSelected: OnAmountDuplicateSelected? = null

    fun getOnAmountDuplicateSelected(): OnAmountDuplicateSelected? {
        return onAmountDuplicateSelected
    }

    fun setOnAmountDuplicateSelected(onAmountDuplicateSelected: OnAmountDuplicateSelected?) {
        this.onAmountDuplicateSelected = onAmountDuplicateSelected
    }

    /**
     * Callback that receives the final amount, which is between 1 and maxAmountDuplicate when the
     * user only used the buttons.
     */
    interface OnAmountDuplicateSelected {
        fun onAmountSelected(selectedAmount : Int)
    }
}
