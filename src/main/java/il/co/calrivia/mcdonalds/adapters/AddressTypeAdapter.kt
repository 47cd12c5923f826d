/*
 * A RecyclerView adapter that shows address types and marks one of them by position. That position
 * is selectedPosition, which starts at the first row. The selected row gets the select icon, green
 * text and a visible underline, while the other rows get the unselect icon, gray text and no
 * underline. The selection changes either through a tap, which also informs the listener, or
 * through updateSelectedType, which does not. Both paths redraw only the old and the new rows.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.AddressType
import il.co.calrivia.widgets.InManageTextView

class AddressTypeAdapter(addressTypeList: MutableList<AddressType>, private val listener: OnAddressTypeClickListener)
    : BaseRecyclerAdapter<AddressType>(addressTypeList, R.layout.row_address_type) {

    /**
     * An index into mItems; starting at 0 means the first type shows as selected before any input.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out AddressType> = ViewHolder(view)

    /**
     * The foreground is cleared on every bind, and updateRowData is called with an empty payload
     * list.
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder<Any>, position: Int) {
        holder.itemView.foreground = null
        (holder as ViewHolder).updateRowData(mItems[position], position, listOf())
    }

    override fun getItemCount(): Int = mItems.size

    fun updateSelectedType(selectedType: AddressType.AddressTypeEnum) {
        // Example: for types [HOME, WORK] with selectedPosition 0, updateSelectedType(WORK) finds
        // index 1 and redraws rows 0 and 1. An unknown type (-1) or the type already selected
        // changes nothing.
        val selectedTypePosition = mItems.indexOfFirst { it.id == selectedType }
        if (selectedTypePosition != -1 && selectedTypePosition != selectedPosition) {
            val oldSelectedPosition = selectedPosition
            selectedPosition = selectedTypePosition
            notifyItemChanged(oldSelectedPosition)
            notifyItemChanged(selectedPosition)
        }
    }

    inner class ViewHolder(view: View) : BaseRecyclerAdapter<AddressType>.RecyclerViewHolder<AddressType>(view) {

        private val tvAddressType: InManageTextView = view.findViewById(R.id.tvAddressType)
        private val ivAddressType: ImageView = view.findViewById(R.id.ivAddressType)
        private val underlineView: View = view.findViewById(R.id.underline)

        /**
         * The click handler is attached once per holder, so it reads adapterPosition at tap time
         * instead of the position of the bind.
         */
        init {
            itemView.setOnClickListener {
                val oldSelectedPosition = selectedPosition
                selectedPosition = this@ViewHolder.adapterPosition
                notifyItemChanged(oldSelectedPosition)
                notifyItemChanged(selectedPosition)

                // The listener receives the item at the new selection, after both rows are queued
                // for redraw.
                listener.onAddressTypeClick(mItems[selectedPosition])
            }
        }

        override fun updateRowData(item: AddressType, position: Int, payloads: List<AddressType>) {
            tvAddressType.text = item.title
            // The selected row uses selectIcon, and every other row uses unselectIcon.
            val selectIconId = if (position == selectedPosition) item.selectIcon else item.unselectIcon
            // A missing or zero icon id clears the image
            ivAddressType.setImageDrawable(selectIconId?.takeIf { it != 0 }?.let { ContextCompat.getDrawable(itemView.context, it) })
            tvAddressType.setTextColor(ContextCompat.getColor(itemView.context, if (position == selectedPosition) R.color.Green_TopMcdonaldsBar else R.color.gray_text_color))
            // Only the selected row shows its underline; GONE removes the underline's space in all
            // other rows.
            underlineView.visibility = if (position != selectedPosition) View.GONE else View.VISIBLE
        }
    }

    interface OnAddressTypeClickListener {
        fun onAddressTypeClick(addressType: AddressType)
    }
}
