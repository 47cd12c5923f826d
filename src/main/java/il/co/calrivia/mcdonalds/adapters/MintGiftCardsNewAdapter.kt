/*
 * Shows gift cards in a newer row layout that splits the code, expiration date, remaining balance
 * and original amount into separate views, and reports a chosen card to an optional listener. Each
 * inflated row goes to a private holder, which refills every view on each bind from the
 * translations reached through app().appManager.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.MintGiftCard
import il.co.calrivia.widgets.InManageTextView

class MintGiftCardsNewAdapter(mItems: List<MintGiftCard>) : BaseRecyclerAdapter<MintGiftCard>(mItems, R.layout.row_new_mint_gift_card) {

    /**
     * Looked up at tap time, so a listener assigned after binding still receives taps; while it is
     * null, taps are ignored.
     */
    var onGiftCardSelectedListener: OnGiftCardSelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out MintGiftCard> {
        return MintGiftCardViewHolder(view)
    }


    private inner class MintGiftCardViewHolder(itemView: View) : RecyclerViewHolder<MintGiftCard>(itemView) {

        private var ivAccountImage: ImageView = itemView.findViewById(R.id.ivAccountImage)
        private var tvAccountName: InManageTextView = itemView.findViewById(R.id.tvAccountName)
        private var tvExpirationDate: InManageTextView = itemView.findViewById(R.id.tvExpirationDate)
        private var tvSumLeft: InManageTextView = itemView.findViewById(R.id.tvSumLeft)
        private var tvOfOriginalSum: InManageTextView = itemView.findViewById(R.id.tvOfOriginalSum)
        private var tvRedeem: InManageTextView = itemView.findViewById(R.id.tvRedeem)


        override fun updateRowData(item: MintGiftCard, position: Int, payloads: List<MintGiftCard>) {

            tvAccountName.text = item.code

            tvExpirationDate.text = app().appManager.translations.getTranslation("mobile_meal_cards_exipartion_date_title") + " " + item.expirationDate

            // Balance and total sit in two views here, so each translation template is filled on
            // its own rather than joined into one string.
            tvSumLeft.text = app().appManager.translations.getTranslationWithReplacement("mobile_meal_cards_amount_title", item.balance)

            tvOfOriginalSum.text = app().appManager.translations.getTranslationWithReplacement("mobile_meal_cards_amount_out_of_total_title", item.loadAmount)

            // Both the whole row and the redeem label report the same card to the same callback;
            // both lambdas are replaced on every bind so they capture the item now shown, not one
            // from an earlier use of this holder.
            itemView.setOnClickListener {
                onGiftCardSelectedListener?.onGiftCardSelected(item)
            }

            tvRedeem.setOnClickListener {
                onGiftCardSelectedListener?.onGiftCardSelected(item)
            }
        }
    }

    interface OnGiftCardSelectedListener {
        fun onGiftCardSelected(mintGiftCard: MintGiftCard)
    }
}
