/*
 * Shows delivery time slots as a single-choice list with one row highlighted in green. The only
 * selection state is selectedPosition: each bind compares the row position with it to pick the
 * background and text colour. A tap moves the selection, rebinds the old and new rows, then
 * reports the slot through onTimeSlotSelected.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.DeliveryTimeSlot
import il.co.calrivia.widgets.InManageTextView

class TimeSlotSelectionFromErrorAdapter(mItems: List<DeliveryTimeSlot>, selectedTimeSlot: DeliveryTimeSlot?) : BaseRecyclerAdapter<DeliveryTimeSlot>(mItems, R.layout.row_time_slot) {

    var onTimeSlotSelected: OnTimeSlotSelected? = null
    var selectedPosition: Int

    init {
        // indexOf gives -1 for a null or absent slot, so no row starts highlighted; a slot at
        // index 2 highlights the third row.
        selectedPosition = mItems.indexOf(selectedTimeSlot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out DeliveryTimeSlot> {
        return TimeSlotViewHolder(view)
    }

    private inner class TimeSlotViewHolder(itemView: View) : RecyclerViewHolder<DeliveryTimeSlot>(itemView) {
        var rlContainer: RelativeLayout = itemView.findViewById(R.id.rlContainer)
        var tvTimeSlot: InManageTextView = itemView.findViewById(R.id.tvTimeSlot)

        /**
         * Both branches set every style because recycled views keep the last row's look.
         */
        override fun updateRowData(item: DeliveryTimeSlot, position: Int, payloads: List<DeliveryTimeSlot>) {
            tvTimeSlot.text = item.title
            if (position == selectedPosition) {
                rlContainer.background = app().getResources().getDrawable(R.drawable.background_delivery_tip_selected)
                tvTimeSlot.setTextColor(app().getResources().getColor(R.color.green_text_color))
            } else {
                rlContainer.background = app().getResources().getDrawable(R.drawable.background_delivery_tip_view)
                tvTimeSlot.setTextColor(app().getResources().getColor(R.color.black))
            }
            rlContainer.setOnClickListener { view ->
                // Move the selection here and redraw both the previous and the new row
                if (selectedPosition != position) {
                    val old = selectedPosition
                    selectedPosition = position
                    notifyItemChanged(old)
                    notifyItemChanged(selectedPosition)
                }
                // This runs on every tap, even on the already selected row, where nothing is
                // redrawn.
                onTimeSlotSelected?.timeSlotSelected(item)
            }
            if (item.isDisabled) {
                itemView.isClickable = false
                itemView.isEnabled = false
                itemView.alpha = 0.75f
            } else {
                itemView.isClickable = true
                itemView.isEnabled = true
                itemView.alpha = 1f
            }
        }
    }

    interface OnTimeSlotSelected {
        fun timeSlotSelected(time: DeliveryTimeSlot)
    }
}
