/*
 * Binds delivery stores into rows showing the name, opening hours and status text. Rows are styled
 * by the store's status id. An OPEN store is drawn in black with a visible arrow and can be
 * clicked, while every other status is grayed and cannot be clicked. Empty hours or status text
 * hide their views.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.DeliveryStore
import il.co.calrivia.widgets.InManageTextView

class DeliveryStoresAdapter(mItems: List<DeliveryStore>) : BaseRecyclerAdapter<DeliveryStore>(mItems, R.layout.row_delivery_store) {

    override fun onCreateViewHolder(
        parent: ViewGroup, view: View, viewType: Int
    ): RecyclerViewHolder<out DeliveryStore> {
        return DeliveryStoresViewHolder(view)
    }

    private inner class DeliveryStoresViewHolder(itemView: View) : RecyclerViewHolder<DeliveryStore>(itemView) {

        /**
         * The views are nullable and are only touched through safe calls, so a layout without one
         * of these ids binds the rest without failing.
         */
        var ivArrow: ImageView? = itemView.findViewById(R.id.ivArrow)

        // Define UI views
        var tvDistance: InManageTextView? = itemView.findViewById(R.id.tvDistance)
        var tvStoreName: InManageTextView? = itemView.findViewById(R.id.tvStoreName)
        var tvStatusText: InManageTextView? = itemView.findViewById(R.id.tvStatusText)
        var tvStoreOpeningHours: InManageTextView? = itemView.findViewById(R.id.tvStoreOpeningHours)

        override fun updateRowData(item: DeliveryStore, position: Int, payloads: List<DeliveryStore>) {
            tvStoreName?.text = item.storeName
            tvStoreOpeningHours?.text = item.openingHoursText
            tvStatusText?.text = item.statusText

            // An empty string is GONE, so the row collapses instead of leaving a blank line.
            tvStoreOpeningHours?.visibility = if (item.openingHoursText.isNotEmpty()) View.VISIBLE else View.GONE
            tvStatusText?.visibility = if (item.statusText.isNotEmpty()) View.VISIBLE else View.GONE

            // Status text is black for OPEN and gray for CLOSED. Any other status id gets
            // error_red, which comes from the il.co.calrivia library resources, not the app's.
            tvStatusText?.setTextColor(app().getColor(
                    when(item.status)
                    {
                        DeliveryStore.DeliveryStoreStatus.OPEN.id ->
                        {
                            R.color.black
                        }

                        DeliveryStore.DeliveryStoreStatus.CLOSED.id ->
                        {
                            R.color.gray_separator_color
                        }

                        else ->
                        {
                            il.co.calrivia.R.color.error_red
                        }
                    }

            ))

            // Anything other than OPEN falls here, including CLOSED and unknown ids, which get the
            // gray row even though their status text is colored differently above.
            if (item.status == DeliveryStore.DeliveryStoreStatus.OPEN.id)
            {
                tvStoreName?.setTextColor(app().getColor(R.color.black))
                tvDistance?.setTextColor(app().getColor(R.color.black))
                tvStoreOpeningHours?.setTextColor(app().getColor(R.color.black))
                ivArrow?.visibility = View.VISIBLE
                itemView.isClickable = true
            }
            else
            {
                tvStoreName?.setTextColor(app().getColor(R.color.gray_separator_color))
                tvDistance?.setTextColor(app().getColor(R.color.gray_separator_color))
                tvStoreOpeningHours?.setTextColor(app().getColor(R.color.gray_separator_color))
                // INVISIBLE keeps the arrow's space, so the text lines up the same as in open
                // rows.
                ivArrow?.visibility = View.INVISIBLE
                itemView.isClickable = false
            }
        }
    }

}
