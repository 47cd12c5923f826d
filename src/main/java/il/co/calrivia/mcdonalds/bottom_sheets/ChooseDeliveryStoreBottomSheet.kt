/*
 * Lists delivery stores in a vertical list under a given title, hands the tapped store to the
 * listener passed in the constructor, and then closes. initViews, initTexts and initAdapters read
 * the constructor arguments directly. When the store list is empty, a no-results label is shown.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.DeliveryStoresAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.DeliveryStore
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class ChooseDeliveryStoreBottomSheet(private val title: String,
                                     private val deliveryStores: List<DeliveryStore>,
                                     private val deliveryStoreSelectedListener: DeliveryStoreSelectedListener) : BaseBottomSheet() {

    interface DeliveryStoreSelectedListener {
        fun onDeliveryStoreSelected(deliveryStore: DeliveryStore)
    }

    /**
     * A no-argument constructor, which Android needs to recreate fragments; a sheet built this way
     * has an empty title, no stores and a listener that ignores selections.
     */
    constructor() : this("", mutableListOf(), object : DeliveryStoreSelectedListener {
        override fun onDeliveryStoreSelected(deliveryStore: DeliveryStore) {
            // do nothing
        }

    })

    private lateinit var rvDeliveryStores: RecyclerView
    private lateinit var tvHeaderTitle: InManageTextView
    private lateinit var tvNoResults: InManageTextView

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_choose_delivery_store
    }

    override fun initViews(view: View) {
        tvHeaderTitle = view.findViewById(R.id.tvHeaderTitle)
        tvNoResults = view.findViewById(R.id.tvNoResults)
        rvDeliveryStores = view.findViewById(R.id.rvDeliveryStores)

        // Visibility is decided once, here, from the constructor list; the adapter receives the
        // same list, so the label and the list contents agree.
        tvNoResults.visibility = if (deliveryStores.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun initTexts(view: View, translations: Translations) {
        tvHeaderTitle.text = title
    }

    override fun initAdapters() {
        // The cast only changes the type, so the adapter works on the caller's list object rather
        // than a copy.
        val adapter = DeliveryStoresAdapter(deliveryStores as MutableList<DeliveryStore>)
        adapter.onItemSelectedListener = object : BaseRecyclerAdapter.OnItemSelectedListener<DeliveryStore> {
            override fun onItemSelected(item: DeliveryStore, position: Int, view: View) {
                // The listener runs first and the sheet dismisses afterwards, so the host gets the
                // store before the sheet closes.
                deliveryStoreSelectedListener.onDeliveryStoreSelected(item)
                dismiss()
            }
        }
        rvDeliveryStores.layoutManager = LinearLayoutManager(McApplication.app, LinearLayoutManager.VERTICAL, false)
        rvDeliveryStores.adapter = adapter
    }

    /**
     * Left empty, because item taps are handled by the adapter listener set in initAdapters.
     */
    override fun initListeners() {

    }
}
