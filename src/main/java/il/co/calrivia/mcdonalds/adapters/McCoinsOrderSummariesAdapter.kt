/*
 * Shows a list of order summaries, each row giving the store name, a coloured total, the order
 * date and the order number, with a tap-to-expand nested list of that order's detail entries.
 * updateRowData fills the text and wires the click toggle, then setSummaryRecycler gives the
 * nested RecyclerView a fresh McCoinsInOrderSourceAdapter and collapses it, so every bind starts
 * closed. The arrow rotation and the nested list's visibility are kept in step: 180 degrees while
 * hidden, 0 while shown.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.OrderSummaryMcCoins
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.widgets.InManageTextView

import java.text.SimpleDateFormat
import java.util.Date

class McCoinsOrderSummariesAdapter(mItem: List<OrderSummaryMcCoins>) :
        BaseRecyclerAdapter<OrderSummaryMcCoins>(mItem, R.layout.row_mcmoney_order_summary) {

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<OrderSummaryMcCoins> {
        return McCoinsOrderSummaryViewHolder(view)
    }

    private inner class McCoinsOrderSummaryViewHolder(view: View) :
            BaseRecyclerAdapter<OrderSummaryMcCoins>.RecyclerViewHolder<OrderSummaryMcCoins>(view) {

        var tvAddress: InManageTextView
        var ivToggleArrow: ImageView
        var rvSummary: RecyclerView

        var tvAmount: InManageTextView
        var tvOrderDate: InManageTextView
        var tvOrderNum: InManageTextView

        init {
            this.tvAddress = view.findViewById(R.id.tvAddress)
            this.ivToggleArrow = view.findViewById(R.id.ivToggleArrow)
            this.tvAmount = view.findViewById(R.id.tvAmount)
            this.tvOrderDate = view.findViewById(R.id.tvOrderDate)
            this.tvOrderNum = view.findViewById(R.id.tvOrderNum)
            this.rvSummary = view.findViewById(R.id.rvSummary)
        }

        override fun updateRowData(item: OrderSummaryMcCoins, position: Int, payloads: List<OrderSummaryMcCoins>) {
            tvAddress.text = item.storeName
            tvAmount.text = TextUtils().getColorfulText(item.amountTotal.toString()+"", false)
            tvOrderDate.text = app().appManager.translations.getTranslation("mobile_mccoins_order_from") + " "+item.fromTs?.let { getDate(it) }
            tvOrderNum.text = app().appManager.translations.getTranslation("user_mccoins_order_num_placeholder") + " "+item.orderId

            // 180 degrees matches the collapsed state that setSummaryRecycler sets at the end of
            // this bind.
            ivToggleArrow.rotation = 180.0f

            // toggles the nested summary list and flips the arrow accordingly
            itemView.setOnClickListener {
                // The listener is replaced on every bind, so it always toggles the current row's
                // list; each tap flips it between VISIBLE and GONE.
                rvSummary.visibility = if (rvSummary.visibility == View.VISIBLE) View.GONE else View.VISIBLE

                ivToggleArrow.rotation = if (rvSummary.visibility == View.VISIBLE) 0.0f else 180.0f
            }

            setSummaryRecycler()
        }

        // timestamp is given in seconds
        fun getDate(timeInMillis: Long): String {
            val date = Date(timeInMillis * 1000L)
            val formatter = SimpleDateFormat("dd.MM.yyyy", TimeManager.DEFUALT_LOCALE)
            formatter.timeZone = TimeManager.timeZone
            return formatter.format(date)
        }

        fun setSummaryRecycler() {
            val orderSummaryMcCoins = item
            // A new adapter is built on every bind. When the item or its source array is null, the
            // nested list gets no adapter and shows nothing.
            val adapter = if (orderSummaryMcCoins != null && orderSummaryMcCoins.mcCoinsOrderDetailsSourceArr != null) McCoinsInOrderSourceAdapter(
                    orderSummaryMcCoins.mcCoinsOrderDetailsSourceArr!!) else null
            // A new vertical layout manager is also created on each bind; the list needs one
            // assigned before it can lay out rows.
            val verticalLayoutManager = LinearLayoutManager(McApplication.app)
            var itemDecor = DividerItemDecoration(rvSummary.context, verticalLayoutManager.orientation)
            // Decorations accumulate on the RecyclerView across binds of a recycled holder, so the
            // divider is added only the first time; any itemDecor built on a later bind is
            // discarded.
            if (rvSummary.itemDecorationCount == 0) {
                rvSummary.addItemDecoration(itemDecor)
            }
            rvSummary.layoutManager = verticalLayoutManager
            rvSummary.adapter = adapter
            rvSummary.visibility = View.GONE
        }

    }

}
