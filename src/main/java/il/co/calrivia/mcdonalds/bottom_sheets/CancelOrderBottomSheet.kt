/*
 * One confirmation sheet serves two modes, chosen by `type` at construction: cancelling an order
 * or starting a new one. The mode picks the texts in initTexts and what No does in initListeners.
 * Yes never dismisses the sheet. It only calls onCancelOrderYesClicked, so the owner decides what
 * happens next. A sheet built through the no-arg constructor comes back as CANCEL with no callback
 * set.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class CancelOrderBottomSheet : BaseBottomSheet {

    /**
     * These lateinit views are assigned in initViews. Reading them in initTexts or initListeners
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var ivClose: ImageView
    private lateinit var ivMcLogo: ImageView
    private lateinit var tvTitle: InManageTextView
    private lateinit var btnNo: InManageTextView
    private lateinit var btnYes: InManageTextView
    val type: typeBottomSheet
    /**
     * When this is null, tapping Yes does nothing and the sheet stays open.
     */
    var onCancelOrderYesClicked: OnCancelOrderYesClicked? = null


    /**
     * The no-arg constructor defaults to CANCEL.
     */
    constructor() : this(typeBottomSheet.CANCEL)
    constructor(type : typeBottomSheet){
        this.type = type
    }

    override fun getContentResource() = R.layout.bottom_sheet_cancel_order

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        ivMcLogo = view.findViewById(R.id.ivMcLogo)
        tvTitle = view.findViewById(R.id.tvTitle)
        btnNo = view.findViewById(R.id.btnNo)
        btnYes = view.findViewById(R.id.btnYes)
    }

    override fun initTexts(
        view: View,
        translations: Translations
    ) {
        // This `when` covers every enum value. A new value needs a branch here and in the No
        // listener.
        when(type){
            typeBottomSheet.NEW_ORDER -> {
                tvTitle.text = translations.getTranslation("newOrderQuestion")
                btnYes.text = translations.getTranslation("mobile_alert_btn_make_new_order")
                btnNo.text = translations.getTranslation("mobile_alert_btn_back_to_order")
            }
            typeBottomSheet.CANCEL -> {
                tvTitle.text = translations.getTranslation("mobile_popup_cancel_3ds_cancel_button")
                btnYes.text = translations.getTranslation("mobile_alert_btn_yes")
                btnNo.text = translations.getTranslation("mobile_alert_btn_no")
            }
        }

    }

    override fun initListeners() {
        btnNo.setOnClickListener {
            when(type){
                // In NEW_ORDER mode, No means "back to order": the sheet closes and the main
                // activity switches to the menu tab. If mainActivity is null, the sheet only
                // closes.
                typeBottomSheet.NEW_ORDER -> {
                    dismissAllowingStateLoss()
                    McApplication.app.mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MENU)

                }
                typeBottomSheet.CANCEL -> {
                    dismissAllowingStateLoss()
                }
            }

        }
        btnYes.setOnClickListener {
            sendCancelOrderRequest()
        }
        ivClose.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun sendCancelOrderRequest() {
        onCancelOrderYesClicked?.onCancelOrderYesClicked()
    }

    interface OnCancelOrderYesClicked {
        fun onCancelOrderYesClicked()
    }

    enum class typeBottomSheet {
        CANCEL,
        NEW_ORDER
    }
}
