/*
 * Lets the user replace a future delivery time slot, given by its title, with another slot from
 * the current order's list. The slot list and the starting selection are read from the order
 * manager when the sheet is constructed. The adapter's callback keeps selectedTimeSlot current,
 * and Continue sends an add-future-delivery-time request for that slot. On success the order's
 * slots are replaced from the response, the listener gets the new slot's title, and the sheet
 * closes.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.TimeSlotSelectionFromErrorAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.DeliveryTimeSlot
import il.co.calrivia.mcdonalds.server_request_data.AddFutureDeliveryTimeRequestData
import il.co.calrivia.mcdonalds.server_requests.AddFutureDeliveryTimeServerRequest
import il.co.calrivia.mcdonalds.server_responses.AddFutureDeliveryTimeResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class TimeSlotErrorBottomSheet(private val timeSlot: String) : BaseBottomSheet() {

    var ivClose: ImageView? = null
    var rvNewTimeSlots: RecyclerView? = null

    private var tvWhenToArrive: InManageTextView? = null
    private var tvDisclaimer: InManageTextView? = null
    private var tvContinue: InManageTextView? = null

    /**
     * A list copied from the current order at construction. It is null when the order has no
     * future slots, and then no adapter is created.
     */
    private var timeSlots = McApplication.app.orderManager.currentOrder.futureDeliveryTimeSlots?.deliveryTimeSlots?.toMutableList()
    /**
     * The starting selection is the slot whose title equals the constructor argument. If no slot
     * matches, a default DeliveryTimeSlot is used instead.
     */
    var selectedTimeSlot: DeliveryTimeSlot = timeSlots?.find { it.title == timeSlot } ?: DeliveryTimeSlot()
    var timeSlotListener: TimeSlotErrorListener? = null

    constructor() : this(String())

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_time_slot_error
    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        tvWhenToArrive = view.findViewById(R.id.tvWhenToArrive)
        tvDisclaimer = view.findViewById(R.id.tvDisclaimer)
        tvContinue = view.findViewById(R.id.tvContinue)
        rvNewTimeSlots = view.findViewById(R.id.rvNewTimeSlots)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvWhenToArrive?.text = translations.getTranslation("add_time_slot_popup_title")
        tvDisclaimer?.text = translations.getTranslation("add_time_slot_popup_sub_title")
        tvContinue?.text = translations.getTranslation("add_time_slot_popup_save_btn")
    }

    override fun initListeners() {
        ivClose?.setOnClickListener { dismissAllowingStateLoss() }
        tvContinue?.setOnClickListener {
            // Continue does nothing while the original slot is still selected, so the sheet stays
            // open until another slot is picked.
            if (selectedTimeSlot.title != timeSlot) {
                sendAddFutureDeliveryTimeServerRequest(selectedTimeSlot)
            }
        }
    }

    override fun initAdapters() {
        // The adapter gets the current selection so it can mark it. Its callback only updates
        // selectedTimeSlot, and nothing is sent until Continue is tapped.
        val adapter = timeSlots?.let { TimeSlotSelectionFromErrorAdapter(it, selectedTimeSlot) }
        adapter?.onTimeSlotSelected = object : TimeSlotSelectionFromErrorAdapter.OnTimeSlotSelected {
            override fun timeSlotSelected(time: DeliveryTimeSlot) {
                selectedTimeSlot = time
            }
        }
        rvNewTimeSlots?.layoutManager = LinearLayoutManager(McApplication.app, LinearLayoutManager.VERTICAL, false)
        rvNewTimeSlots?.adapter = adapter
    }

    private fun sendAddFutureDeliveryTimeServerRequest(timeSlot: DeliveryTimeSlot) {
        // A selected slot with a null timeSlot value sends no request.
        timeSlot.timeSlot?.let {
            val requestData = AddFutureDeliveryTimeRequestData(it)
            val request = AddFutureDeliveryTimeServerRequest(requestData, object :
                    OnServerRequestDoneListener<AddFutureDeliveryTimeServerRequest, AddFutureDeliveryTimeResponse> {
                override fun onSuccess(requestName: String, baseServerRequest: AddFutureDeliveryTimeServerRequest, baseResponse: AddFutureDeliveryTimeResponse) {
                    // The order's slot list is overwritten before the listener runs, so the
                    // listener already sees the server's updated slots.
                    McApplication.app.orderManager.currentOrder.futureDeliveryTimeSlots = baseResponse.futureDeliveryTimeSlots
                    // The listener is notified only when the new slot has a non-null title.
                    // Dismissal follows either way.
                    timeSlot.title?.let { it1 -> timeSlotListener?.onTimeSlotErrorBottomSheetDismissed(it1) }
                    dismissAllowingStateLoss()
                }
            })
            McApplication.app.requestManager.addToRequestQueue(request)
        }
    }

    fun setListener(listener: TimeSlotErrorListener) {
        timeSlotListener = listener
    }

    /**
     * Receives the title of the newly added slot after a successful request.
     */
    interface TimeSlotErrorListener {
        fun onTimeSlotErrorBottomSheetDismissed(newFutureDeliveryTime: String)
    }
}
