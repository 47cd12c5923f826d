/*
 * Shows a bottom sheet that cannot be cancelled or dragged and lists payment methods in a
 * two-column grid. The chosen method's payment type is handed back through the listener passed to
 * the constructor. The base class hooks bind the views, set the title and build the filtered
 * adapter, and they wire the close button. initAdapters needs orderTypesList to be bound by
 * initViews first, because reading an unset lateinit throws. When the sheet is shown, a one-shot
 * layout pass expands it to full height below the activity header. A pick sends analytics,
 * dismisses the sheet, calls the listener, then sends Flyer and GA reports.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Typeface.BOLD
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.adapters.ChoosePaymentMethodDialogListAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment
import il.co.calrivia.mcdonalds.managers.PaymentMethod
import il.co.calrivia.mcdonalds.managers.PaymentMethodType
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

import java.util.ArrayList

/**
 * paymentMethods is filtered in place by initOrderTypesListView, so the list the caller passes in
 * loses entries and must support removal.
 */
class PaymentOptionsBottomSheet(
    private var amountDue: String,
    var paymentMethods: List<PaymentMethod>,
    private var onTypeSelectedListener: MyTrayFragment.OnPaymentMethodTypeSelectedListener
) : BaseBottomSheet() {

    private var isAutomaticDismiss = false

    //views
    lateinit var orderTypesList: RecyclerView
    lateinit var tvTitle: InManageTextView

    var ivCloseDialog: ImageView? = null
    var ivLogo: ImageView? = null

    /**
     * Gives the fragment a no-argument constructor. An instance built this way shows no amount and
     * an empty grid, and its listener ignores any selection.
     */
    constructor() : this(
        "",
        ArrayList(),
        object : MyTrayFragment.OnPaymentMethodTypeSelectedListener {
            override fun onPaymentMethodTypeSelected(
                mcActivity: UnifiedMcActivity?,
                paymentMethodId: String
            ) {

            }

        }
    )

    companion object {

        //GA events
        private const val GA_SCREEN_NAME = "Payment Method"
        private const val GA_CATEGORY_NAME = "Order_Tray2Pay"
        private const val GA_ACTION = "PayMethod"

        //Flayer events
        private const val FLAYER_SELECTION_PAYMENT_KEY_EVENT_NAME = "paymentKey"
        private const val FLAYER_SELECTION_CREDIT_CARD_VALUE_EVENT_NAME = "creditCardVal"
        private const val FLAYER_SELECTION_CASH_VALUE_EVENT_NAME = "cashVal"
        private const val FLAYER_SELECTION_CLUB_CUPON_VALUE_EVENT_NAME = "cupounVal"
        private const val FLAYER_SELECTION_PAYPAL_VALUE_EVENT_NAME = "payPalVal"
        private const val FLAYER_SELECTION_MCDONALDS_MOENY_VALUE_EVENT_NAME = "PayMcmoney"
    }

    override fun getContentResource() = R.layout.dialog_payment_methods

    override fun isCancelable(): Boolean = false

    override fun isDraggable(): Boolean
        = false

    override fun initViews(view: View) {
        orderTypesList = view.findViewById(R.id.orderTypesList)
        tvTitle = view.findViewById(R.id.tvTitle)
        ivCloseDialog = view.findViewById(R.id.ivCloseDialog)
        ivLogo = view.findViewById(R.id.ivLogo)
    }

    override fun initTexts(view: View, translations: Translations) {
        // A null value counts as false, so the plain title is used.
        if (McApplication.app.mcPaymentManager.isContinuePayment.value == true) {
            val count = SpannableStringBuilder(translations.getTranslation("mobile_payment_options_screen_title"))
            val currencySymbol   = McApplication.app.resources.getString(R.string.nis_symbol)
            // Records where the title ends, so bolding starts there. With a 10-character title and
            // amountDue "45.90", a space, the currency symbol and "45.90" are appended and
            // characters 10 to the end become bold. With a blank amount nothing is appended and
            // the span covers an empty range.
            val amount = count.length


            //just format data for spannable string builder, adds currency symbol and amount
            if(!amountDue.isBlank()) count.append(" $currencySymbol$amountDue")
            else count.append("")

            // Apply the bold style
            count.setSpan(
                StyleSpan(BOLD),
                amount, // start
                count.length, // end
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvTitle.text = count
        } else {
            tvTitle.text = translations.getTranslation("mobile_payment_options_screen_title")

        }

    }

    override fun initAdapters() {
        initOrderTypesListView()
    }

    override fun initListeners() {
        // Closes with no selection and no listener call; dismissAllowingStateLoss avoids an
        // exception if state was already saved.
        ivCloseDialog?.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onShow(dialog: BottomSheetDialog) {
        super.onShow(dialog)
        val bottomSheet: View? = (view?.parent as? View)
        val bottomSheetDialog: BottomSheetDialog? = (this.dialog as? BottomSheetDialog)
        val behavior: BottomSheetBehavior<*>? = bottomSheetDialog?.behavior

        // Removes itself on its first call, so the sheet setup runs once after the sheet has been
        // laid out.
        bottomSheet?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                bottomSheet.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val activity = (McApplication.app.currentActivity as? UnifiedMcActivity)
                // The offset is 0 when the current activity is not a UnifiedMcActivity or has no
                // header, and then the sheet reaches the top.
                val topOffset = activity?.headerView?.height ?: 0
                behavior?.apply {
                    isDraggable = false
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                    peekHeight = Resources.getSystem().displayMetrics.heightPixels
                    // isFitToContents must be false for expandedOffset to apply. A peekHeight
                    // equal to the screen height plus skipCollapsed keep the sheet from resting in
                    // a partly open state.
                    isFitToContents = false
                    expandedOffset = topOffset
                }

                // Both the root and the list are set to MATCH_PARENT, which replaces the height
                // computed in initOrderTypesListView. Assigning layoutParams back to the view
                // makes it lay out again.
                view?.apply {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams = layoutParams

                    orderTypesList.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    orderTypesList.layoutParams = orderTypesList.layoutParams

                }

            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Together with isCancelable false and the empty onBackPressed, this leaves only the close
        // button or a selection to close the sheet.
        dialog.setCanceledOnTouchOutside(false)
        // These layout flags let the dialog's content extend behind the status bar.
        dialog.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        return dialog
    }

    override fun onBackPressed() {
        // Do nothing here so dialog will not be closed when back is pressed
    }

    /**
     * Dismisses first, then passes paymentType (not id) to the listener, then reports. The cast
     * throws if the current activity is not a UnifiedMcActivity.
     */
    private fun selectedPaymentType(paymentMethod: PaymentMethod) {
        dismiss()
        onTypeSelectedListener.onPaymentMethodTypeSelected(McApplication.app.currentActivity as UnifiedMcActivity, paymentMethod.paymentType)
        sendReport(paymentMethod)
    }

    private fun sendReport(paymentMethod: PaymentMethod) {
        sendReportToFlyer(paymentMethod.id)
        sendReportToGA(paymentMethod)
    }

    private fun sendReportToFlyer(paymentId: String?) {
        McApplication.app.analyticsManager.flyerAnalyticsManager.sendTracking(FLAYER_SELECTION_PAYMENT_KEY_EVENT_NAME, getFlayerPaymentValueEvent(paymentId))
    }

    /**
     * Maps a payment id to the Flyer value. Ids other than these four, or null, give an empty
     * string, which is still sent under the payment key.
     */
    private fun getFlayerPaymentValueEvent(paymentId: String?) =
        when {
            paymentId == PaymentMethodType.CLUB_COUPON.id -> FLAYER_SELECTION_CLUB_CUPON_VALUE_EVENT_NAME
            paymentId == PaymentMethodType.CREDIT_CARD.id -> FLAYER_SELECTION_CREDIT_CARD_VALUE_EVENT_NAME
            paymentId == PaymentMethodType.PAYPAL.id -> FLAYER_SELECTION_PAYPAL_VALUE_EVENT_NAME
            paymentId == PaymentMethodType.MCDONALDS_MONEY.id -> FLAYER_SELECTION_MCDONALDS_MOENY_VALUE_EVENT_NAME
            else -> ""
        }


    /**
     * Uses the method's title as the GA event label.
     */
    private fun sendReportToGA(paymentMethod: PaymentMethod) {
        McApplication.app.analyticsManager.googleAnalytics.reportEvent(
            GA_SCREEN_NAME,
            GA_CATEGORY_NAME,
            GA_ACTION,
            paymentMethod.title
        )
    }



    private fun initOrderTypesListView() {
        val chooseItemClickListener: ChoosePaymentMethodDialogListAdapter.OnChooseItemClickListener = object : ChoosePaymentMethodDialogListAdapter.OnChooseItemClickListener {
            // Analytics are sent before the sheet is dismissed and the selection is forwarded.
            override fun onChooseItemClick(items: List<PaymentMethod>, position: Int, view: View?) {
                val item = items[position]
                reportAnalytics(item)
                if (isAutomaticDismiss) {
                    dismiss()
                }
                selectedPaymentType(item)
            }

            private fun reportAnalytics(paymentMethod: PaymentMethod) {
                // "Pay for me" sends an event with no data. Every other method sends
                // select_payment_method with its title.
                if (paymentMethod.id == PaymentMethodType.PAY_FOR_ME.id) {
                    AnalyticsManager.getInstance()?.sendEventToAnalytics("external_payment_option_selected", null, null, null)
                } else {
                    val eventData = Bundle()
                    eventData.putString("payment_method", paymentMethod.title)
                    AnalyticsManager.getInstance()?.sendEventToAnalytics("select_payment_method", eventData, null, null)
                }
            }
        }


        // Removing through this iterator changes paymentMethods itself; a read-only list throws
        // UnsupportedOperationException on remove.
        val iter = paymentMethods.iterator() as MutableIterator<PaymentMethod>

        // Drop Google Pay when it is not ready, and "pay for me" on soldier orders
        while (iter.hasNext()) {
            val paymentMethod = iter.next()
            if(paymentMethod.id == PaymentMethodType.GOOGLE_PAY.id){
                // Google Pay stays only if the manager reports it ready to pay. The !! throws when
                // there is no current activity.
                if(!(McApplication.app.currentActivity?.let { McApplication.app.getGooglePayManger(it).isReadyToPay })!!) {
                    iter.remove()
                    continue
                }
            }
            // "Pay for me" is dropped if either the server flag or the current order marks this as
            // a soldier order.
            if(paymentMethod.id == PaymentMethodType.PAY_FOR_ME.id && (McApplication.app.mcPaymentManager.isSoldierOrderInServer || McApplication.app.orderManager.currentOrder.isSoldierOrder)){
                iter.remove()
            }
        }

        val choosePaymentMethodDialogListAdapter =
            ChoosePaymentMethodDialogListAdapter(
                paymentMethods as MutableList<PaymentMethod>
            )
        choosePaymentMethodDialogListAdapter.onItemClickListener = chooseItemClickListener

        // Two columns per row.
        val gridLayoutManager = GridLayoutManager(McApplication.app.currentActivity, 2)
        orderTypesList!!.layoutManager = gridLayoutManager

        val layoutParams: ViewGroup.LayoutParams = orderTypesList!!.layoutParams
        // This value is replaced by MATCH_PARENT once the sheet is shown.
        layoutParams.height = getOptionsListViewHeight(paymentMethods)
        orderTypesList!!.layoutParams = layoutParams
        orderTypesList!!.adapter = choosePaymentMethodDialogListAdapter
    }

    /**
     * Multiplies the row height by the item count, not the row count, then adds 10 px. For
     * example, 4 items with a 100 px row give 410 px.
     */
    private fun getOptionsListViewHeight(items: List<*>): Int {
        val dimenAsResId = R.dimen.choose_item_single_row_height
        return (McApplication.app.resources.getDimensionPixelSize(dimenAsResId).toFloat() * items.size + 10).toInt()
    }

}
