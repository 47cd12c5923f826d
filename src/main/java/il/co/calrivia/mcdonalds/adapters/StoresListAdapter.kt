/*
 * Lists stores with their name, address, optional icon and distance, and passes taps to an
 * OnStoreClicked listener. A distance above 1000 meters is shown in kilometers, and a smaller one
 * in meters. Both the number and the unit are hidden when the distance is -1 or at least
 * 1,000,000. The arrow image depends on the order manager's state. It shows an info icon while
 * coming from the order flow with no store menu or no selected order, and otherwise a
 * direction-aware arrow.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class StoresListAdapter(mItems: MutableList<Store>) : BaseRecyclerAdapter<Store>(mItems, R.layout.row_favorite_store) {

    /**
     * The listener is read when a tap happens, so it can be set after rows are bound. While it is
     * null, taps do nothing.
     */
    var onItemClickListener: OnStoreClicked? = null

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<Store> {
        return SearchResultViewHolder(view)
    }

    override fun getItemCount(): Int = mItems.size

    inner class SearchResultViewHolder(itemView: View) : BaseRecyclerAdapter<Store>.RecyclerViewHolder<Store>(itemView) {

        private var tvDistance: InManageTextView = itemView.findViewById(R.id.tvDistance)
        private var tvUnits: InManageTextView = itemView.findViewById(R.id.tvUnits)
        private var tvStoreAddress: InManageTextView = itemView.findViewById(R.id.tvStoreAddress)
        private var tvStoreName: InManageTextView = itemView.findViewById(R.id.tvStoreName)
        private var ivArrow: ImageView = itemView.findViewById(R.id.ivArrow)
        private var ivStoreIcon: ImageView = itemView.findViewById(R.id.ivStoreIcon)
        /**
         * Distances at or above this value count as unknown, and the distance number and unit are
         * hidden.
         */
        private val maxDistanceInMeters = 1000000

        override fun updateRowData(item: Store, position: Int, payloads: List<Store>) {

            tvStoreName.text           = item.name
            tvStoreAddress.text    = item.address

            ImageUtils.loadImage(item.storeIcon, ivStoreIcon)
            ivStoreIcon.visibility  = if (item.storeIcon.isNullOrEmpty()) View.GONE else View.VISIBLE

            // -1 marks an unknown distance
            val distanceIsValid = item.distanceInMeters < maxDistanceInMeters && item.distanceInMeters != -1F
            tvUnits.visibility = if (distanceIsValid) View.VISIBLE else View.GONE
            // The unit text is set even for invalid distances, but it stays hidden because tvUnits
            // uses the same validity test.
            tvUnits.text = getDistanceUnit(item.distanceInMeters)

            var distance = item.distanceInMeters
            // Exactly 1000 is not converted and shows as "1000" meters. 2500 becomes 2.5, which
            // toInt truncates to "2" with the kilometer unit.
            if (item.distanceInMeters> 1000)
                distance /= 1000

            val distanceStr = distance.toInt().toString()
            tvDistance.text = if (distanceIsValid) distanceStr else ""


            // The info icon is used only when the order flow flag is true and either no store menu
            // is loaded or the current order is not selected.
            if(McApplication.app.orderManager.isComingFromOrderFlow.value == true && (McApplication.app.storeMenuManager.storeMenu == null || !McApplication.app.orderManager.currentOrder.isOrderSelected())) {
                try {
                    ivArrow.setImageResource(R.drawable.ic_restaurant_info)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    ImageUtils.setImageWithDirection(ivArrow, R.drawable.ic_gray_button_yellow_arrow,
                        app().languageManager.isRTL)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            // Both click listeners are reassigned on every bind so a recycled holder reports its
            // current store, not an earlier one.
            ivArrow.setOnClickListener {
                onItemClickListener?.onStoreDetailsClicked(item)
            }

            this.itemView.setOnClickListener {
                onItemClickListener?.onStoreSelected(item)
            }

        }

        /**
         * The thresholds match the distance conversion in updateRowData: above 1000 is kilometers,
         * and anything below the maximum is meters.
         */
        private fun getDistanceUnit(distance: Float) : String{

            return if(distance > 1000 && distance < maxDistanceInMeters)
                Translations(app()).getTranslation("mobile_branch_km")
            else if(distance < maxDistanceInMeters)
                Translations(app()).getTranslation("mobile_branch_meter")
            else
                Translations(app()).getTranslation("distance_not_know")
        }

    }

    /**
     * A tap on the arrow calls onStoreDetailsClicked, and a tap anywhere else on the row calls
     * onStoreSelected.
     */
    interface OnStoreClicked {
        fun onStoreSelected(store: Store)
        fun onStoreDetailsClicked(store: Store)
    }

}
