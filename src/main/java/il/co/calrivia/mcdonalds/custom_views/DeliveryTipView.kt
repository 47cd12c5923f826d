/*
 * Shows a popup where the user picks a delivery tip from a list or types a whole amount, checks
 * the typed amount, and sends the chosen amount to the server. start() stores the listener and any
 * earlier choice, builds the layout through getView(), then runs the fade animations. The
 * selection lives in several places that are kept in step: deliveryTipIdSelected,
 * selectedDeliveryTip, textInput and the adapter's own deliveryTipIdSelected. Picking a list row
 * clears the text field, and typing resets the list choice to -1. After a successful server reply
 * the listener gets onClose and then onSelectTip. deliveryTips has to be assigned before start()
 * or no list is shown.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.DeliveryTipsAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.DeliveryTip
import il.co.calrivia.mcdonalds.server_request_data.SetDeliveryTipServerRequestData
import il.co.calrivia.mcdonalds.server_requests.SetDeliveryTipServerRequest
import il.co.calrivia.mcdonalds.server_responses.SetDeliveryTipServerResponse
import il.co.calrivia.mcdonalds.utils.AnimationUtils
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class DeliveryTipView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null, defStyle: Int = 0)
    : RelativeLayout(context,attrs,defStyle){


    /**
     * Last text seen in the amount field. It stays null until the user types and is set back to
     * null after a successful request; the select button reads it to decide whether a typed amount
     * exists.
     */
    var textInput: String? = null;

    /**
     * goBack() calls onClose, and after a successful request it runs before onSelectTip, so the
     * listener gets onClose first.
     */
    interface OnDeliveryTipListener {
        fun onSelectTip(deliveryTip: DeliveryTip?, setDeliveryTipResponse: SetDeliveryTipServerResponse)
        fun onClose()
    }

    var pushOutAnimation: Animation? = null
    var pushInAnimation: Animation? = null


    /**
     * -1 means no list row is chosen, so a typed amount is used or nothing is chosen yet; any
     * other value is the idNum of a list row, and 0 is the "no tip" row.
     */
    var deliveryTipIdSelected : Int = -1
    var selectedDeliveryTip : DeliveryTip? = null
    /**
     * getView() adds the "no tip" entry straight into this list, so the caller's list is changed.
     */
    var deliveryTips : ArrayList<DeliveryTip>? = null

    var rvDeliveryTip: RecyclerView? = null
    var deliveryTipSelectButton: InManageTextView? = null
    var tvDeliveryTipError: InManageTextView? = null

    var onDeliveryTipListener: OnDeliveryTipListener? = null

    var popInAnimation: Animation? = null
    var popOutAnimation: Animation? = null


    /**
     * The listener and the earlier choice must be stored before getView(), because getView() reads
     * selectedDeliveryTip to preselect a row or fill the text field. initAnimations() must run
     * before startPushAnimations(), which uses the animation fields it sets.
     */
    fun start(onDeliveryTipListener: OnDeliveryTipListener?,
              selectedDeliveryTip : DeliveryTip?) {

        this.onDeliveryTipListener = onDeliveryTipListener
        this.selectedDeliveryTip = selectedDeliveryTip

        // The returned layout is not needed here, because getView() already adds it as a child of
        // this view.
        getView()

        initAnimations()
        startPushAnimations()

    }

    /**
     * Each call inflates a new layout, wires its listeners and adds it as a child, so calling it
     * twice stacks two copies.
     */
    fun getView(): View {
        val inflater = McApplication.app.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val rlView = inflater.inflate(R.layout.delivery_tip_view, null) as RelativeLayout

        val translations = McApplication.app.appManager.translations

        val tvDeliverySumTitle : InManageTextView = rlView.findViewById(R.id.tvDeliverySumTitle)
        val tvTitle : InManageTextView = rlView.findViewById(R.id.title)
        tvTitle.text = translations.getTranslation("delivery_tip_popup_title");
        tvDeliverySumTitle.text = translations.getTranslation("delivery_tip_choose_free_sum_title");
        val etDeliveryTip : InManageEditText = rlView.findViewById(R.id.etDeliveryTip)
        etDeliveryTip.hint = translations.getTranslation("delivery_tip_hint");
        // The field takes digits only and at most 3 characters, so a typed tip is 0 to 999 before
        // the min/max checks in the click handler.
        etDeliveryTip.inputType = InputType.TYPE_CLASS_NUMBER;
        val filterArray = arrayOfNulls<InputFilter>(1)
        filterArray[0] = InputFilter.LengthFilter(3)
        etDeliveryTip.setFilters(filterArray)

        tvDeliveryTipError = rlView.findViewById(R.id.tvDeliveryTipError)

        deliveryTipSelectButton = rlView.findViewById(R.id.deliveryTipSelectButton)
        deliveryTipSelectButton?.text = translations.getTranslation("delivery_tip_choose_btn");

        etDeliveryTip.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            // Text that is not empty enables the button and turns the typed value into
            // selectedDeliveryTip. Any change, even clearing the field, sets the list choice back
            // to -1 in both this view and the adapter, but only once the adapter is attached.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isNotEmpty()) {
                    setButtonEnabled(deliveryTipSelectButton!!)

                    selectedDeliveryTip = DeliveryTip(NumberUtils.getIntegerFromString(editable.toString()))
                }
                if (rvDeliveryTip != null && rvDeliveryTip!!.adapter != null) {
                    deliveryTipIdSelected = -1
                    (rvDeliveryTip!!.adapter as DeliveryTipsAdapter?)?.deliveryTipIdSelected = deliveryTipIdSelected
                    rvDeliveryTip?.adapter?.notifyDataSetChanged()
                }
                // This is stored even when it is empty, so deleting every digit leaves "", which
                // the click handler treats as no input.
                textInput = editable.toString()
            }

        })

        deliveryTipSelectButton?.setOnClickListener {
            // A list row is chosen, so its amount is sent. A row id that is not found in
            // deliveryTips sends "0", the same amount the "no tip" row (id 0, amount 0) sends.
            if(deliveryTipIdSelected != -1) {
                //send request with selected tip
                var tipAmount = ""
                if(getDeliveryTipSelected(deliveryTipIdSelected) != null) {
                    tipAmount = getDeliveryTipSelected(deliveryTipIdSelected)?.amount.toString()
                } else {
                    tipAmount = "0"
                }
                sendSetDeliveryTipServerRequest(tipAmount)
            } else {
                //check input field and send request if valid
                if(textInput != null && textInput!!.isNotEmpty()) {
                    // Example with a minimum of 5 and a maximum of 100: typing "3" shows the
                    // amount error, "150" shows the max message holding 100, and "20" sends the
                    // request. The !! operators need generalDeclaration and both limits to be
                    // non-null, or they throw.
                    val tipAmount = NumberUtils.getIntegerFromString(etDeliveryTip.text.toString())
                    val generalDeclaration = McApplication.app.generalDeclaration
                    if(tipAmount < generalDeclaration?.deliveryTipMinAmount!!) {
                        tvDeliveryTipError?.text = translations.getTranslation("delivery_tip_error_amount");
                        tvDeliveryTipError?.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                    if(tipAmount > McApplication.app.generalDeclaration?.deliveryTipMaxAmount!!) {
                        tvDeliveryTipError?.text =  translations.getTranslationWithReplacement("max_tip_amount_message",McApplication.app.generalDeclaration?.deliveryTipMaxAmount.toString());
                        tvDeliveryTipError?.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                    // The raw field text is sent, not the parsed integer. The error label is
                    // hidden only once the request is queued.
                    sendSetDeliveryTipServerRequest(etDeliveryTip.text.toString())
                    tvDeliveryTipError?.visibility = View.GONE
                } else {
                    tvDeliveryTipError?.text = translations.getTranslation("delivery_tip_error_amount_empty");
                    tvDeliveryTipError?.visibility = View.VISIBLE
                }
            }
        }

        // This is the starting look. setButtonEnabled() later swaps in the shadowed background
        // when a choice exists.
        deliveryTipSelectButton?.background = McApplication.app.resources.getDrawable(R.drawable.yellow_button_background)
        deliveryTipSelectButton?.setTextColor(McApplication.app.resources.getColor(R.color.green_text_color))


        rvDeliveryTip = rlView.findViewById(R.id.rvDeliveryTip)

        val noTipSelected = DeliveryTip()
        noTipSelected.idNum = 0
        noTipSelected.icon = ""
        noTipSelected.amount = 0
        noTipSelected.title = translations.getTranslation("delivery_tip_default_step")

        // The "no tip" entry (idNum 0, amount 0) is appended only when the list does not already
        // hold one, so calling getView() twice on the same list adds it once; when deliveryTips is
        // null nothing is added and no adapter is built.
        if (deliveryTips?.none { it.idNum == 0 && it.amount == 0 } == true) {
            deliveryTips?.add(noTipSelected)
        }

        // The adapter is null when deliveryTips is null, which leaves the RecyclerView empty.
        var deliveryTipsAdapter = deliveryTips?.let { DeliveryTipsAdapter(it) }

        // Restores an earlier choice. idNum -1 marks a typed amount, which is written back into
        // the field. The adapter is not attached yet, so the watcher does not reset the list
        // choice here. Any other id highlights that row, and the !! needs deliveryTips to be set.
        if(selectedDeliveryTip != null) {
            deliveryTipIdSelected = selectedDeliveryTip!!.idNum
            if(deliveryTipIdSelected == -1) {
                etDeliveryTip.setText(selectedDeliveryTip!!.amount.toString());
            } else {
                deliveryTipsAdapter!!.deliveryTipIdSelected = deliveryTipIdSelected;
                deliveryTipsAdapter.notifyDataSetChanged();
            }
            setButtonEnabled(deliveryTipSelectButton!!)
        }

        deliveryTipsAdapter?.let {
            it.onItemSelectedListener = object : BaseRecyclerAdapter.OnItemSelectedListener<DeliveryTip> {
                override fun onItemSelected(item: DeliveryTip, position: Int, view: View) {
                    // The field is cleared first because this fires the watcher, which resets the
                    // choice to -1. The assignments after it then put back the chosen row's id;
                    // doing them in the other order would lose the selection.
                    etDeliveryTip.setText("")
                    selectedDeliveryTip = item;
                    deliveryTipIdSelected = item.idNum
                    it.deliveryTipIdSelected = item.idNum;
                    it.notifyDataSetChanged();
                    setButtonEnabled(deliveryTipSelectButton!!)
                }
            }
        }

        // Builds a vertical list with a divider between rows.
        val manager = LinearLayoutManager(McApplication.app)
        val dividerItemDecoration = DividerItemDecoration(rvDeliveryTip?.context, manager.orientation)
        rvDeliveryTip?.addItemDecoration(dividerItemDecoration)
        rvDeliveryTip?.layoutManager = manager
        rvDeliveryTip?.adapter = deliveryTipsAdapter

        addView(rlView)

        return rlView

    }

    /**
     * Linear search that returns the first tip with a matching idNum, or null. The !! throws if
     * deliveryTips is null, and it is only called when a list row id is chosen.
     */
    private fun getDeliveryTipSelected(deliveryTipId: Int): DeliveryTip? {
        for(tip in deliveryTips!!) {
            if(tip.idNum == deliveryTipId) {
                return tip
            }
        }
        return null
    }

    /**
     * Wraps the amount string in request data and queues it on the app's request manager. On
     * success textInput is cleared, goBack() fires onClose, and then onSelectTip gets the current
     * selectedDeliveryTip and the response.
     */
    private fun sendSetDeliveryTipServerRequest(amount: String) {
        val setDeliveryTipServerRequestData = SetDeliveryTipServerRequestData(amount)

        val setDeliveryTipServerRequest = SetDeliveryTipServerRequest(setDeliveryTipServerRequestData,
                object: OnServerRequestDoneListener<SetDeliveryTipServerRequest, SetDeliveryTipServerResponse>{
                    override fun onSuccess(requestName: String, baseServerRequest: SetDeliveryTipServerRequest, baseResponse: SetDeliveryTipServerResponse) {
                        textInput = null
                        goBack()
                        if(onDeliveryTipListener != null) {
                            onDeliveryTipListener?.onSelectTip(selectedDeliveryTip, baseResponse)
                        }

                    }

                    override fun onFailure(requestName: String, baseServerRequest: SetDeliveryTipServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

                    }
                }
        )
        McApplication.app.requestManager.addToRequestQueue(setDeliveryTipServerRequest)
    }



    /**
     * Notifies the listener that this view should be closed
     */
    fun goBack() {
        if(onDeliveryTipListener != null) {
            onDeliveryTipListener?.onClose();
        }

    }

    /**
     * Shows the button as active by using the shadowed background and setting clickable and
     * enabled.
     */
    internal fun setButtonEnabled(tvButton: InManageTextView) {
        tvButton.background = McApplication.app.resources.getDrawable(R.drawable.yellow_button_with_shadow)
        tvButton.setTextColor(McApplication.app.resources.getColor(R.color.green_text_color))
        tvButton.isClickable = true
        tvButton.isEnabled = true
    }

    /**
     * This method is responsible for initialize the animations
     */
    fun initAnimations() {
        // animations
        pushInAnimation = AnimationUtils.fadeIn(250L)
        // Each fade lasts 250 ms. The listener on pushOutAnimation has empty callbacks.
        pushOutAnimation = AnimationUtils.fadeOut(250L)
        pushOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })

        // animations
        popInAnimation = AnimationUtils.fadeIn(250L)
        popOutAnimation = AnimationUtils.fadeOut(250L)
        popOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // When the pop-out fade ends, the last added child is removed, which is the most
                // recently added popup layout.
                removeViewAt(childCount - 1)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    fun startPushAnimations() {
        // A view keeps one current animation, so the fade-in started next replaces this fade-out.
        startAnimation(pushOutAnimation)
        startAnimation(pushInAnimation)
    }


}
