/*
 * Shows gift cards as rows with the card code, an expiration line and a combined balance line, and
 * reports a tapped card to an optional listener. Each inflated row goes to a private holder, which
 * fills it on every bind from the translations reached through app().appManager.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.MintGiftCard
import il.co.calrivia.widgets.InManageTextView

class MintGiftCardsAdapter(mItems: List<MintGiftCard>) : BaseRecyclerAdapter<MintGiftCard>(mItems, R.layout.row_mint_gift_card) {

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after the list is shown
     * still gets taps; with none set, taps do nothing.
     */
    var onGiftCardSelectedListener: OnGiftCardSelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out MintGiftCard> {
        return MintGiftCardViewHolder(view)
    }


    private inner class MintGiftCardViewHolder(itemView: View) : RecyclerViewHolder<MintGiftCard>(itemView) {

        var ivGiftCard: ImageView = itemView.findViewById(R.id.ivGiftCard)
        var tvCardNum: InManageTextView = itemView.findViewById(R.id.tvCardNum)
        var tvCardBalance: InManageTextView = itemView.findViewById(R.id.tvCardBalance)
        var tvCardExpiration: InManageTextView = itemView.findViewById(R.id.tvCardExpiration)

        override fun updateRowData(item: MintGiftCard, position: Int, payloads: List<MintGiftCard>) {
            tvCardNum.text = item.code

            // Translated title, then a space, then the date exactly as the card holds it.
            tvCardExpiration.text = app().appManager.translations.getTranslation("mobile_meal_cards_exipartion_date_title") + " " + item.expirationDate

            // Builds "<balance text> <total text>": the balance template is filled only through
            // the non-null branch of let, then the loadAmount template is appended after one
            // space.
            val cardBalanceText = item.balance?.let { app().appManager.translations.getTranslationWithReplacement("mobile_meal_cards_amount_title", it) }
                    .plus(" ")
                    .plus(app().appManager.translations.getTranslationWithReplacement("mobile_meal_cards_amount_out_of_total_title", item.loadAmount))

            tvCardBalance.text = cardBalanceText

            // Set again on each bind so the lambda captures the card now shown in this recycled
            // row.
            itemView.setOnClickListener {
                onGiftCardSelectedListener?.onGiftCardSelected(item)
            }
        }
    }

    interface OnGiftCardSelectedListener {
        fun onGiftCardSelected(mintGiftCard: MintGiftCard)
    }
}
