/*
 * Lists expired McCoins balances, one row per McWalletExpiredBalance, with a message, date, source
 * title, amount and source icon. The message is not per item: every row shows
 * personalAresExpiredText from the shared response. The other fields come from the row's own item.
 */
package il.co.calrivia.mcdonalds.adapters.mc_wallet_adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.mc_wallet.McWalletExpiredBalance
import il.co.calrivia.mcdonalds.server_responses.GetUserMcWalletResponse
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class McWalletExpiredAdapter(
    mItem: List<McWalletExpiredBalance>,
    var response: GetUserMcWalletResponse?,
) : BaseRecyclerAdapter<McWalletExpiredBalance>(mItem, R.layout.row_mcwallet_expired) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out McWalletExpiredBalance> {
        return McWalletExpiredViewHolder(view)
    }

    private inner class McWalletExpiredViewHolder(view: View) :
        RecyclerViewHolder<McWalletExpiredBalance>(view) {

        var tvExpiredMessage: InManageTextView = view.findViewById(R.id.tvExpiredMessage)
        var tvFromTs: InManageTextView = view.findViewById(R.id.tvFromTs)
        var tvSourceTitle: InManageTextView = view.findViewById(R.id.tvSourceTitle)
        var tvMcCoinsAmount: InManageTextView = view.findViewById(R.id.tvMcCoinsAmount)
        var ivIcon: ImageView = view.findViewById(R.id.ivIcon)

        override fun updateRowData(item: McWalletExpiredBalance, position: Int, payloads: List<McWalletExpiredBalance>) {

            tvExpiredMessage.text = response?.personalAresExpiredText
            tvFromTs.text = item.expirationDate
            tvSourceTitle.text = item.mcCoinsOrderDetailsSource?.sourceTitle
            // The amount is the nis_symbol string directly followed by originalAmount, with no
            // separator.
            tvMcCoinsAmount.text = app().resources.getString(R.string.nis_symbol) + item.originalAmount
            // The icon address is the media server base joined to the source's icon path by plain
            // string concatenation.
            ImageUtils.loadImage(
                McApplication.app.generalDeclaration?.mediaServer + item.mcCoinsOrderDetailsSource?.sourceIcon,
                ivIcon
            )
        }
    }
}
