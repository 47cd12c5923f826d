/*
 * Lists DeliveryStore rows for choosing a store, with one selected row marked by a black rounded
 * border and a visible indicator. The selection is a single adapter-wide index shared by all view
 * holders. A tap moves the selection, rebinds the old and new rows, then tells
 * storeDeliveryClickListener. Each bind first restores text colours and the indicator image saved
 * from the layout, then styles the row by its status, so a recycled row drops the grey look of a
 * store it showed before.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.DeliveryStore
import il.co.calrivia.widgets.InManageTextView

class AvailableRestaurantsByAddressAdapter(mItems: List<DeliveryStore>) : BaseRecyclerAdapter<DeliveryStore>(mItems, R.layout.row_available_restaurant) {

    /**
     * Index of the selected row; -1 means no row is selected yet.
     */
    private var selectedPosition = -1
    var storeDeliveryClickListener: StoreDeliveryClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out DeliveryStore> {
        return AvailableRestaurantViewHolder(view);
    }

    inner class AvailableRestaurantViewHolder(view: View) : RecyclerViewHolder<DeliveryStore>(view) {


        var tvRestaurantName: InManageTextView
        var tvRestaurantOpenHours: InManageTextView
        var tvRestaurantUnavailableText: InManageTextView
        var ivIndicator: ImageView
        var rlItem: RelativeLayout
        /**
         * Default colours and indicator are saved from the inflated layout in init and put back on
         * every bind.
         */
        private var defaultNameColors: ColorStateList
        private var defaultHoursColors: ColorStateList
        private var defaultIndicator: Drawable?


        override fun updateRowData(item: DeliveryStore, position: Int, payloads: List<DeliveryStore>) {


            tvRestaurantName.text = item.storeName
            tvRestaurantOpenHours.text = item.openingHoursText
            // These resets must run before the status block below. Otherwise a row that last
            // showed a grey, unavailable store would keep grey text here.
            tvRestaurantName.setTextColor(defaultNameColors)
            tvRestaurantOpenHours.setTextColor(defaultHoursColors)
            ivIndicator.setImageDrawable(defaultIndicator)

            // The row whose index equals selectedPosition gets the border and indicator; all other
            // rows get the plain white background.
            if (selectedPosition == position) {

                ivIndicator.visibility = View.VISIBLE
                rlItem.setBackgroundResource(R.drawable.background_blackborder_rounded)
            } else {

                ivIndicator.visibility = View.INVISIBLE
                rlItem.setBackgroundResource(R.drawable.background_white_rounded)

            }

            // Rebinds the old selected row to clear its border, stores the holder's current
            // adapterPosition, and rebinds that row to draw it as selected. The listener is called
            // only after that.
            itemView.setOnClickListener {
                notifyItemChanged(selectedPosition);
                selectedPosition = adapterPosition;
                notifyItemChanged(selectedPosition);

                storeDeliveryClickListener?.onStoreDeliveryClicked(item)

            }

            // Status styling runs only when a status text exists. Text colours and the indicator
            // image are restored to their defaults above on every bind.
            if (item.statusText.isNotEmpty()) {

                // Open store: the status text is shown in green, bold, at 10dip, and the row stays
                // clickable.
                if (item.status == DeliveryStore.DeliveryStoreStatus.OPEN.id) {
                    tvRestaurantUnavailableText.setTextColor(app().getColor(R.color.green_text_color))
                    tvRestaurantUnavailableText.visibility = View.VISIBLE
                    tvRestaurantUnavailableText.setTypefaceByLanguage(TypeFaceType.BOLD)
                    tvRestaurantUnavailableText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                    tvRestaurantUnavailableText.text = item.statusText
                    itemView.isClickable = true
                } else if (item.status == DeliveryStore.DeliveryStoreStatus.CLOSED.id) {

                    // Closed store: name and hours turn grey and the minus indicator is shown even
                    // if the row is not selected. Setting isClickable to false must come after
                    // setOnClickListener above, because setting a listener makes the view
                    // clickable again.
                    tvRestaurantName.setTextColor(app().getColor(R.color.store_grey))
                    tvRestaurantOpenHours.setTextColor(app().getColor(R.color.store_grey))
                    tvRestaurantUnavailableText.visibility = View.VISIBLE
                    tvRestaurantUnavailableText.text = item.statusText
                    itemView.isClickable = false
                    ivIndicator.visibility = View.VISIBLE
                    ivIndicator.setImageResource(R.drawable.ic_grey_indicator_minus)
                } else {

                    // Any other status id: red status text, grey name and hours, the minus
                    // indicator, and a row that does not take clicks.
                    tvRestaurantUnavailableText.setTextColor(app().getColor(R.color.red_color))
                    tvRestaurantUnavailableText.visibility = View.VISIBLE
                    tvRestaurantName.setTextColor(app().getColor(R.color.store_grey))
                    tvRestaurantOpenHours.setTextColor(app().getColor(R.color.store_grey))
                    tvRestaurantUnavailableText.text = item.statusText
                    itemView.isClickable = false
                    ivIndicator.visibility = View.VISIBLE
                    ivIndicator.setImageResource(R.drawable.ic_grey_indicator_minus)
                }
            }


        }

        init {

            tvRestaurantName = view.findViewById(R.id.tvRestaurantName)
            tvRestaurantOpenHours = view.findViewById(R.id.tvRestaurantOpenHours)
            tvRestaurantUnavailableText = view.findViewById(R.id.tvRestaurantUnavailableText)
            ivIndicator = view.findViewById(R.id.ivIndicator)
            rlItem = view.findViewById(R.id.rlItem)
            // Taken before any bind changes them, so these are the layout's own values.
            defaultNameColors = tvRestaurantName.textColors
            defaultHoursColors = tvRestaurantOpenHours.textColors
            defaultIndicator = ivIndicator.drawable


        }


    }


    /**
     * Receives the tapped store after the selection has moved to its row.
     */
    interface StoreDeliveryClickListener {
        fun onStoreDeliveryClicked(store: DeliveryStore)
    }

}
