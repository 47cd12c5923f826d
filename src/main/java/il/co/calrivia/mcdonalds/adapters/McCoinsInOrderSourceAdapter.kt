/*
 * Binds each order detail entry to a row of row_mccoins_order_details_item: the source title, the
 * amount, an icon, and a status badge with a date line. The base adapter creates one
 * McCoinsOrderSourceViewHolder per row through onCreateViewHolder, then calls updateRowData on
 * each bind. updateRowData hands the status code to setStatusText, which picks the translated
 * text, colours and background, and formats a timestamp through getDate.
 * McCoinsOrderSummariesAdapter uses this adapter for the nested list inside each of its rows.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.McCoinsDataEnums
import il.co.calrivia.mcdonalds.data.McCoinsOrderDetailsItem
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

import java.text.SimpleDateFormat
import java.util.Date

class McCoinsInOrderSourceAdapter(mItems: List<McCoinsOrderDetailsItem>
) : BaseRecyclerAdapter<McCoinsOrderDetailsItem>(mItems, R.layout.row_mccoins_order_details_item) {

    /**
     * Returns the holder for the already inflated row view; viewType is ignored, so every row uses
     * the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<McCoinsOrderDetailsItem> {
        return McCoinsOrderSourceViewHolder(view)
    }

    /**
     * Looks up the row's views once in init, so each later bind only writes to them.
     */
    private inner class McCoinsOrderSourceViewHolder(view: View) :
            BaseRecyclerAdapter<McCoinsOrderDetailsItem>.RecyclerViewHolder<McCoinsOrderDetailsItem>(view) {

        var tvSourceTitle: InManageTextView
        var tvStatusTitle: InManageTextView
        var tvToTs: InManageTextView
        var tvArrow: InManageTextView
        var tvMcCoinsAmount: InManageTextView

        var ivIcon: ImageView

        init {
            this.tvSourceTitle = view.findViewById(R.id.tvSourceTitle)
            this.tvStatusTitle = view.findViewById(R.id.tvStatusTitle)
            this.tvToTs = view.findViewById(R.id.tvToTs)
            this.tvArrow = view.findViewById(R.id.tvArrow)
            this.tvMcCoinsAmount = view.findViewById(R.id.tvMcCoinsAmount)

            this.ivIcon = view.findViewById(R.id.ivIcon)

        }

        /**
         * Fills the row from item. When the status or the source icon is null, the matching views
         * are left as they were, so a recycled row can still show the status, date and image of an
         * earlier item.
         */
        override fun updateRowData(item: McCoinsOrderDetailsItem, position: Int, payloads: List<McCoinsOrderDetailsItem>) {
            tvSourceTitle.text = item.mcCoinsOrderDetailsSource?.sourceTitle
            item.status?.let { setStatusText(it) }
            tvArrow.text = " >> "
            // The amount is shown as its plain number with no unit or separators; for example 25
            // becomes "25".
            tvMcCoinsAmount.text = item.amount.toString() + ""

            item.mcCoinsOrderDetailsSource?.sourceIcon?.let {
                ImageUtils.loadImage(it, ivIcon)
            }
        }

        // timestamp is given in seconds
        fun getDate(timeInMillis: Long): String {
            // The input counts seconds, so it is scaled to milliseconds for Date; for example
            // 86400 becomes 86,400,000 ms, one day after the epoch. The formatter uses the zone
            // and locale from TimeManager, so the shown day depends on that zone and not on the
            // device's.
            val date = Date(timeInMillis*1000)
            val formatter = SimpleDateFormat("dd.MM.yyyy", TimeManager.DEFUALT_LOCALE)
            formatter.timeZone = TimeManager.timeZone
            return formatter.format(date)
        }

        /**
         * Maps the status code to a badge and a date line. INACTIVE shows a valid-from date built
         * from fromTs, and the other four known codes show a valid-until date from toTs. An
         * unknown code matches no branch and changes nothing. The dates come from the holder's
         * item property, not from an argument.
         */
        fun setStatusText(status: Int) {
            when (status) {
                McCoinsDataEnums.Status.ACTIVE.code -> {
                    tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_active_placeholder")
                    tvStatusTitle.setTextColor(app().getColor(R.color.green_text_color))
                    tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_active_bg)

                    tvToTs.text = app().appManager.translations.getTranslation("mobile_details_from_mccoins_drawer_valid_until_title") + " " + item?.toTs?.let { getDate(it) }
                }
                McCoinsDataEnums.Status.INACTIVE.code -> {
                    tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_inactive_placeholder")
                    tvStatusTitle.setTextColor(app().getColor(R.color.red_color))
                    tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_inactive_bg)
                    tvToTs.text = app().appManager.translations.getTranslation("mobile_details_from_mccoins_drawer_valid_from_title") + " " + item?.fromTs?.let { getDate(it) }

                }
                McCoinsDataEnums.Status.IMPLEMENTED.code -> {
                    tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_implemented_placeholder")
                    tvStatusTitle.setTextColor(app().getColor(R.color.orange_text_color))
                    tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_implemented_bg)
                    tvToTs.text = app().appManager.translations.getTranslation("mobile_details_from_mccoins_drawer_valid_until_title") + " " + item?.toTs?.let { getDate(it) }

                }
                McCoinsDataEnums.Status.PARTIALLY_IMPLEMENTED.code -> {
                    tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_partially_implemented_placeholder")
                    tvStatusTitle.setTextColor(app().getColor(R.color.blue_text_color))
                    tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_partially_implemented_bg)
                    tvToTs.text = app().appManager.translations.getTranslation("mobile_details_from_mccoins_drawer_valid_until_title") + " " + item?.toTs?.let { getDate(it) }

                }
                McCoinsDataEnums.Status.EXPIRED.code -> {
                    tvStatusTitle.text = app().appManager.translations.getTranslation("mobile_mccoins_status_expired_placeholder")
                    tvStatusTitle.background = app().getDrawable(R.drawable.mccoins_status_expired_bg)
                    tvStatusTitle.setTextColor(app().getColor(R.color.black))
                    tvToTs.text = app().appManager.translations.getTranslation("mobile_details_from_mccoins_drawer_valid_until_title") + " " + item?.toTs?.let { getDate(it) }
                }
            }
        }
    }
}
