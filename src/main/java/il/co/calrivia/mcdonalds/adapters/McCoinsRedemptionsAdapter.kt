/*
 * Shows a list of UserMcMoneyRedemptionsData records as rows built from row_mccoins_redemption,
 * one row per amount spent. The layout id is passed to BaseRecyclerAdapter, and each holder is
 * created from the view it is given. On each bind, updateRowData fills in the source title, the
 * amount, a fixed minus sign and translated labels for the usage date and the order id. Dates come
 * from getDate, which formats the usage timestamp in TimeManager's locale and zone.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.UserMcMoneyRedemptionsData
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.widgets.InManageTextView
import java.text.SimpleDateFormat
import java.util.Date

class McCoinsRedemptionsAdapter(mItems: List<UserMcMoneyRedemptionsData>) : BaseRecyclerAdapter<UserMcMoneyRedemptionsData>(mItems, R.layout.row_mccoins_redemption) {

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): BaseRecyclerAdapter<UserMcMoneyRedemptionsData>.RecyclerViewHolder<out UserMcMoneyRedemptionsData> {
        return McCoinsRedemptionViewHolder(view)
    }

    /**
     * Looks up its five text views once, at construction, so each bind only sets text on them.
     */
    private inner class McCoinsRedemptionViewHolder internal constructor(view: View) : RecyclerViewHolder<UserMcMoneyRedemptionsData>(view) {
        var tvSourceTitle: InManageTextView
        var tvAmount: InManageTextView
        var tvSign: InManageTextView
        var tvOrderDate: InManageTextView
        var tvOrderNum: InManageTextView

        init {

            tvSourceTitle = view.findViewById(R.id.tvSourceTitle)
            tvAmount = view.findViewById(R.id.tvAmount)
            tvSign = view.findViewById(R.id.tvSign)
            tvOrderDate = view.findViewById(R.id.tvOrderDate)
            tvOrderNum = view.findViewById(R.id.tvOrderNum)

        }

        override fun updateRowData(item: UserMcMoneyRedemptionsData, position: Int, payloads: List<UserMcMoneyRedemptionsData>) {
            tvSourceTitle.text = item.mcCoinsOrderDetailsSource?.sourceTitle
            tvAmount.text = item.amountSpent.toString()
            // Every row here is a redemption, so the sign is always minus and is not read from the
            // item.
            tvSign.text = "-"
            // The label comes from the translation table and is joined to the formatted date by a
            // single space; the order number line below is built the same way.
            tvOrderDate.text = app().appManager.translations.getTranslation("mobile_user_mccoins_Implemented_in_title") + " " + getDate(item.usageTs)
            tvOrderNum.text = app().appManager.translations.getTranslation("user_mccoins_order_num_placeholder") + " " + item.usageOrderId
        }

        // The timestamp is given in seconds
        fun getDate(timeInMillis: Long): String {
            // Date expects milliseconds, so the value is scaled by 1000: 86400 becomes 86400000.
            val date = Date(timeInMillis * 1000)
            val dateFormat = SimpleDateFormat("dd.MM.yyyy", TimeManager.DEFUALT_LOCALE)
            // Setting the zone makes the day shown follow TimeManager.timeZone rather than the
            // device's default zone, which SimpleDateFormat would otherwise use.
            dateFormat.timeZone = TimeManager.timeZone
            return dateFormat.format(date)
        }

    }
}
