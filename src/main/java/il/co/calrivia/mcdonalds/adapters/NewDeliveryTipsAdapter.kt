/*
 * Shows delivery tip amounts as selectable rows, with at most one row highlighted. The adapter
 * keeps selectedPosition; each bind compares its own position with it to style the row, and a tap
 * updates it and asks the adapter to rebind both the previous and the new row.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.DeliveryTip
import il.co.calrivia.widgets.InManageTextView

class NewDeliveryTipsAdapter(mItems: List<DeliveryTip>) : BaseRecyclerAdapter<DeliveryTip>(mItems, R.layout.row_new_delivery_tip) {

    var onTipSelectedListener: OnTipSelectedListener? = null
    /**
     * -1 means no tip is selected, so no row matches and every row binds in the regular style.
     */
    var selectedPosition: Int = -1


    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out DeliveryTip> {
        return NewDeliveryTupViewHolder(view)
    }


    interface OnTipSelectedListener {
        fun onTipSelected(tip: DeliveryTip)
    }


    private inner class NewDeliveryTupViewHolder(itemView: View) : RecyclerViewHolder<DeliveryTip>(itemView) {

        /**
         * Nullable views are used through safe calls, so a layout lacking one of these ids skips
         * that view instead of failing the bind.
         */
        var rlTip : RelativeLayout? = itemView.findViewById(R.id.rlTip)
        var tvDeliveryTipTitle: InManageTextView? = itemView.findViewById(R.id.tvDeliveryTipTitle)
        var ivDeliveryTip: ImageView? = itemView.findViewById(R.id.ivDeliveryTip)

        override fun updateRowData(item: DeliveryTip, position: Int, payloads: List<DeliveryTip>) {
            tvDeliveryTipTitle?.text = item.amount.toString()

            // Selected row: bold green text and itemView.isSelected true; otherwise regular black
            // and false, which also clears styling left on a recycled holder.
            if (position == selectedPosition) {
                tvDeliveryTipTitle?.setTypefaceByLanguage(TypeFaceType.BOLD)
                tvDeliveryTipTitle?.setTextColor(app().resources.getColor(R.color.green_text_color))
                itemView.isSelected = true
            } else {
                tvDeliveryTipTitle?.setTypefaceByLanguage(TypeFaceType.REGULAR)
                tvDeliveryTipTitle?.setTextColor(app().resources.getColor(R.color.black))
                itemView.isSelected = false
            }

            itemView.setOnClickListener {
                // The listener hears of the tip before the styling changes. Example: with row 2
                // selected, tapping row 4 saves 2, sets selectedPosition to 4 and rebinds rows 2
                // and 4, so row 2 turns regular and row 4 bold.
                onTipSelectedListener?.onTipSelected(item)
                val lastSelectedPosition = selectedPosition

                selectedPosition = position
                notifyItemChanged(lastSelectedPosition)
                notifyItemChanged(selectedPosition)
            }
        }
    }
}
