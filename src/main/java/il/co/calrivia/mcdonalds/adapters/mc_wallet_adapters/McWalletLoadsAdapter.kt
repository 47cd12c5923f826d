/*
 * Lists McWallet balance loads using the row_mcwallet_redemption layout, showing source icon and
 * title, amount and expiration date for each McWalletBalance. Each bind adapts the layout by
 * hiding the status title and styling the amount in green.
 */
package il.co.calrivia.mcdonalds.adapters.mc_wallet_adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.mc_wallet.McWalletBalance
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class McWalletLoadsAdapter(
    mItem: List<McWalletBalance>,
) : BaseRecyclerAdapter<McWalletBalance>(mItem, R.layout.row_mcwallet_redemption) {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out McWalletBalance> {
        return McWalletLoadsAdapterViewHolder(view)
    }

    private inner class McWalletLoadsAdapterViewHolder(view: View) :
        RecyclerViewHolder<McWalletBalance>(view) {

        private var ivIcon : ImageView = view.findViewById(R.id.ivIcon)
        private var tvSourceTitle : InManageTextView = view.findViewById(R.id.tvSourceTitle)
        private var tvStatusTitle: InManageTextView = view.findViewById(R.id.tvStatusTitle)
        private var tvFromTs: InManageTextView = view.findViewById(R.id.tvFromTs)
        private var tvMcCoinsAmount: InManageTextView = view.findViewById(R.id.tvMcCoinsAmount)

        override fun updateRowData(item: McWalletBalance, position: Int, payloads: List<McWalletBalance>) {

            // The status title is hidden on every bind because load rows do not use it.
            tvStatusTitle.visibility = View.GONE

            tvMcCoinsAmount.text = app().resources.getString(R.string.nis_symbol) + item.originalAmount
            // These are set on each bind, so a recycled row always ends up with the green
            // background and light green text.
            tvMcCoinsAmount.background = app().resources.getDrawable(R.drawable.mccoins_status_green_background)
            tvMcCoinsAmount.setTextColor(app().resources.getColor(R.color.light_green_text_color))
            tvSourceTitle.text = item.mcCoinsOrderDetailsSource?.sourceTitle
            ImageUtils.loadImage(
                McApplication.app.generalDeclaration?.mediaServer + item.mcCoinsOrderDetailsSource?.sourceIcon,
                ivIcon
            )
            // The date field shows expirationDate, the same field the expired list uses.
            tvFromTs.text = item.expirationDate
        }
    }
}
