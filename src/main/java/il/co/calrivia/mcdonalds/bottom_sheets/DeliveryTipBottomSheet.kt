/*
 * A bottom sheet that lets the user pick a delivery tip from a preset list or type a custom
 * amount, then sends the chosen amount to the server. The overridden BaseBottomSheet hooks bind
 * the views, set texts, wire listeners and build the adapter, and initAdapters needs rvDeliveryTip
 * already bound by initViews. selectedDeliveryTip holds a preset choice and specificTip holds the
 * typed amount. Typing in the field clears the preset choice. On success the returned cart is
 * posted to the current order and onDeliveryTipClickListener is told to close.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.NewDeliveryTipsAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.DeliveryTip
import il.co.calrivia.mcdonalds.server_request_data.SetDeliveryTipServerRequestData
import il.co.calrivia.mcdonalds.server_requests.SetDeliveryTipServerRequest
import il.co.calrivia.mcdonalds.server_responses.SetDeliveryTipServerResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class DeliveryTipBottomSheet : BaseBottomSheet() {

    /**
     * Adapter over the preset tips. Setting its selectedPosition to -1 and notifying removes the
     * highlight whenever the custom amount becomes active.
     */
    var tipsAdapter: NewDeliveryTipsAdapter? = null

    var onDeliveryTipClickListener: OnDeliveryTipClickListener? = null
    /**
     * Preset tip reported by the adapter callback, or null when the custom amount is in use. The
     * continue button sends it ahead of specificTip.
     */
    var selectedDeliveryTip: DeliveryTip? = null

    /**
     * Typed amount, rewritten on every text change. It starts at 0, so pressing continue with no
     * preset and nothing typed sends a zero tip, as long as 0 is within the maximum.
     */
    var specificTip = DeliveryTip(0)

    /**
     * Declarations.
     */
    var ivClose: ImageView? = null

    var rvDeliveryTip: RecyclerView? = null
    var tvDeliveryTipTitle: InManageTextView? = null
    var tvContinue: InManageTextView? = null
    var rlSpecificAmount: RelativeLayout? = null
    var edtSpecificAmount: InManageEditText? = null
    var ivEditTip: ImageView? = null
    var tvErrorText: InManageTextView? = null

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_delivery_tip
    }

    override fun initViews(view: View) {
        this.ivClose = view.findViewById(R.id.ivClose)
        this.rvDeliveryTip = view.findViewById(R.id.rvDeliveryTip)
        this.tvDeliveryTipTitle = view.findViewById(R.id.tvDeliveryTipTitle)
        this.tvContinue = view.findViewById(R.id.tvContinue)
        this.rlSpecificAmount = view.findViewById(R.id.rlSpecificAmount)
        this.edtSpecificAmount = view.findViewById(R.id.edtSpecificAmount)
        this.ivEditTip = view.findViewById(R.id.ivEditTip)
        this.tvErrorText = view.findViewById(R.id.tvErrorText)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvDeliveryTipTitle?.text = translations.getTranslation("delivery_tip_popup_title")
        tvContinue?.text = translations.getTranslation("delivery_tip_choose_btn")
        edtSpecificAmount?.hint = translations.getTranslation("delivery_tip_choose_free_sum_title")

        // Prefills the error text with the maximum-amount message. If generalDeclaration is null,
        // the let yields null and the text is set to null.
        tvErrorText?.text = McApplication.app.generalDeclaration?.let {
            translations.getTranslationWithReplacement(
                "max_tip_amount_message", it.deliveryTipMaxAmount.toString()
            )
        }
    }

    override fun initListeners() {
        this.tvContinue?.setOnClickListener {
            McApplication.app.currentActivity?.hideKeyboard()
            // A preset choice always wins over the typed amount.
            selectedDeliveryTip?.let {
                sendAddTipRequest(it)
            } ?: run {
                // Reached only when no preset tip is selected; a typed amount is sent only if it
                // is neither negative nor above the maximum.
                if (specificTip.amount >= 0 && McApplication.app.generalDeclaration?.let {
                        specificTip.amount <= it.deliveryTipMaxAmount
                    } != false)
                    // The "!= false" test lets the send go ahead when generalDeclaration is null,
                    // because the let then yields null. Example: with a maximum of 50, typing 60
                    // sends nothing, and the error shown by validateTip stays visible.
                    sendAddTipRequest(specificTip)
            }
        }

        this.ivClose?.setOnClickListener { this.dismissAllowingStateLoss() }

        // Tapping the field removes the preset highlight and bolds the field to mark the custom
        // amount as active.
        this.edtSpecificAmount?.setOnClickListener {
            tipsAdapter?.selectedPosition = -1
            tipsAdapter?.notifyDataSetChanged()
            edtSpecificAmount?.setTypefaceByLanguage(TypeFaceType.BOLD)
            edtSpecificAmount?.setTextColor(McApplication.app.resources.getColor(R.color.green_text_color))
        }

        // Gaining focus does the same as a click and also opens the keyboard. Losing focus only
        // returns the field to the regular typeface; the color is green either way.
        this.edtSpecificAmount?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    tipsAdapter?.selectedPosition = -1
                    tipsAdapter?.notifyDataSetChanged()
                    edtSpecificAmount?.setTypefaceByLanguage(TypeFaceType.BOLD)
                    edtSpecificAmount?.setTextColor(McApplication.app.resources.getColor(R.color.green_text_color))
                    edtSpecificAmount?.let { McApplication.app.currentActivity?.showKeyboard(it) }
                } else {
                    edtSpecificAmount?.setTypefaceByLanguage(TypeFaceType.REGULAR)
                    edtSpecificAmount?.setTextColor(McApplication.app.resources.getColor(R.color.green_text_color))
                }
            }
        }

        // Tapping the row also drops the stored preset and moves focus into the field, which
        // triggers the focus listener above.
        this.rlSpecificAmount?.setOnClickListener {
            tipsAdapter?.selectedPosition = -1
            tipsAdapter?.notifyDataSetChanged()
            selectedDeliveryTip = null
            edtSpecificAmount?.requestFocus()
            edtSpecificAmount?.setTypefaceByLanguage(TypeFaceType.BOLD)
            edtSpecificAmount?.setTextColor(McApplication.app.resources.getColor(R.color.green_text_color))
        }

        this.edtSpecificAmount?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Any edit, including clearing the field, drops the preset, so continue then sends
                // specificTip.
                selectedDeliveryTip = null
                tipsAdapter?.selectedPosition = -1
                tipsAdapter?.notifyDataSetChanged()
                // Example: typing "15" sets specificTip.amount to 15, and validateTip then checks
                // it against the limits.
                specificTip.amount = NumberUtils.getIntegerFromString(s.toString())
                validateTip(specificTip.amount)
            }
        })

        // The edit icon reuses the field's click handler.
        this.ivEditTip?.setOnClickListener { edtSpecificAmount?.performClick() }
    }

    /**
     * Validates the entered tip amount.
     * @param    amount:Int entered amount.
     */
    private fun validateTip(amount: Int) {
        // Needs generalDeclaration to be set, since the !! throws otherwise. Example: with a
        // maximum of 30, 45 shows the maximum message, -5 shows the minimum message, and 20 hides
        // the error. The lower check compares with 0, while the message text uses
        // deliveryTipMinAmount.
        if (amount > McApplication.app.generalDeclaration?.deliveryTipMaxAmount!!) {
            tvErrorText?.visibility = View.VISIBLE
            tvErrorText?.text = McApplication.app.appManager.translations.getTranslationWithReplacement(
                "max_tip_amount_message", McApplication.app.generalDeclaration?.deliveryTipMaxAmount.toString()
            )
        } else if (amount < 0) {
            tvErrorText?.visibility = View.VISIBLE
            tvErrorText?.text = McApplication.app.appManager.translations.getTranslationWithReplacement(
                "min_tip_amount_message", McApplication.app.generalDeclaration?.deliveryTipMinAmount.toString()
            )
        } else {
            tvErrorText?.visibility = View.GONE
        }
    }

    /**
     * Communication with server for adding delivery tip amount.
     */
    fun sendAddTipRequest(deliveryTip: DeliveryTip) {
        // The analytics event is logged before the request is queued, so it is recorded whatever
        // the server answers.
        val bundle = Bundle()
        bundle.putString("KEY_SELECT_TIP_AMOUNT", deliveryTip.amount.toString())
        AnalyticsManager.getInstance().sendEventToAnalytics(
            "select_tip_amount",
            bundle, null, null
        )
        // The amount goes to the server as a decimal string.
        val setDeliveryTipServerRequest = SetDeliveryTipServerRequest(
            SetDeliveryTipServerRequestData(deliveryTip.amount.toString()),
            object :
                OnServerRequestDoneListener<SetDeliveryTipServerRequest, SetDeliveryTipServerResponse> {
                override fun onSuccess(
                    requestName: String, baseServerRequest: SetDeliveryTipServerRequest,
                    baseResponse: SetDeliveryTipServerResponse
                ) {
                    // Posting the returned cart to the current order lets observers of the cart
                    // pick up the tip. The sheet does not dismiss itself here; closing is left to
                    // onDeliveryTipClickListener.
                    McApplication.app.orderManager.currentOrder.cart.postValue(baseResponse.cart)
                    onDeliveryTipClickListener?.onClose()
                    AnalyticsManager.getInstance().sendEventToAnalytics("tip_added", null, null, null)
                }

                // A failed request is ignored: the sheet stays open and no message is shown.
                override fun onFailure(
                    requestName: String, baseServerRequest: SetDeliveryTipServerRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                }
            })
        // The request runs through the app's request queue, so onSuccess or onFailure arrives
        // later.
        McApplication.app.requestManager.addToRequestQueue(setDeliveryTipServerRequest)
    }

    override fun initAdapters() {
        // The cast needs generalDeclaration and its deliveryTips to be non-null, because a null
        // value cannot be cast to MutableList.
        tipsAdapter = NewDeliveryTipsAdapter(
            McApplication.app.generalDeclaration?.deliveryTips as MutableList<DeliveryTip>
        )
        tipsAdapter?.onTipSelectedListener = object : NewDeliveryTipsAdapter.OnTipSelectedListener {
            // Picking a preset stores it, closes the keyboard and un-bolds the field. Any typed
            // text stays, but continue sends the preset.
            override fun onTipSelected(tip: DeliveryTip) {
                McApplication.app.currentActivity?.hideKeyboard()
                selectedDeliveryTip = tip
                edtSpecificAmount?.setTypefaceByLanguage(TypeFaceType.REGULAR)
                edtSpecificAmount?.setTextColor(McApplication.app.resources.getColor(R.color.green_text_color))
            }
        }
        // Plain vertical list, not reversed.
        rvDeliveryTip?.layoutManager = LinearLayoutManager(McApplication.app, RecyclerView.VERTICAL, false)
        rvDeliveryTip?.adapter = tipsAdapter
    }

    /**
     * Interface for delivery tip close.
     */
    interface OnDeliveryTipClickListener {
        /**
         * Called only after the server accepts the tip.
         */
        fun onClose()
    }
}
