/*
 * Binds shopping-tray cart items into rows that show the price, an image, the calories, sub items
 * and a favorite toggle, plus a swipe panel with edit, duplicate and remove buttons. Each bind of
 * a row in TrayItemViewHolder fills its views, then installs a touch listener that opens or closes
 * that row's panel. Opening shifts the row content by the panel's measured width, and closing
 * resets it. The adapter records which positions have an open panel and reports each open or close
 * through SwipeActionListener. setEditMode changes only a flag, which rows read the next time they
 * are bound.
 */
package il.co.calrivia.mcdonalds.adapters

import android.annotation.SuppressLint
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.interfaces.ISubItem
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.CartItem
import il.co.calrivia.mcdonalds.utils.OnSwipeTouchListener
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

import java.util.LinkedHashMap

/**
 * Each row is inflated from row_tray_item, and the list passed in becomes the adapter's items.
 */
class TrayItemsAdapter(mItem: List<CartItem>) : BaseRecyclerAdapter<CartItem>(mItem, R.layout.row_tray_item) {

    /**
     * Read only in updateEditModeState during a bind, so a change made by setEditMode reaches a
     * row only when that row is bound again.
     */
    private var isEditMode: Boolean = false
    /**
     * Holds the positions whose swipe panel is open. editWithTranslationX adds to it, and
     * closeEdit or leaving edit mode removes from it. hasItemsInEditMode answers from it.
     */
    private val swipedItemPositions = mutableSetOf<Int>()

    override fun onCreateViewHolder(
        parent: ViewGroup, view: View, viewType: Int
    ): BaseRecyclerAdapter<CartItem>.RecyclerViewHolder<out CartItem> {
        return TrayItemViewHolder(view)
    }

    fun setSwipeActionListener(actionSwipeActionListener: SwipeActionListener) {
        this.listener = actionSwipeActionListener
    }

    /**
     * Counts only mItems, the list given to the constructor.
     */
    override fun getItemCount(): Int {
        return mItems.size
    }

