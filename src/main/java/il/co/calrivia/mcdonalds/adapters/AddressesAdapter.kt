/*
 * Shows saved addresses as rows built from row_address, each with the address text, a delete icon
 * and a tappable body. Taps pass the row's SavedAddress to one of two host-set listeners, one for
 * delete and one for the row itself. The listeners are read at tap time, not at bind time, so they
 * can be set or swapped after the rows are shown.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.widgets.InManageTextView

class AddressesAdapter(addresses: List<SavedAddress>) : BaseRecyclerAdapter<SavedAddress>(addresses, R.layout.row_address) {


    /**
     * While null, taps on a row's delete icon do nothing.
     */
    var onDeleteAddressClickedListener: OnDeleteAddressClickedListener? = null
    // Click listeners
    var onItemClickListener: ((item: SavedAddress?) -> Unit)? = null


    /**
     * The count comes from mItems, the list held by BaseRecyclerAdapter, so it always matches the
     * list the rows read from.
     */
    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out SavedAddress> {
        return ViewHolder(view)
    }

    /**
     * Clears any foreground drawable on the row's root view each time it is bound to a position.
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder<Any>, position: Int) {
        holder.itemView.foreground = null
    }

    inner class ViewHolder(view: View) : RecyclerViewHolder<SavedAddress>(view) {

        // Views
        private var tvAddressTitle: InManageTextView
        private var ivDeleteCard: ImageView

        override fun updateRowData(item: SavedAddress, position: Int, payloads: List<SavedAddress>) {

            tvAddressTitle.text = item.address
            // Example: address "Main St 5" with extra details "Apt 3" shows "Main St 5, Apt 3";
            // empty extra details leave the address alone.
            if (item.extraDetailsText.isNotEmpty()) {
                tvAddressTitle.text = item.address + ", " + item.extraDetailsText
            }

            // Handle remove card click
            ivDeleteCard.setOnClickListener {
                // The lambda captures the item from this bind, so the listener gets the address
                // shown when the row was last bound.
                onDeleteAddressClickedListener?.onDeleteAddress(item)
            }

            itemView.setOnClickListener {
                // Position is the one captured at bind time, not the holder's current adapter
                // position.
                if (mItems != null && mItems[position] != null) {
                    onItemClickListener?.invoke(item)
                }
            }
        }


        init {
            // Views are looked up once per holder, and each bind reuses them.
            tvAddressTitle = view.findViewById<View>(R.id.tvAddressTitle) as InManageTextView
            ivDeleteCard = view.findViewById<View>(R.id.ivDelete) as ImageView

        }
    }

    interface OnDeleteAddressClickedListener {
        fun onDeleteAddress(item: SavedAddress?)
    }

    /**
     * Does the same as assigning onItemClickListener directly, replacing any listener set before.
     */
    fun setOnAddressClickListener(listener: (item: SavedAddress?) -> Unit) {
        this.onItemClickListener = listener
    }

}
