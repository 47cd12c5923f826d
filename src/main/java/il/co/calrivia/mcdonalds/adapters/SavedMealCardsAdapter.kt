/*
 * Binds a list of saved PaymentToken entries to rows of row_saved_meal_card, with one
 * SavedMealCardViewHolder per row. Each bind fills in the name, number and translated labels, then
 * sets click handlers that report only through the optional onActionClickedListener, so the
 * adapter never changes the list itself. Tapping the edit area switches the row between a
 * read-only name and an editable field. Leaving edit mode reports the new name if it changed and
 * is not empty. When shouldShowAddCard is true, rows hide the edit and delete labels and show a
 * redeem label instead.
 */
package il.co.calrivia.mcdonalds.adapters

import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView
import il.co.calrivia.widgets.InmanageTextInputEditText

class SavedMealCardsAdapter(
    mItem: MutableList<PaymentToken>,
    var shouldShowAddCard: Boolean
) : BaseRecyclerAdapter<PaymentToken>(mItem, R.layout.row_saved_meal_card) {
    /**
     * Rows hand user actions to the owner through these callbacks, and the implementer does the
     * renaming, deleting and selecting.
     */
    interface OnActionClickedListener {
        fun onSaveEditMealCardClicked(newName: String, item: PaymentToken)
        fun onDeleteMealCardClicked(item: PaymentToken)
        fun onMealCardSelected(item: PaymentToken)
    }

    /**
     * While this is null, every click in a row does nothing, because each handler uses a safe
     * call.
     */
    var onActionClickedListener: OnActionClickedListener? = null

    /**
     * Every view type gets the same holder, so the view passed in must contain every id the holder
     * looks up, as each lookup goes into a non-null field.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out PaymentToken> {
        return SavedMealCardViewHolder(view)
    }

    inner class SavedMealCardViewHolder(itemView: View) :
        RecyclerViewHolder<PaymentToken>(itemView) {
        private val ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
        private val ivEdit: ImageView = itemView.findViewById(R.id.ivEdit)
        private val ivAccountImage: ImageView = itemView.findViewById(R.id.ivAccountImage)
        private val edtAccountName: InmanageTextInputEditText = itemView.findViewById(R.id.edtAccountName)
        private val tvAccountName: InManageTextView = itemView.findViewById(R.id.tvAccountName)
        private val tvAccountSubname: InManageTextView = itemView.findViewById(R.id.tvAccountSubname)
        private val tvEdit: InManageTextView = itemView.findViewById(R.id.tvEdit)
        private val tvDelete: InManageTextView = itemView.findViewById(R.id.tvDelete)
        private val rlItem: RelativeLayout = itemView.findViewById(R.id.rlItem)
        private val rlMainName: RelativeLayout = itemView.findViewById(R.id.rlMainName)
        private val rlEdit: RelativeLayout = itemView.findViewById(R.id.rlEdit)
        private val rlDelete: RelativeLayout = itemView.findViewById(R.id.rlDelete)
        private val tvRedeem: InManageTextView = itemView.findViewById(R.id.tvRedeem)

        /**
         * The holder keeps this flag, not the item, and each tap on rlEdit flips it, so the first
         * tap after creation enters edit mode.
         */
        var isEditMode: Boolean = false
        /**
         * This runs on every bind and sets each click listener again, replacing the ones left from
         * the item this holder showed before; payloads is not read.
         */
        override fun updateRowData(
            item: PaymentToken,
            position: Int,
            payloads: List<PaymentToken>
        ) {
            // A failed image load is printed and skipped so the rest of the row still binds, and a
            // null imageUrl leaves the image view showing its previous content.
            try {
                if (item.imageUrl != null) ImageUtils.loadImage(
                    item.imageUrl!!,
                    ivAccountImage
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tvAccountName.text = item.title

            // The field starts with the current title, so leaving edit mode without typing
            // compares equal and reports nothing.
            edtAccountName.setText(Editable.Factory.getInstance().newEditable(item.title))
            tvAccountSubname.text = item.number
            tvDelete.text = app().appManager.translations.getTranslation("remove_swipe_button")
            tvEdit.text =
                app().appManager.translations.getTranslation("mobile_credit_cards_saved_edit")
            // An expired card shows the translated expiry text in place of its number, overwriting
            // the value set just above.
            if (item.isExpired) {
                tvAccountSubname.text = app().appManager.translations.getTranslation("credit_card_expired_text")
            }
            // The first branch opens editing, and the second closes it and decides whether to
            // report a rename.
            this.rlEdit.setOnClickListener {
                isEditMode = !isEditMode
                if (isEditMode) {
                    edtAccountName.visibility = View.VISIBLE
                    tvAccountName.visibility = View.GONE
                    edtAccountName.setBackgroundResource(R.drawable.background_blackborder_rounded)
                    ivEdit.setImageResource(R.drawable.ic_save_card)
                    tvEdit.text =
                        app().appManager.translations.getTranslation("mobile_credit_cards_saved_save")
                } else {
                    edtAccountName.visibility = View.GONE
                    // Show the name label again once the next layout pass is done
                    val observer: ViewTreeObserver = tvAccountName.viewTreeObserver
                    observer.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            tvAccountName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            tvAccountName.text = item.title
                            tvAccountName.visibility = View.VISIBLE
                        }
                    })
                    edtAccountName.setBackgroundColor(
                        app().resources.getColor(
                            android.R.color.transparent
                        )
                    )
                    ivEdit.setImageResource(R.drawable.ic_edit_pencil)
                    tvEdit.text =
                        app().appManager.translations.getTranslation("mobile_credit_cards_saved_edit")
                    // Focus is cleared and the keyboard hidden before the comparison, and an
                    // exception while hiding is only printed.
                    edtAccountName.clearFocus()
                    try {
                        app().currentActivity?.hideKeyboard()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // A rename is reported only when the text differs from the title and is not
                    // empty. With title "Work", the texts "Work" and "" send nothing, while
                    // "Lunch" calls onSaveEditMealCardClicked("Lunch", item); a string of spaces
                    // still counts as not empty. The label restored in the layout listener reads
                    // item.title, not the typed text.
                    if (edtAccountName.text.toString() != item.title) {
                        if (edtAccountName.text.toString().isNotEmpty()) {
                            onActionClickedListener?.onSaveEditMealCardClicked(
                                edtAccountName.text.toString(),
                                item
                            )
                        }
                    }
                }
            }
            tvRedeem.text = app().appManager.translations.getTranslation("mobile_my_benefits_to_implements_button")

            // INVISIBLE keeps the hidden labels' space in the layout so rows keep their shape, and
            // rlEdit and rlDelete keep their click handlers.
            if (shouldShowAddCard) {
                tvDelete.visibility = View.INVISIBLE
                tvEdit.visibility = View.INVISIBLE
                tvRedeem.visibility = View.VISIBLE
                tvAccountSubname.setTextColor(app().getColor(R.color.gray_text_color))
                ivDelete.setColorFilter(McApplication.app.getColor(R.color.green_text_color))
                ivEdit.setColorFilter(McApplication.app.getColor(R.color.green_text_color))
            }
            rlDelete.setOnClickListener {
                onActionClickedListener?.onDeleteMealCardClicked(item)
            }

            // A tap anywhere on the row and a tap on the redeem label both report the same
            // selection.
            itemView.setOnClickListener {
                onActionClickedListener?.onMealCardSelected(item)
            }
            tvRedeem.setOnClickListener {
                onActionClickedListener?.onMealCardSelected(item)
            }
        }
    }
}
