/*
 * Binds each McCoins entry to a row showing its amount, a status badge, its source title and icon,
 * its validity dates and its order number. Labels come from the app's translation lookup with the
 * value appended after one space. getDate formats the dates in TimeManager's time zone.
 * setStatusText chooses the badge's text, text color and background by comparing the status code
 * with McCoinsDataEnums.Status codes.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.McCoinsDataEnums
import il.co.calrivia.mcdonalds.data.UserMcMoneyData
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView
import java.text.SimpleDateFormat
import java.util.Date

class McCoinsAmountAdapter : BaseRecyclerAdapter<UserMcMoneyData> {

    constructor(mItem: List<UserMcMoneyData>)
            : super(mItem, R.layout.row_mcmoney_amount)

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out UserMcMoneyData> {
        return McCoinsAmountViewHolder(view)
    }

    private inner class McCoinsAmountViewHolder(view: View) : RecyclerViewHolder<UserMcMoneyData>(view) {

        private val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        private val rlTexts: RelativeLayout = view.findViewById(R.id.rlTexts)
        private val tvSourceTitle: InManageTextView = view.findViewById(R.id.tvSourceTitle)
        private val tvStatusTitle: InManageTextView = view.findViewById(R.id.tvStatusTitle)
        private val tvFromTs: InManageTextView = view.findViewById(R.id.tvFromTs)
        private val tvToTs: InManageTextView = view.findViewById(R.id.tvToTs)
        private val tvOrderNum: InManageTextView = view.findViewById(R.id.tvOrderNum)
        private val rlMcCoinsAmount: RelativeLayout = view.findViewById(R.id.rlMcCoinsAmount)
        private val ivMcCoin: ImageView = view.findViewById(R.id.ivMcCoin)
        private val tvMcCoinsAmount: InManageTextView = view.findViewById(R.id.tvMcCoinsAmount)

        override fun updateRowData(item: UserMcMoneyData, position: Int, payloads: List<UserMcMoneyData>) {
            tvMcCoinsAmount.text = TextUtils().getColorfulText(item.amount.toString(),  false)

            setStatusText(item.status)

            // The icon is loaded only when both the source and its icon are non-null; otherwise
            // ivIcon keeps the image it already had.
            tvSourceTitle.text = item.mcCoinsOrderDetailsSource?.sourceTitle
            item.mcCoinsOrderDetailsSource?.sourceIcon?.let {
                ImageUtils.loadImage(it, ivIcon)
            }
            // Both timestamps go through getDate, so they are read as seconds, and each is joined
            // to its translated prefix by one space.
            tvFromTs.text = app().appManager.translations.getTranslation("mobile_mccoins_order_from") + " " + (item.fromTs?.let { getDate(it) })
            tvToTs.text = app().appManager.translations.getTranslation("mobile_details_from_mccoins_drawer_valid_until_title") + " " + ( item.toTs?.let { getDate(it) })

            tvOrderNum.text = app().appManager.translations.getTranslation("user_mccoins_order_num_placeholder") + " " +
                    (item.orderId)

        }

        /**
         * The value is multiplied by 1000 because it is read as seconds since the epoch while Date
         * takes milliseconds; for example 86400 becomes 86,400,000 ms, one day past the epoch. The
         * pattern gives a zero-padded day and month and a four-digit year, joined by dots. The
         * result uses TimeManager.timeZone and TimeManager.DEFUALT_LOCALE.
         */
        fun getDate(timeInMillis: Long): String {
            val date = Date(timeInMillis * 1000)
            val dateFormat =
                SimpleDateFormat("dd.MM.yyyy", TimeManager.DEFUALT_LOCALE);
            dateFormat.timeZone = TimeManager.timeZone
            return dateFormat.format(date)
        }

        /**
         * Checks status against five McCoinsDataEnums.Status codes in turn, and each match sets
         * translated text, a text color and a background drawable. A code matching none leaves all
         * three as an earlier bind of this recycled holder set them.
         */
        fun setStatusText(status: Int) {

            // Active is green, inactive red, implemented orange, partially implemented blue and
            // expired black, and each status has its own background drawable.
            if (status == McCoinsDataEnums.Status.ACTIVE.code) {
                tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_active_placeholder")
                tvStatusTitle.setTextColor(app().getColor(R.color.green_text_color))
                tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_active_bg)

            }
            else if (status == McCoinsDataEnums.Status.INACTIVE.code){
                tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_inactive_placeholder")
                tvStatusTitle.setTextColor(app().getColor(R.color.red_color))
                tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_inactive_bg)

            }
            else if (status == McCoinsDataEnums.Status.IMPLEMENTED.code){
                tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_implemented_placeholder")
                tvStatusTitle.setTextColor(app().getColor(R.color.orange_text_color))
                tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_implemented_bg)

            }
            else if (status == McCoinsDataEnums.Status.PARTIALLY_IMPLEMENTED.code){
                tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_partially_implemented_placeholder")
                tvStatusTitle.setTextColor(app().getColor(R.color.blue_text_color))
                tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_partially_implemented_bg)

            }
            else if (status == McCoinsDataEnums.Status.EXPIRED.code){
                tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_expired_placeholder")
                tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_expired_bg)
                tvStatusTitle.setTextColor(app().getColor(R.color.black))
            }
        }
    }
}
