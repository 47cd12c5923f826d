/*
 * Lists saved addresses in rows built from row_user_saved_address, showing each address and its
 * extra details text. Tapping a row passes the bound SavedAddress to onAddressClickedListener.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.widgets.InManageTextView

class UserSavedAddressesAdapter(
    mItems: List<SavedAddress>
) : BaseRecyclerAdapter<SavedAddress>(
    mItems, R.layout.row_user_saved_address
) {

    /**
     * The listener is read when a row is tapped, not when it is bound, so it can be set or
     * replaced after rows are shown. While it is null, taps do nothing.
     */
    var onAddressClickedListener: OnAddressClickedListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out SavedAddress> {
        return UserSavedAddressViewHolder(view)
    }

    interface OnAddressClickedListener {
        fun onAddressClickedListener(savedAddress: SavedAddress)
    }

    private inner class UserSavedAddressViewHolder(view: View) :
        RecyclerViewHolder<SavedAddress>(view) {

        var tvAddressTitle: InManageTextView = view.findViewById(R.id.tvAddressTitle)
        var tvAddressCity: InManageTextView = view.findViewById(R.id.tvAddressCity)

        override fun updateRowData(item: SavedAddress, position: Int, payloads: List<SavedAddress>) {
            tvAddressTitle.text = item.address
            tvAddressCity.text = item.extraDetailsText
            // The click handler is set again on every bind, so a recycled row reports its current
            // item and not the one it showed before.
            itemView.setOnClickListener {
                onAddressClickedListener?.onAddressClickedListener(item)
            }
        }

    }
}
