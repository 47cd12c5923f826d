/*
 * Binds saved PaymentToken cards to rows that show an image, a name, a number and an expired
 * label, with edit and delete controls. Each row holder keeps its own isEditMode flag, and the
 * edit control toggles it to switch the name between a read-only label and an editable field.
 * Renames, deletions and row taps are not applied here. They are passed to
 * onActionClickedListener, which is read at tap time; when it is null, nothing happens.
 */
package il.co.calrivia.mcdonalds.adapters

import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView
import il.co.calrivia.widgets.InmanageTextInputEditText

class SavedCreditCardsAdapter(mItem: MutableList<PaymentToken>) : BaseRecyclerAdapter<PaymentToken>(mItem, R.layout.row_saved_credit_card) {

    override fun onCreateViewHolder(
            parent: ViewGroup,
            view: View,
            viewType: Int
    ): RecyclerViewHolder<out PaymentToken> {
        return SavedCreditCardViewHolder(view)
    }

    private inner class SavedCreditCardViewHolder(itemView: View) : RecyclerViewHolder<PaymentToken>(itemView) {

        /**
         * Belongs to the holder, not to the item, and updateRowData does not reset it.
         */
        var isEditMode = false
        private var ivCreditCardImage: ImageView = itemView.findViewById(R.id.ivCreditCardImage)
        private var edtCardName: InmanageTextInputEditText =
                itemView.findViewById(R.id.edtCardName)
        private var tvCardName: InManageTextView = itemView.findViewById(R.id.tvCardName)
        private var tvCardNum: InManageTextView = itemView.findViewById(R.id.tvCardNum)
        private var tvCardNotValid: InManageTextView = itemView.findViewById(R.id.tvCardNotValid)

        private var tvEdit: InManageTextView = itemView.findViewById(R.id.tvEdit)
        private var tvDelete: InManageTextView = itemView.findViewById(R.id.tvDelete)

        private var rlDelete: RelativeLayout = itemView.findViewById(R.id.rlDelete)

        private var rlEdit: RelativeLayout = itemView.findViewById(R.id.rlEdit)

        private var ivEditCard: ImageView = itemView.findViewById(R.id.ivEditCard)
        private var ivDeleteCard: ImageView = itemView.findViewById(R.id.ivDeleteCard)

        override fun updateRowData(item: PaymentToken, position: Int, payloads: List<PaymentToken>) {

            // Without an image URL no load is started.
            item.imageUrl?.let { ImageUtils.loadImage(it, ivCreditCardImage) }
            // The editable field and the label both start from item.title, which is also the value
            // the field falls back to when an edit is rejected.
            edtCardName.setText(item.title)
            tvCardName.text = item.title
            tvCardNum.text = item.number

            tvDelete.text =
                    (app().appManager.translations as ITranslations).getTranslation("remove_swipe_button")
            tvEdit.text =
                    (app().appManager.translations as ITranslations).getTranslation("mobile_credit_cards_saved_edit")

            // The expired label is shown for an expired card and hidden otherwise, so a recycled
            // row does not keep it for a valid card.
            if (item.isExpired) {
                tvCardNotValid.visibility = View.VISIBLE

                tvCardNotValid.text =
                        (app().appManager.translations as ITranslations).getTranslation("credit_card_expired_text")

            } else {
                tvCardNotValid.visibility = View.GONE
            }

            // Each tap flips isEditMode. The first tap shows the field with a bordered background
            // and a save icon and label. The next tap hides the field, restores the pencil icon
            // and edit label, and then decides whether to report the new name.
            rlEdit.setOnClickListener {
                isEditMode = !isEditMode

                if (isEditMode) {
                    edtCardName.visibility = View.VISIBLE
                    tvCardName.visibility = View.GONE
                    edtCardName.setBackgroundDrawable(
                            app().getDrawable(R.drawable.background_blackborder_rounded))
                    ivEditCard.setImageResource(R.drawable.ic_save_card)
                    tvEdit.text = (app().appManager.translations as ITranslations)
                            .getTranslation("mobile_credit_cards_saved_save")
                } else {
                    // save changes
                    edtCardName.visibility = View.GONE
                    tvCardName.visibility = View.VISIBLE
                    edtCardName.setBackgroundColor(
                            app().resources.getColor(il.co.calrivia.R.color.transparent)
                    )
                    ivEditCard.setImageResource(R.drawable.ic_edit_pencil)
                    tvEdit.text = (app().appManager.translations as ITranslations)
                            .getTranslation("mobile_credit_cards_saved_edit")

                    // In order to clear the focus
                    edtCardName.clearFocus()

                    // Hiding the keyboard is best effort: any exception is printed, and the save
                    // logic below still runs.
                    try {
                        app().currentActivity?.hideKeyboard()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // For a card titled "Visa", typing "Work" reports "Work", while leaving "Visa"
                    // or clearing the field reverts the field to "Visa" and reports nothing;
                    // tvCardName is not changed here, so it shows the old title until the row is
                    // bound again.
                    val newName = edtCardName.text.toString()
                    // Saving name only if it is non-empty and different from the original name
                    if (newName != item.title && newName.isNotEmpty()) {
                        onActionClickedListener?.onSaveEditCardClicked(newName, item)
                    } else {
                        edtCardName.text = Editable.Factory.getInstance().newEditable(item.title)
                    }

                }
            }
            // Delete and row taps pass the bound item straight to the listener, and this adapter
            // changes nothing itself.
            rlDelete.setOnClickListener {
                onActionClickedListener?.onDeleteCardClicked(item)
            }
            itemView.setOnClickListener {
                onActionClickedListener?.onCreditCardClicked(item)
            }
        }

    }

    /**
     * Callbacks through which rows hand user actions to whoever holds onActionClickedListener;
     * onSaveEditCardClicked receives the field's text as typed, and only when it is non-empty and
     * differs from item.title.
     */
    interface OnActionClickedListener {
        fun onCreditCardClicked(item: PaymentToken)
        fun onSaveEditCardClicked(newName: String, item: PaymentToken)
        fun onDeleteCardClicked(item: PaymentToken)
    }

    var onActionClickedListener: OnActionClickedListener? = null
}
