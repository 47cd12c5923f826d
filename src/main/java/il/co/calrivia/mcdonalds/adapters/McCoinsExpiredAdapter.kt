/*
 * Binds expired McCoins entries to rows showing store name, amount, an expired label, order
 * number, order date and a validity sentence. All labels come from the app's translation lookup.
 * getDate turns seconds-based timestamps into day.month.year text in TimeManager's zone.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.UserMcMoneyData
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.widgets.InManageTextView
import java.text.SimpleDateFormat
import java.util.Date

class McCoinsExpiredAdapter : BaseRecyclerAdapter<UserMcMoneyData> {


    constructor(mItem: List<UserMcMoneyData>)
            : super(mItem, R.layout.row_expired_mcmoney)

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out UserMcMoneyData> {
        return McCoinsExpiredViewHolder(view)
    }

    private inner class McCoinsExpiredViewHolder(view: View) : RecyclerViewHolder<UserMcMoneyData>(view) {

        private val tvAddress: InManageTextView = view.findViewById(R.id.tvAddress)
        private val rlMccoinsContainer: RelativeLayout = view.findViewById(R.id.rlMccoinsContainer)
        private val tvAmount: InManageTextView = view.findViewById(R.id.tvAmount)
        private val ivMccoin: ImageView = view.findViewById(R.id.ivMccoin)
        private val tvOrderNum: InManageTextView = view.findViewById(R.id.tvOrderNum)
        private val tvOrderDate: InManageTextView = view.findViewById(R.id.tvOrderDate)
        private val tvExpired: InManageTextView = view.findViewById(R.id.tvExpired)
        private val tvBalanceInfo: InManageTextView = view.findViewById(R.id.tvBalanceInfo)

        override fun updateRowData(item: UserMcMoneyData, position: Int, payloads: List<UserMcMoneyData>) {
            tvAddress.text = item.storeName
            tvAmount.text = item.amount.toString()
            // The expired label is the same on every row and does not depend on item.status.
            tvExpired.text = app().appManager.translations.getTranslation("user_mcmoney_expired")
            tvOrderNum.text = app().appManager.translations.getTranslation("user_mccoins_order_num_placeholder") + " " +
                    (item.orderId )
            // The order date uses the "order from" translation with the from timestamp.
            tvOrderDate.text =
                app().appManager.translations.getTranslation("mobile_mccoins_order_from") + " " + (item.fromTs?.let { getDate(it) })

            // Both dates are formatted first and passed to getTranslationWithReplacement in
            // from-then-to order, filling the validity sentence.
            val fromTs = (item.fromTs?.let { getDate(it) }).toString()
            val toTs = (item.toTs?.let { getDate(it) }).toString()
            tvBalanceInfo.text = app().appManager.translations.getTranslationWithReplacement("mobile_balance_info_validity",
                fromTs, toTs)
        }

        /**
         * Multiplies by 1000 because the value is in seconds while Date takes milliseconds; for
         * example 3600 becomes 3,600,000 ms. The pattern gives a zero-padded day and month and a
         * four-digit year, in TimeManager's zone and locale.
         */
        fun getDate(timeInMillis: Long): String {
            val date = Date(timeInMillis * 1000)
            val dateFormat =
                SimpleDateFormat("dd.MM.yyyy", TimeManager.DEFUALT_LOCALE);
            dateFormat.timeZone = TimeManager.timeZone
            return dateFormat.format(date)
        }
    }
}