    inner class TrayItemViewHolder(val view: View) : RecyclerViewHolder<CartItem>(view) {
        lateinit var rlItem: ConstraintLayout
        lateinit var rlImageItem: RelativeLayout
        lateinit var addToFavoriteButton: ToggleButton
        private lateinit var detailsItemLayout: RelativeLayout
        lateinit var compensationImage: ImageView
        lateinit var ivCoinImage: ImageView
        lateinit var priceText: InManageTextView
        lateinit var tvExtraPrice: InManageTextView
        lateinit var caloriesText: InManageTextView
        lateinit var itemImage: ImageView
        lateinit var layoutItemRow: View
        lateinit var title: InManageTextView
        lateinit var subTitle: InManageTextView
        private lateinit var ivTwoLines: ImageView

        lateinit var viewSwipeActions: View
        lateinit var optionsContainer: LinearLayout
        lateinit var btnAdd: LinearLayout
        lateinit var btnEdit: LinearLayout
        lateinit var btnRemove: LinearLayout
        lateinit var ivAdd: ImageView
        lateinit var ivRemove: ImageView
        lateinit var ivEdit: ImageView
        lateinit var tvAdd: InManageTextView
        lateinit var tvEdit: InManageTextView
        lateinit var tvRemove: InManageTextView

        /**
         * Read once when the holder is created. The opening offset in editWithTranslationX uses
         * this value, while updateRowData reads the language again on each bind.
         */
        val isLTR: Boolean = !app().languageManager.isRTL
        /**
         * Caches the built sub-item text per item for the life of this holder. Entries are never
         * removed, so the map grows with each distinct item this holder shows.
         */
        private var subItemMap: MutableMap<ISubItem, Spanned> = LinkedHashMap()

        /**
         * The price size in pixels, read from text_size_mcdonalds_large and applied again on every
         * bind and after the next layout pass.
         */
        private var defaultTextSize: Float = 0f

        init {
            ivTwoLines = view.findViewById(R.id.ivTwoLines)
            rlItem = view.findViewById(R.id.rlItem)
            rlImageItem = view.findViewById(R.id.rlImageItem)
            addToFavoriteButton = view.findViewById(R.id.addToFavoriteButton)
            detailsItemLayout = view.findViewById(R.id.detailsItemLayout)
            compensationImage = view.findViewById(R.id.compensationImage)
            ivCoinImage = view.findViewById(R.id.ivCoinImage)
            priceText = view.findViewById(R.id.priceText)
            tvExtraPrice = view.findViewById(R.id.tvExtraPrice)
            caloriesText = view.findViewById(R.id.caloriesText)
            itemImage = view.findViewById(R.id.itemImage)
            layoutItemRow = view.findViewById(R.id.layoutItemRow)
            title = layoutItemRow.findViewById(R.id.title)
            subTitle = layoutItemRow.findViewById(R.id.subTitle)
            viewSwipeActions = view.findViewById(R.id.viewSwipeActions)
            optionsContainer = viewSwipeActions.findViewById(R.id.optionsContainer)
            btnAdd = viewSwipeActions.findViewById(R.id.btnAdd)
            btnEdit = viewSwipeActions.findViewById(R.id.btnEdit)
            btnRemove = viewSwipeActions.findViewById(R.id.btnRemove)
            ivAdd = viewSwipeActions.findViewById(R.id.ivAdd)
            ivRemove = viewSwipeActions.findViewById(R.id.ivRemove)
            ivEdit = viewSwipeActions.findViewById(R.id.ivEdit)

            tvAdd = viewSwipeActions.findViewById(R.id.tvAdd)
            tvEdit = viewSwipeActions.findViewById(R.id.tvEdit)
            tvRemove = viewSwipeActions.findViewById(R.id.tvRemove)

            // Each button first reports the adapter position to the listener, then closes this
            // row's panel, which also notifies onSwiped with false.
            btnEdit.setOnClickListener {
                listener?.onEditClicked(adapterPosition)
                closeEdit(position)
            }
            btnAdd.setOnClickListener {
                listener?.onDuplicateClicked(adapterPosition)
                closeEdit(position)
            }
            btnRemove.setOnClickListener {
                listener?.onRemoveClicked(adapterPosition)
                closeEdit(position)
            }
            // The panel starts hidden and fully transparent, because editWithTranslationX fades it
            // in from alpha 0.
            viewSwipeActions.visibility = View.GONE
            viewSwipeActions.alpha = 0f
            defaultTextSize = app().resources.getDimensionPixelSize(R.dimen.text_size_mcdonalds_large).toFloat()
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun updateRowData(cartItem: CartItem, position: Int, payloads: List<CartItem>) {
            // Both optional buttons are hidden first, so a recycled row never keeps buttons shown
            // for an earlier item. Non-editable items only get the remove button.
            btnAdd.visibility = View.GONE
            btnEdit.visibility = View.GONE
            if (cartItem.isEditableItem) {
                tvEdit.text =
                    app().smartSwipeManager.getEditTextButton(app().appManager.translations)
                tvAdd.text =
                    app().smartSwipeManager.getDuplicateTextButton(app().appManager.translations)
                tvAdd.visibility = if (cartItem.isDuplicateableItem) View.VISIBLE else View.GONE
                // The duplicate button follows its label's visibility, so it shows only for items
                // that are both editable and duplicateable.
                btnAdd.visibility = if (tvAdd.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                tvRemove.text =
                    app().smartSwipeManager.getDeleteTextButton(app().appManager.translations)
                btnEdit.visibility = View.VISIBLE
            } else {
                btnAdd.visibility = View.GONE
                btnEdit.visibility = View.GONE
                tvRemove.text =
                    app().smartSwipeManager.getDeleteTextButton(app().appManager.translations)
                viewSwipeActions.requestLayout()
            }


            val textSize = app().resources.getDimensionPixelSize(R.dimen.text_size_mcdonalds_large)
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            val isLtr = !app().languageManager.isRTL
            val currencySymbol =
                (app().appManager.translations as ITranslations).getTranslation("currency_symbol")
            priceText.apply {
                // Auto-sizing is turned off so that the fixed default size holds. The post below
                // sets the same size again once the queued message runs.
                setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    defaultTextSize
                )
            }


                // For a McMoney item, priceMcmoney is shown as is. A parsable whole number drops
                // its decimals, for example "12.0" becomes "12", while "12.5" becomes "12.50"
                // through the default locale format. Text that does not parse is kept unchanged.
                // An empty total shows "0" with no currency symbol.
                val textToSet = if (cartItem.isMcmoneyItem) {
                    cartItem.priceMcmoney
                } else if (cartItem.itemTotalPrice.isNotEmpty()) {
                    // Format itemTotalPrice as an integer when it has no decimal
                    val price = cartItem.itemTotalPrice.toDoubleOrNull()
                    val formattedPrice = price?.let {
                        if (it % 1 == 0.0) it.toInt().toString() else String.format("%.2f", it)
                    } ?: cartItem.itemTotalPrice
                    // In right-to-left languages the symbol goes after the amount, and in
                    // left-to-right ones before it.
                    if (!isLtr) {
                        "$formattedPrice $currencySymbol"
                    } else {
                        "$currencySymbol $formattedPrice"
                    }


            } else {
                "0"
            }



            // In right-to-left layouts, a left-to-right mark (U+200E) is put in front so the
            // amount and symbol keep their order.
            priceText.text = if (isLtr) textToSet else "\u200e$textToSet"
            priceText.post {
                priceText.apply {
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        defaultTextSize
                    )
                }
            }

            // Only items that are editable, duplicateable and not discounts load their image and
            // wrap their height. All others load an empty URL, and unless they are McMoney items
            // they get a fixed height of 170 raw pixels, with no density scaling.
            if (cartItem.isEditableItem && cartItem.isDuplicateableItem && !cartItem.isDiscountItem) {
                ImageUtils.loadImage(cartItem.imageUrl, itemImage)
                itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                ImageUtils.loadImage("", itemImage)

                if (!cartItem.isMcmoneyItem) {
                    itemView.layoutParams.height = 170
                }
            }

            // Set the visibility of the coin image based on the condition
            ivCoinImage.visibility = if (cartItem.isMcmoneyItem) View.VISIBLE else View.GONE
            title.text = cartItem.title
            // For example, calories "250" shows as "[250 " followed by the mobile_my_tray_calories
            // translation and "]". Empty calories leave the view blank.
            val caloriesText: String = if (cartItem.calories.length > 0) {
                cartItem.calories + " " + (app().appManager.translations as ITranslations).getTranslation(
                    "mobile_my_tray_calories"
                )
            } else {
                ""
            }
            this.caloriesText.text =
                if (caloriesText.length > 0) "[$caloriesText]" else ""
            fillSubItemsView(subTitle, cartItem, subItemMap)
            // The subtitle is hidden when the built sub-item text is empty, so rows without sub
            // items or a subtitle take no space for it.
            val isSubTitleEmpty: Boolean = subTitle.text.toString().isEmpty()
            subTitle.visibility = if (isSubTitleEmpty) View.GONE else View.VISIBLE
            compensationImage.visibility =
                if (isCompensationItem(cartItem.itemKey)) View.VISIBLE else View.GONE

            val extraPrice = cartItem.extraPrice ?: ""

            // Extra price is shown only for McMoney items and only when it is non-empty, not "0"
            // and not the item total, the same rule that sets its text below.
            val shouldShowExtraPrice = cartItem.isMcmoneyItem &&
                    (extraPrice?.isNotEmpty() == true && !extraPrice.equals("0", ignoreCase = true)) &&
                    cartItem.extraPrice != cartItem.itemTotalPrice

            tvExtraPrice.visibility = if (shouldShowExtraPrice) View.VISIBLE else View.GONE

            // The text is set under the same value checks as the visibility rule, without the
            // McMoney check. For example, extra "5" in a left-to-right layout reads "+" followed
            // by the symbol and " 5 ". When the text is not set, a recycled row keeps its earlier
            // text, but the view is hidden in that case.
            if (extraPrice?.isNotEmpty() == true && !extraPrice.equals("0", ignoreCase = true)) {
                if (cartItem.extraPrice != cartItem.itemTotalPrice) {
                    val text = if (isLtr) {
                        "+$currencySymbol ${extraPrice} "
                    } else {
                        "$extraPrice $currencySymbol + "
                    }
                    tvExtraPrice.text = text
                }
            }
            // For McMoney items the price just set, including any direction mark, is replaced with
            // the result of TextUtils.getColorfulText.
            if (cartItem.isMcmoneyItem) {
                val text = SpannableStringBuilder().apply {
                    append(
                        TextUtils().getColorfulText(
                            priceText.text.toString(),
                            false

                        )
                    )
                }

                priceText.text = text


            }

            initFavoriteButton(cartItem)
            if (cartItem.isEditableItem) {
                initSwipeButtons(cartItem)
            } else {
                initSwipeRemoveButton()
            }
            // Applies the adapter's edit mode to this row before the touch listener is replaced.
            updateEditModeState(cartItem, position)
            var isSwipe: Boolean = false
            // A new listener replaces the old one on each bind, capturing this bind's item and
            // position. A horizontal swipe closes an open panel in either direction. It opens the
            // panel only with a right swipe in left-to-right layouts and a left swipe in
            // right-to-left ones. Vertical swipes return false and are not consumed.
            view.setOnTouchListener(object : OnSwipeTouchListener(app()) {
                override fun onSwipeRight(): Boolean {
                    isSwipe = true
                    super.onSwipeRight()
                    if (cartItem.isEditableItem || !cartItem.isDiscountItem) {
                        if (viewSwipeActions.visibility == View.VISIBLE) {
                            closeEdit(position)
                        } else if (isLtr) {
                            editWithTranslationX(position = position)
                        }
                    }
                    return true
                }

                override fun onSwipeLeft(): Boolean {
                    isSwipe = true
                    super.onSwipeLeft()
                    if (cartItem.isEditableItem || !cartItem.isDiscountItem) {
                        if (viewSwipeActions.visibility == View.VISIBLE) {
                            closeEdit(position)
                        } else if (!isLtr) {
                            editWithTranslationX(position = position)
                        }
                    }
                    return true
                }

                override fun onSwipeBottom(): Boolean {
                    return false
                }

                override fun onSwipeTop(): Boolean {

                    return false
                }
            })

        }

        /**
         * The row snaps back at once, while the panel fades over 200 ms and only then becomes
         * GONE. The position is removed and the listener told about the close right away, without
         * waiting for the fade.
         */
        fun closeEdit(position: Int) {
            rlItem.translationX = 0f
            viewSwipeActions.animate().alpha(0f).setDuration(200).withEndAction {
                viewSwipeActions.visibility = View.GONE
            }.start()
            swipedItemPositions.remove(position)
            listener?.onSwiped(position, false)
        }

        /**
         * All work is posted to the view, so it runs after the current bind or touch handling. The
         * position is recorded and onSwiped(true) is sent from that posted block, before the
         * pre-draw callback has measured the panel.
         */
        fun editWithTranslationX(position: Int) {
            view.post {

                viewSwipeActions.alpha = 0f
                viewSwipeActions.visibility = View.VISIBLE
                // Measure viewSwipeActions after it becomes visible
                viewSwipeActions.viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                    // Runs once after layout, so measuredWidth reflects the panel now that it is
                    // VISIBLE. For example, a 240 px panel moves the row content by +240 in
                    // left-to-right layouts or -240 in right-to-left ones, uncovering the buttons
                    // beside it.
                    override fun onPreDraw(): Boolean {
                        // Remove the listener so it runs only once
                        viewSwipeActions.viewTreeObserver.removeOnPreDrawListener(this)
                        val actionsSwipeWidth =
                            viewSwipeActions.measuredWidth // Get the measured width of viewSwipeActions

                        // Use the width of viewSwipeActions as the target for translationX
                        val targetTranslationX = actionsSwipeWidth.toFloat()


                        rlItem.translationX = if (isLTR) {
                            targetTranslationX
                        } else {
                            -targetTranslationX
                        } // Set translationX of rlItem

                        // Animate the alpha of viewSwipeActions to show it
                        viewSwipeActions.animate().alpha(1f).setDuration(200).start()
                        // Returning true lets the current frame draw.
                        return true

                    }
                })
                swipedItemPositions.add(position)
                listener?.onSwiped(position, true)
            }
        }


        private fun updateEditModeState(cartItem: CartItem, position: Int) {
            try {
                // An item qualifies when it is editable or not a discount. In edit mode a
                // qualifying row opens if its panel is not already visible. In every other case an
                // open panel is closed. Both actions are posted, so they run after the bind
                // finishes.
                if (isEditMode && (cartItem.isEditableItem || !cartItem.isDiscountItem)) {
                    if (viewSwipeActions.visibility != View.VISIBLE) {
                        viewSwipeActions.post {
                            editWithTranslationX(position)

                        }

                    }
                } else {
                    if (viewSwipeActions.visibility == View.VISIBLE) {
                        viewSwipeActions.post {

                            closeEdit(position)


                        }
                    }
                }

            } catch (e: Exception) {
                // Any exception here is only printed, so the bind still completes.
                e.printStackTrace()
            }
        }

        /**
         * The key counts as compensation if the current order reports it by either of its two
         * compensation checks.
         */
        private fun isCompensationItem(itemKey: String?): Boolean {
            return app().orderManager.currentOrder.isCompensationContainsValue(itemKey) ||
                    app().orderManager.currentOrder.isContainsCompensation(itemKey)
        }

        private fun initFavoriteButton(cartItem: CartItem) {
            addToFavoriteButton.apply {
                // The checked state and click handler are set only when the favorite button is
                // shown. The toggle flips isChecked before its click listener runs, so the
                // listener reads the new state.
                if (cartItem.shouldShowFavorite) {
                    isChecked =
                        app().orderManager.currentOrder.favoriteItems.containsKey(cartItem.itemKey)
                    setOnClickListener {
                        if (this.isChecked) {
                            onUpdateFavoriteStateListener?.onAddToFavorites(cartItem)
                        } else {
                            onUpdateFavoriteStateListener?.onRemoveFromFavorites(cartItem)
                        }
                    }
                }
                visibility = if (cartItem.shouldShowFavorite) View.VISIBLE else View.GONE
            }
        }

        /**
         * Sets the labels for editable items and shows the duplicate button only when its label is
         * visible, the same rule applied near the start of updateRowData.
         */
        private fun initSwipeButtons(cartItem: CartItem) {
            tvEdit.text =
                app().smartSwipeManager.getEditTextButton(app().appManager.translations)
            tvAdd.text =
                app().smartSwipeManager.getDuplicateTextButton(app().appManager.translations)
            tvAdd.visibility = if (cartItem.isDuplicateableItem) View.VISIBLE else View.GONE
            btnAdd.visibility = if (tvAdd.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            tvRemove.text =
                app().smartSwipeManager.getDeleteTextButton(app().appManager.translations)
        }

        /**
         * Leaves only the remove button in the panel, then asks for a layout so its measured width
         * fits the remaining button.
         */
        private fun initSwipeRemoveButton() {
            btnAdd.visibility = View.GONE
            btnEdit.visibility = View.GONE
            tvRemove.text =
                app().smartSwipeManager.getDeleteTextButton(app().appManager.translations)
            viewSwipeActions.requestLayout()
        }

        /**
         * Builds HTML from the item's subtitle and sub items, converts it with Html.fromHtml, and
         * caches the Spanned result by item. A cached entry is reused as is, so it is not rebuilt
         * while the same key is found.
         */
        fun fillSubItemsView(
            tvSubTitle: TextView, favoriteItem: CartItem, subItemMap: MutableMap<ISubItem, Spanned>
        ) {
            if (subItemMap.containsKey(favoriteItem)) {
                tvSubTitle.text = subItemMap[favoriteItem]
            } else {
                val subItems: List<ISubItem> = favoriteItem.iSubItems
                // The subtitle is wrapped in parentheses whose order depends on the layout
                // direction, and it is drawn in gray on its own first line.
                val separator = if (app().languageManager.isRTL) {
                    "(${favoriteItem.subTitle})"
                } else {
                    ")${favoriteItem.subTitle}("
                }

                var sequene: String = ""
                if (favoriteItem.subTitle.isNotEmpty()) {
                    sequene = sequene + "<font color=\"#9A9A9A\">$separator" + "</font>"
                }
                if (sequene.length > 0)
                    sequene += "<br>"
                // Each sub item puts its title, and any non-empty extraTitle, on its own line,
                // with breaks only between items. For example, subtitle "Large" with items A
                // (extra "x") and B in right-to-left gives gray "(Large)", then A, x and B on
                // separate lines.
                for (element in subItems) {
                    sequene += element.title
                    if (element.extraTitle != null && element.extraTitle!!.length > 0) {
                        sequene += "<br>"
                        sequene += element.extraTitle
                    }

                    if (subItems.indexOf(element) != subItems.size - 1) sequene += "<br>"
                }
                var resultText = Html.fromHtml(sequene)
                subItemMap[favoriteItem] = resultText
                tvSubTitle.text = resultText
            }
        }
    }

    /**
     * Only a real change is applied. Leaving edit mode forgets every open position at once, but
     * open rows close only when they are bound again, because nothing here redraws them.
     */
    fun setEditMode(editMode: Boolean) {
        if (isEditMode != editMode) {
            isEditMode = editMode
            if (!editMode) {
                swipedItemPositions.clear() // Clear swiped item positions when exiting edit mode
            }
        }
    }


    /**
     * True while any row's swipe panel is recorded as open, whether it was opened by a swipe or by
     * edit mode.
     */
    fun hasItemsInEditMode(): Boolean {
        return swipedItemPositions.isNotEmpty()
    }


    /**
     * Positions are adapter positions, except onSwiped, which gets the position captured when the
     * row was bound.
     */
    interface SwipeActionListener {
        fun onSwiped(position: Int, swipeOpened: Boolean)
        fun onEditClicked(position: Int)
        fun onDuplicateClicked(position: Int)
        fun onRemoveClicked(position: Int)

    }

    var listener: SwipeActionListener? = null

    interface OnUpdateFavoriteStateListener {
        fun onAddToFavorites(item: CartItem)
        fun onRemoveFromFavorites(item: CartItem)
    }

    /**
     * Narrows the base application to McApplication, which provides the managers for translations,
     * language, swipe labels and the current order used by the rows.
     */
    protected override fun app(): McApplication {
        return super.app() as McApplication
    }

    /**
     * Used by initFavoriteButton. When it is null, toggling a row's favorite button changes only
     * the button's own state.
     */
    var onUpdateFavoriteStateListener: TrayItemsAdapter.OnUpdateFavoriteStateListener? = null
}
