/*
 * Lists address search results as rows built from row_autocomplete_address, showing the city and
 * the street with its number. A tap on a row passes that row's AddressSearchResult to the host
 * through onAutoCompleteAddressClicked.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.AddressSearchResult
import il.co.calrivia.widgets.InManageTextView

class AutocompleteAddressesAdapter(mItems: List<AddressSearchResult>) : BaseRecyclerAdapter<AddressSearchResult>(mItems, R.layout.row_autocomplete_address) {


    /**
     * While null, row taps are ignored. It is read at tap time, so it can be set after the rows
     * are shown.
     */
    var onAutoCompleteAddressClicked: OnAutoCompleteAddressClicked? = null

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out AddressSearchResult> {
        return AutocompleteAddressViewHolder(view)
    }



    private inner class AutocompleteAddressViewHolder(view: View) : RecyclerViewHolder<AddressSearchResult>(view) {
        var tvCity: InManageTextView
        var tvStreet: InManageTextView

        override fun updateRowData(item: AddressSearchResult, position: Int, payloads: List<AddressSearchResult>) {

            tvCity.text = item.city
            // Joined with no separator. Example: street "Main" and number "5" show as "Main5".
            tvStreet.text = item.street + item.streetNum
            itemView.setOnClickListener {
                // Reports the item captured at bind time for this row.
                onAutoCompleteAddressClicked?.onAutoCompleteAddressClicked(item)
            }
        }

        init {
            tvCity = view.findViewById<View>(R.id.tvCity) as InManageTextView
            tvStreet = view.findViewById<View>(R.id.tvStreet) as InManageTextView
        }
    }

    interface OnAutoCompleteAddressClicked {
        fun onAutoCompleteAddressClicked(clickedAddress: AddressSearchResult)
    }
}
