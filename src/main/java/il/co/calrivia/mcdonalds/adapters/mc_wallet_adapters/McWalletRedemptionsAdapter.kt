/*
 * Fills each row of a wallet redemption list from one usage record: the amount spent as a negative
 * sum with the currency symbol, an optional status label, the source's title and icon, and the
 * usage message. The adapter only builds the view holder; updateRowData sets every field on each
 * bind and calls setStatusText after it has set the label's visibility.
 */
package il.co.calrivia.mcdonalds.adapters.mc_wallet_adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.mc_wallet.McWalletUsage
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class McWalletRedemptionsAdapter(mItem: List<McWalletUsage>) :
    BaseRecyclerAdapter<McWalletUsage>(mItem, R.layout.row_mcwallet_redemption) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out McWalletUsage> {
        return McWalletRedemptionViewHolder(view)
    }

    private inner class McWalletRedemptionViewHolder(view: View) :
        RecyclerViewHolder<McWalletUsage>(view) {

        /**
         * The child views are looked up once when the holder is built and reused on every later
         * bind of a recycled row.
         */
        private var ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        private var tvSourceTitle: InManageTextView = view.findViewById(R.id.tvSourceTitle)
        private var tvStatusTitle: InManageTextView = view.findViewById(R.id.tvStatusTitle)
        private var tvFromTs: InManageTextView = view.findViewById(R.id.tvFromTs)
        private var tvMcCoinsAmount: InManageTextView = view.findViewById(R.id.tvMcCoinsAmount)

        override fun updateRowData(
            item: McWalletUsage,
            position: Int,
            payloads: List<McWalletUsage>
        ) {
            // In RTL the minus sign is placed after the amount.
            tvMcCoinsAmount.text = if (app().languageManager.isRTL)
                "${app().resources.getString(R.string.nis_symbol)}${item.amountSpent}-"
            else
                "-${item.amountSpent}${app().resources.getString(R.string.nis_symbol)}"
            // A blank tag hides the status label; any other tag shows it, so a recycled row
            // never keeps the visibility it had before.
            if (item.tagName.isEmpty()) {
                tvStatusTitle.visibility = View.GONE
            } else {
                tvStatusTitle.visibility = View.VISIBLE
            }
            setStatusText(item.tagName)

            // A null source gives a null title, which clears any title left from the row's
            // previous item.
            tvSourceTitle.text = item.source?.sourceTitle
            // The icon URL is built by joining the media server base and the source's icon path
            // directly, with no separator added.
            ImageUtils.loadImage(
                McApplication.app.generalDeclaration?.mediaServer + item.source?.sourceIcon,
                ivIcon
            )
            tvFromTs.text = item.usageMessage
        }

        /**
         * For any non-empty status the label gets the same translated text, colour and background,
         * whatever the tag's value. An empty status changes nothing here, because updateRowData
         * has already hidden the label.
         */
        fun setStatusText(status: String) {
            if (status.isNotEmpty()) {
                tvStatusTitle.text = app().appManager.translations
                    .getTranslation("mobile_mccoins_status_partially_implemented_placeholder")
                tvStatusTitle.setTextColor(app().getColor(R.color.blue_text_color))
                tvStatusTitle.background =
                    app().getDrawable(R.drawable.mccoins_status_partially_implemented_bg)
            }
        }
    }
}
