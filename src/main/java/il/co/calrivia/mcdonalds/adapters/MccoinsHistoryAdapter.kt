/*
 * Shows McDonaldsMoneyItem entries as history rows with a title, an amount, execution text and a
 * subtitle. On each bind, updateRowData first colours the sign and amount according to isPlus. It
 * then dims entries marked isTransparent and, when such an entry has a note, shows the note in
 * tvExpired in place of the sign. Sign text, alpha and tvExpired text and visibility are set on
 * every bind, so a recycled holder does not keep these from an earlier item.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.McDonaldsMoneyItem
import il.co.calrivia.widgets.InManageTextView

class MccoinsHistoryAdapter(mItems: List<McDonaldsMoneyItem>) : BaseRecyclerAdapter<McDonaldsMoneyItem>(mItems, R.layout.row_mccoins_history) {

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): BaseRecyclerAdapter<McDonaldsMoneyItem>.RecyclerViewHolder<out McDonaldsMoneyItem> {
        return MccoinsHistoryViewHolder(view)
    }

    private inner class MccoinsHistoryViewHolder internal constructor(view: View) : RecyclerViewHolder<McDonaldsMoneyItem>(view) {
        private var rlTopData: RelativeLayout
        private var tvAddress: InManageTextView
        private var rlMccoinsContainer: RelativeLayout
        private var tvAmount: InManageTextView
        private var ivMccoin: ImageView
        private var tvSign: InManageTextView
        private var tvOrderDate: InManageTextView
        private var tvExpiration: InManageTextView
        private var tvExpired: InManageTextView

        init {
            rlTopData = view.findViewById(R.id.rlTopData)
            tvAddress = view.findViewById(R.id.tvAddress)
            rlMccoinsContainer = view.findViewById(R.id.rlMccoinsContainer)
            tvAmount = view.findViewById(R.id.tvAmount)
            ivMccoin = view.findViewById(R.id.ivMccoin)
            tvSign = view.findViewById(R.id.tvSign)
            tvOrderDate = view.findViewById(R.id.tvOrderDate)
            tvExpiration = view.findViewById(R.id.tvExpiration)
            tvExpired = view.findViewById(R.id.tvExpired)
        }

        override fun updateRowData(item: McDonaldsMoneyItem, position: Int, payloads: List<McDonaldsMoneyItem>) {
            tvAddress.text = item.title
            // Concatenating with an empty string turns the amount into its text form.
            tvAmount.text = "" + item.amount
            tvOrderDate.text = item.orderExecution
            tvExpiration.text = item.subTitle

            // Gains show a black plus and losses a red minus; the transparent branch below may
            // override these, so this step must run first.
            if (item.isPlus) {
                tvSign.text = "+"
                tvSign.setTextColor(app().resources.getColor(R.color.black))
                tvAmount.setTextColor(app().resources.getColor(R.color.black))
            } else {
                tvSign.text = "-"
                tvSign.setTextColor(app().resources.getColor(R.color.red_color))
                tvAmount.setTextColor(app().resources.getColor(R.color.red_color))
            }

            // Dimmed rows draw these four views at 40% opacity, while the sign and the note stay
            // fully opaque.
            tvAmount.alpha = if (item.isTransparent) 0.4f else 1.0f
            tvOrderDate.alpha = if (item.isTransparent) 0.4f else 1.0f
            tvAddress.alpha = if (item.isTransparent) 0.4f else 1.0f
            tvExpiration.alpha = if (item.isTransparent) 0.4f else 1.0f

            if (item.isTransparent) {
                // A null or empty note hides tvExpired; otherwise the note replaces the sign, and
                // the amount turns black even for a minus entry.
                if (item.itemNote.text.isNullOrEmpty().not()) {
                    tvExpired.visibility = View.VISIBLE
                    tvExpired.text = item.itemNote.text
                    tvAmount.setTextColor(app().resources.getColor(R.color.black))
                    tvSign.text = ""
                } else {
                    tvExpired.text = ""
                    tvExpired.visibility = View.GONE
                }
            } else {
                // Cleared and hidden here too, since this holder may have shown a note for an
                // earlier item.
                tvExpired.text = ""
                tvExpired.visibility = View.GONE
            }
        }

    }
}
