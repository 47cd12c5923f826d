/*
 * Lists future delivery time slots with single selection, tracked as an adapter position, where -1
 * means none. A tap redraws the old and new selected rows and then reports the slot to the
 * listener. Disabled slots cannot be tapped.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.DeliveryTimeSlot
import il.co.calrivia.widgets.InManageTextView

class FutureDeliveryTimeSlotsAdapter(mItems: MutableList<DeliveryTimeSlot>) :
  BaseRecyclerAdapter<DeliveryTimeSlot>(mItems, R.layout.row_future_delivery_slot) {
  /**
   * This stores an index, not a slot; if the list changes, the highlight stays on whatever row is
   * now at that index.
   */
  private var selectedPosition: Int = -1
  var onDeliveryTimeSlotSelected: OnDeliveryTimeSlotSelected? = null

  override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out DeliveryTimeSlot> {
    return FutureDeliveryTimeSlotViewHolder(view)
  }

  private inner class FutureDeliveryTimeSlotViewHolder(view: View) : RecyclerViewHolder<DeliveryTimeSlot>(view) {
    private val tvTimeSlot = view.findViewById<InManageTextView>(R.id.tvTimeSlot)
    private val rlTimeSlot: RelativeLayout = view.findViewById(R.id.rlTimeSlot)

    override fun updateRowData(item: DeliveryTimeSlot, position: Int, payloads: List<DeliveryTimeSlot>) {
      tvTimeSlot.text = item.title
      // The highlight comes from the shared position, so recycled holders never keep a stale
      // highlight.
      rlTimeSlot.isSelected = (selectedPosition == position)
      // Disabled slots are made unclickable, and enabled slots get the flags back on a recycled
      // holder.
      rlTimeSlot.isClickable = !item.isDisabled
      rlTimeSlot.isEnabled = !item.isDisabled
      rlTimeSlot.setOnClickListener {
        // The old row is redrawn first so its highlight clears before the new one is stored.
        notifyItemChanged(selectedPosition)
        rlTimeSlot.isSelected = true
        // adapterPosition is read at tap time, because the bound position may have shifted since
        // binding.
        selectedPosition = adapterPosition
        notifyItemChanged(selectedPosition)
        onDeliveryTimeSlotSelected?.onDeliveryTimeSlotSelected(item)
      }
    }
  }

  interface OnDeliveryTimeSlotSelected {
    fun onDeliveryTimeSlotSelected(timeSlot: DeliveryTimeSlot)
  }
}
