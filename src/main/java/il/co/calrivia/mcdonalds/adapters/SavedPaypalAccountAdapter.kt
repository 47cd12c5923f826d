/*
 * Binds saved PayPal payment tokens to rows that show an image, a title and a number, and lets the
 * user rename, delete or select each account. Each row's holder finds its views once, then
 * updateRowData fills them and wires click handlers that report back through the adapter's one
 * onActionClickedListener field. The pencil icon toggles a per-holder edit mode: entering it swaps
 * the title label for an edit field, and leaving it restores the label and forwards a changed,
 * non-empty name. Whenever the label is shown, a one-shot global layout listener waits for its
 * measured width and then shrinks the title's text size to fit.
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
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView
import il.co.calrivia.widgets.InmanageTextInputEditText

class SavedPaypalAccountAdapter(mItem: List<PaymentToken>) :
    BaseRecyclerAdapter<PaymentToken>(mItem, R.layout.row_saved_pay_pal) {
    /**
     * Shared by every row; each callback is invoked through a safe call, so clicks do nothing
     * while it is null.
     */
    var onActionClickedListener: OnActionClickedListener? = null

    interface OnActionClickedListener {
        fun onSavePaypalNameClicked(newName: String, item: PaymentToken)
        fun onDeletePayPalClicked(item: PaymentToken)
        fun onPaypalAccountClicked(item: PaymentToken)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): BaseRecyclerAdapter<PaymentToken>.RecyclerViewHolder<PaymentToken> {
        return SavedPaypalAccountsViewHolder(view)
    }

    inner class SavedPaypalAccountsViewHolder(itemView: View) :
        BaseRecyclerAdapter<PaymentToken>.RecyclerViewHolder<PaymentToken>(itemView) {
        private val ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
        private val ivEdit: ImageView = itemView.findViewById(R.id.ivEdit)
        private val ivAccountImage: ImageView = itemView.findViewById(R.id.ivAccountImage)
        private val edtAccountName: InmanageTextInputEditText =
            itemView.findViewById(R.id.edtAccountName)
        val tvAccountSubname: InManageTextView = itemView.findViewById(R.id.tvAccountSubname)
        val tvAccountName: InManageTextView = itemView.findViewById(R.id.tvAccountName)
        private val tvEdit: InManageTextView = itemView.findViewById(R.id.tvEdit)
        private val tvDelete: InManageTextView = itemView.findViewById(R.id.tvDelete)
        private val rlItem: RelativeLayout = itemView.findViewById(R.id.rlItem)
        private val rlMainName: RelativeLayout = itemView.findViewById(R.id.rlMainName)
        var isEditMode = false

        /**
         * Binary-searches a text size between 8 and 14 sp in 0.5 sp steps so that the title,
         * measured with the label's own paint, fits the target width; if no size fits, it falls
         * back to 8 sp.
         */
        fun adjustTextSizeToFit(maxWidth: Int) {
            val text = tvAccountName.text.toString()
            // Subtracts the label's horizontal padding and, when rlMainName has margin params, its
            // start and end margins; any other kind of params counts as 0.
            val availableWidth =
                maxWidth - tvAccountName.paddingStart - tvAccountName.paddingEnd - ((rlMainName.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0) - ((rlMainName.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0)

            // Only what is left after taking away 60% of maxWidth is allowed for the text, e.g.
            // maxWidth 500, padding 5+5, no margins: 490 - 300 = 190 px.
            val desiredWidth = availableWidth - (maxWidth * 0.6)

            // A target of 0 or less, for example from a label that has not been laid out yet
            // (width 0), leaves the text size untouched.
            if (desiredWidth <= 0) return

            val textPaint = tvAccountName.paint

            // Binary search algorithm to find the optimal text size
            var minTextSize = 8f
            var maxTextSize = 14f
            var finalTextSize = minTextSize

            while (minTextSize <= maxTextSize) {
                val currentTextSize = (minTextSize + maxTextSize) / 2
                // Candidates are in sp but measureText works in pixels, so each one is scaled by
                // scaledDensity before measuring; the textSize assignment after the loop
                // overwrites this paint size.
                textPaint.textSize = currentTextSize * tvAccountName.resources.displayMetrics.scaledDensity

                val requiredWidth = textPaint.measureText(text)

                // Trace: if 11 fits and 12.75 does not, max becomes 12.25 and the next try is
                // 11.875; if that fits, min becomes 12.375 > 12.25, the loop ends and 11.875 is
                // kept.
                if (requiredWidth <= desiredWidth) {
                    minTextSize = currentTextSize + 0.5f
                    finalTextSize = currentTextSize
                } else {
                    maxTextSize = currentTextSize - 0.5f
                }
            }

            // Set the final text size
            tvAccountName.textSize = finalTextSize
        }

        override fun updateRowData(item: PaymentToken, position: Int, payloads: List<PaymentToken>) {
            try {
                // Image loading errors are printed, and binding goes on with the text fields.
                item.imageUrl?.let { ImageUtils.loadImage(it, ivAccountImage) }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            tvAccountName.text = item.title
            // The edit field is preloaded with the current title, so leaving edit mode without
            // typing sends nothing.
            edtAccountName.text =
                Editable.Factory.getInstance().newEditable(item.title)

            tvAccountSubname.text = item.number

            // The label's width is 0 until it has been laid out, so sizing waits for the next
            // global layout pass.
            tvAccountName.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing itself first makes the listener run once per bind; without this,
                    // every later layout would resize again and each rebind would add one more
                    // listener.
                    tvAccountName.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val width = tvAccountName.width

                    // After layout the subtitle keeps the account number
                    // set just above.
                    tvAccountSubname.text = item.number
                    // Padding is set before measuring, so adjustTextSizeToFit subtracts these 5 px
                    // on each side.
                    tvAccountName.setPadding(5, 5, 5, 5)
                    adjustTextSizeToFit(width)
                }
            })

            tvDelete.text = app().appManager.translations.getTranslation("remove_swipe_button")
            tvEdit.text =
                app().appManager.translations.getTranslation("mobile_credit_cards_saved_edit")

            ivEdit.setOnClickListener {
                // The flag lives on the holder, not on the PaymentToken, and updateRowData does
                // not reset it, so it stays with the holder when the holder is rebound to another
                // row.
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
                    // The label stays hidden until this listener runs on the next layout, where it
                    // gets item.title back, is resized and only then made visible.
                    tvAccountName.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            tvAccountName.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            val width = tvAccountName.width

                            // The label shows item.title, not the typed text; the new name goes
                            // out only through onSavePaypalNameClicked below.
                            tvAccountName.text =
                                item.title

                            adjustTextSizeToFit(width)

                            tvAccountName.setPadding(5, 5, 5, 5)
                            tvAccountName.visibility = View.VISIBLE
                        }
                    })

                    edtAccountName.setBackgroundColor(
                        app().resources.getColor(android.R.color.transparent)
                    )
                    ivEdit.setImageResource(R.drawable.ic_edit_pencil)
                    tvEdit.text =
                        app().appManager.translations.getTranslation("mobile_credit_cards_saved_edit")

                    edtAccountName.clearFocus()
                    try {
                        // Keyboard errors are caught so that the save check below still runs.
                        app().currentActivity?.hideKeyboard()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Nothing is sent when the field is empty or still equals the title, e.g. when
                    // edit mode is toggled twice without typing.
                    if (edtAccountName.text.toString() != item.title && edtAccountName.text.toString().length > 0
                    ) {
                        onActionClickedListener?.onSavePaypalNameClicked(
                            edtAccountName.text.toString(),
                            item
                        )
                    }
                }
            }
            ivDelete.setOnClickListener {
                onActionClickedListener?.onDeletePayPalClicked(item)
            }

            // Tapping anywhere on rlItem selects the account.
            rlItem.setOnClickListener {
                onActionClickedListener?.onPaypalAccountClicked(item)
            }

        }

    }
}
