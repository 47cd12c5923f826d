/*
 * Binds a list of TrayOption items to rows that each hold a button, a price area and, for the
 * wallet row, an added balance label. On every bind the view holder first puts the row back to the
 * look saved when it was built, because rows are recycled between option types. It then applies
 * per-type changes: PAYMENT shows the cart total, MC_WALLET greys out and disables itself at a
 * zero total, and ADD_ITEM and ADD_TIP shrink their text to one line after layout. Row taps,
 * button taps and button focus all go to the one listener set on the adapter.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.data.TrayOption
import il.co.calrivia.mcdonalds.data.TrayOptionType
import il.co.calrivia.widgets.InManageTextView
import java.text.NumberFormat
import java.util.Locale

/**
 * Rows come from mItems, which is also read directly by getItemCount and
 * areBothPaymentAndMcWalletVisible.
 */
class TrayOptionsAdapter(mItems: List<TrayOption>) :
    BaseRecyclerAdapter<TrayOption>(mItems, R.layout.tray_option_row) {

    private val GRAY_COLOR = android.graphics.Color.GRAY
    /**
     * Saturation 0 turns any drawable it is applied to into greyscale. It is created lazily once
     * per adapter and shared by all holders.
     */
    private val grayColorFilter: ColorMatrixColorFilter by lazy {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        ColorMatrixColorFilter(matrix)
    }

    /**
     * Every view type gets the same holder; viewType is not used.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<TrayOption> {
        return TrayOptionViewHolder(view)
    }

    /**
     * The click lambdas read this property when a click happens, not at bind time, so a listener
     * set after rows are bound still receives clicks. While it is null, clicks do nothing.
     */
    private var onTrayOptionClicked: OnTrayOptionClicked? = null
    fun getOnTrayOptionClicked(): OnTrayOptionClicked? {
        return onTrayOptionClicked
    }

    fun setOnTrayOptionClicked(onTrayOptionClicked: OnTrayOptionClicked?) {
        this.onTrayOptionClicked = onTrayOptionClicked
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * One holder per row view. It keeps its own balance label and the button defaults needed to
     * undo per-type changes.
     */
    private inner class TrayOptionViewHolder(v: View) : RecyclerViewHolder<TrayOption>(v) {

        private val addItemsButton: InManageTextView = itemView.findViewById(R.id.addItemsButton)
        private val priceLayout: LinearLayout = itemView.findViewById(R.id.priceLayout)
        private val tvCheckoutLabel: InManageTextView = itemView.findViewById(R.id.tvCheckoutLabel)
        /**
         * Holds the balance label that only MC_WALLET rows add to itemView. It is removed on every
         * bind so a recycled row neither keeps it nor stacks a second one.
         */
        private var dynamicTextView: InManageTextView? = null
        /**
         * These defaults are captured in the constructor, before any bind alters the button. Each
         * bind restores them to undo the MC_WALLET gravity, the -8 top padding and any grey
         * background copy.
         */
        private val defaultButtonBackground: Drawable? = addItemsButton.background
        private val defaultButtonTextColors = addItemsButton.textColors
        private val defaultButtonGravity = addItemsButton.gravity
        private val defaultButtonPaddingTop = addItemsButton.paddingTop

        init {
            // A tap anywhere on the row forwards the holder's current item, if one is bound.
            itemView.setOnClickListener {
                val item = item
                item?.let { onTrayOptionClicked?.onTrayOptionClicked(it) }
            }
        }

        override fun updateRowData(
            item: TrayOption,
            position: Int,
            payloads: List<TrayOption>
        ) {
            addItemsButton.isEnabled = item.isEnabled
            addItemsButton.text = item.title
            itemView.background = item.drawableBackground
            // Re-enabled here because a zero-total MC_WALLET bind may have disabled this recycled
            // row.
            itemView.isEnabled = true
            itemView.isClickable = true
            addItemsButton.background = defaultButtonBackground
            addItemsButton.setTextColor(defaultButtonTextColors)
            addItemsButton.gravity = defaultButtonGravity
            addItemsButton.setPadding(
                addItemsButton.paddingLeft,
                defaultButtonPaddingTop,
                addItemsButton.paddingRight,
                addItemsButton.paddingBottom
            )
            // Hidden by default; only the PAYMENT branch shows it again.
            priceLayout.visibility = View.GONE

            // Must run before the MC_WALLET branch, which adds a fresh label.
            removeDynamicTextView()

            if (item.trayOptionEnum == TrayOptionType.TrayOptionEnum.PAYMENT) {
                priceLayout.visibility = View.VISIBLE
                // A null cart gives "", which setTotalCost cannot parse, so the label becomes
                // empty. "25.50" gives "25.5" with the shekel symbol placed by language.
                tvCheckoutLabel.text = setTotalCost(calculateTotalCost()?: "")

                if (areBothPaymentAndMcWalletVisible()) {
                    val params = tvCheckoutLabel.layoutParams
                    // Narrows the checkout label to 70dp, converted to pixels for the current
                    // screen density, to leave room when both payment rows are shown.
                    params.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        70f,
                        itemView.context.resources.displayMetrics
                    ).toInt()
                    tvCheckoutLabel.layoutParams = params
                }
            }

            if (item.trayOptionEnum == TrayOptionType.TrayOptionEnum.MC_WALLET) {
                // The translated wallet title replaces item.title set above.
                addItemsButton.text = app().appManager.translations.getTranslation("mobile_mc_wallet_title")

                addItemsButton.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                // Top padding of -8 raw pixels pulls the title up toward the row's top edge. The
                // next bind restores the saved padding.
                addItemsButton.setPadding(
                    addItemsButton.paddingLeft,
                    -8,
                    addItemsButton.paddingRight,
                    addItemsButton.paddingBottom
                )

                val totalAmountStr = calculateTotalCost()
                // A null or unparseable total counts as 0.0, so the wallet is disabled. "0"
                // disables it; "12.5" enables it.
                val totalAmount = totalAmountStr?.toDoubleOrNull() ?: 0.0

                if (totalAmount == 0.0) {
                    // Binding writes the shared payment manager flag as a side effect, so the flag
                    // follows the last bound MC_WALLET row.
                    McApplication.app.mcPaymentManager.mcWalletAvailable = false

                    itemView.isEnabled = false
                    itemView.isClickable = false
                    addItemsButton.isEnabled = false
                    addItemsButton.isClickable = false

                    applyGrayEffect(item)
                } else {
                    McApplication.app.mcPaymentManager.mcWalletAvailable = true

                    itemView.isEnabled = true
                    itemView.isClickable = true
                    addItemsButton.isEnabled = true
                    addItemsButton.isClickable = true

                    resetNormalAppearance(item)
                }

                addDynamicTextToMcWallet()
            }

            // -1 means no custom colour, so the colour set earlier in this bind is kept.
            if (item.textColor != -1) {
                addItemsButton.setTextColor(item.textColor)
            }

            if (item.trayOptionEnum == TrayOptionType.TrayOptionEnum.ADD_ITEM ||
                item.trayOptionEnum == TrayOptionType.TrayOptionEnum.ADD_TIP) {

                // post delays the work until after layout, when the button's width is known.
                // Resetting to the normal size first means the shrink starts from the same base
                // every time and does not compound across rebinds. For example, 300px of text in a
                // 200px button gives scale 0.667, so a 60px size becomes 40px.
                addItemsButton.setSingleLine(true)
                addItemsButton.post {
                    setNormalTextSize()

                    // Shrink the text so it fits on one line
                    val textWidth = addItemsButton.paint.measureText(addItemsButton.text.toString())
                    val viewWidth = addItemsButton.width.toFloat()
                    if (textWidth > viewWidth) {
                        val scale = viewWidth / textWidth
                        addItemsButton.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            addItemsButton.textSize * scale
                        )
                    }
                }
            } else {
                // All other option types get two lines, with sizes reduced only when PAYMENT and
                // MC_WALLET share the list.
                addItemsButton.setLines(2)

                if (areBothPaymentAndMcWalletVisible() &&
                    (item.trayOptionEnum == TrayOptionType.TrayOptionEnum.PAYMENT ||
                            item.trayOptionEnum == TrayOptionType.TrayOptionEnum.MC_WALLET)
                ) {
                    if (item.trayOptionEnum == TrayOptionType.TrayOptionEnum.PAYMENT) {
                        setReducedTextSize()
                    } else {
                        setReducedTextSizeMcWallet()
                    }
                } else {
                    setNormalTextSize()
                }
            }

            // Button taps and focus gain both forward this bind's item. A listener set here
            // replaces the one from the previous bind, so only the current item is sent.
            addItemsButton.setOnClickListener {
                onTrayOptionClicked?.onTrayOptionClicked(item)
            }

            addItemsButton.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    onTrayOptionClicked?.onTrayOptionClicked(item)
                }
            }
        }

        /**
         * Each background is copied through constantState.newDrawable().mutate() so the grey
         * filter does not reach other views sharing that drawable state. If a drawable has no
         * constant state, the copy is null and the view's background is cleared.
         */
        private fun applyGrayEffect(item: TrayOption) {
            addItemsButton.setTextColor(GRAY_COLOR)

            dynamicTextView?.setTextColor(GRAY_COLOR)

            item.drawableBackground?.let { originalDrawable: Drawable ->
                val grayscaledDrawable: Drawable? = originalDrawable.constantState?.newDrawable()?.mutate()
                grayscaledDrawable?.setColorFilter(grayColorFilter)
                itemView.background = grayscaledDrawable
            }

            // The button background was restored from the saved default earlier in this bind, so
            // grey copies are made from that default rather than from an earlier copy.
            addItemsButton.background?.let { originalDrawable: Drawable ->
                val grayscaledDrawable: Drawable? = originalDrawable.constantState?.newDrawable()?.mutate()
                grayscaledDrawable?.setColorFilter(grayColorFilter)
                addItemsButton.background = grayscaledDrawable
            }
        }

        /**
         * Restores the enabled look: the item's colour, or green_text_color when textColor is -1,
         * plus the item background. Any filter on the button background is cleared.
         */
        private fun resetNormalAppearance(item: TrayOption) {
            if (item.textColor != -1) {
                addItemsButton.setTextColor(item.textColor)
            } else {
                addItemsButton.setTextColor(ContextCompat.getColor(itemView.context, R.color.green_text_color))
            }

            itemView.background = item.drawableBackground

            addItemsButton.background?.clearColorFilter()

            dynamicTextView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        }

        /**
         * Does nothing unless itemView is a ViewGroup. The label shows the translated balance
         * title, the user's wallet balance or "0" with no user or balance, and the shekel symbol.
         * Layout params match the parent type so the label sits at the bottom centre where the
         * container supports it. Margins and padding are raw pixels.
         */
        private fun addDynamicTextToMcWallet() {
            if (itemView is ViewGroup) {
                val context = itemView.context
                dynamicTextView = InManageTextView(context).apply {
                    text = "${app().appManager.translations.getTranslation("mobile_mc_wallet_balance_title")} " +
                            "${McApplication.app.userManager.user?.mcWalletBalance ?: "0"} " +
                            app().resources.getString(R.string.nis_symbol)

                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                    setPadding(6, 4, 6, 4)

                    setBackgroundDrawable(
                        app().resources.getDrawable(il.co.calrivia.R.drawable.mc_wallet_balance_background)
                    )

                    setTypefaceByLanguage(TypeFaceType.COND_BOLD)
                    setShadowLayer(2f, 1f, 1f, ContextCompat.getColor(context, android.R.color.black))
                }

                val params = if (itemView is RelativeLayout) {
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                        setMargins(8, 0, 0, 16)
                    }
                } else if (itemView is LinearLayout) {
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        setMargins(8, 0, 0, 16)
                    }
                } else {
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(8, 0, 0, 16)
                    }
                }

                dynamicTextView?.layoutParams = params
                (itemView as ViewGroup).addView(dynamicTextView)

                // Draws the label above the row's other children.
                dynamicTextView?.bringToFront()
            }
        }

        /**
         * Detaches the label from the row, then clears the reference so a later
         * addDynamicTextToMcWallet starts fresh.
         */
        private fun removeDynamicTextView() {
            dynamicTextView?.let { tv ->
                if (itemView is ViewGroup) {
                    (itemView as ViewGroup).removeView(tv)
                }
            }
            dynamicTextView = null
        }

        /**
         * The reflective step looks up a field named mHelper declared on the button's exact
         * runtime class and calls setEnabled(false) on it. If the field is declared on a
         * superclass or the call fails, the exception is logged and the fixed size is still
         * applied. English gets 18sp; every other language gets 20sp.
         */
        private fun setReducedTextSize() {
            // Disable the view's autofit helper so the fixed size below is kept
            if (addItemsButton.isSizeToFit()) {
                try {
                    val helperField = addItemsButton.javaClass.getDeclaredField("mHelper")
                    helperField.isAccessible = true
                    val helper = helperField.get(addItemsButton)
                    if (helper != null) {
                        val setEnabledMethod = helper.javaClass.getMethod("setEnabled", Boolean::class.javaPrimitiveType)
                        setEnabledMethod.invoke(helper, false)
                    }
                } catch (e: Exception) {
                    Log.e("TrayAdapter", "Could not disable autofit: ${e.message}")
                }
            }

            val language = app().languageManager.applicationLanguage

            if(language == BaseLanguageManager.LanguageEnum.EN)
                addItemsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            else
                addItemsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }

        /**
         * Same autofit handling as setReducedTextSize, with smaller sizes for the wallet row: 14sp
         * in English, 16sp otherwise.
         */
        private fun setReducedTextSizeMcWallet() {
            // Disable the view's autofit helper so the fixed size below is kept
            if (addItemsButton.isSizeToFit()) {
                try {
                    val helperField = addItemsButton.javaClass.getDeclaredField("mHelper")
                    helperField.isAccessible = true
                    val helper = helperField.get(addItemsButton)
                    if (helper != null) {
                        val setEnabledMethod = helper.javaClass.getMethod("setEnabled", Boolean::class.javaPrimitiveType)
                        setEnabledMethod.invoke(helper, false)
                    }
                } catch (e: Exception) {
                    Log.d("TrayAdapter", "Could not disable autofit: ${e.message}")
                }
            }

            val language = app().languageManager.applicationLanguage


            if(language == BaseLanguageManager.LanguageEnum.EN)
                addItemsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            else
                addItemsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }

        /**
         * Same autofit handling, with full sizes: 20sp in English, 24sp otherwise. One-line rows
         * also use these sizes as the base before shrinking.
         */
        private fun setNormalTextSize() {
            // Disable the view's autofit helper so the fixed size below is kept
            if (addItemsButton.isSizeToFit()) {
                try {
                    val helperField = addItemsButton.javaClass.getDeclaredField("mHelper")
                    helperField.isAccessible = true
                    val helper = helperField.get(addItemsButton)
                    if (helper != null) {
                        val setEnabledMethod = helper.javaClass.getMethod("setEnabled", Boolean::class.javaPrimitiveType)
                        setEnabledMethod.invoke(helper, false)
                    }
                } catch (e: Exception) {
                    Log.d("TrayAdapter", "Could not disable autofit: ${e.message}")
                }
            }
            val language = app().languageManager.applicationLanguage

            if(language == BaseLanguageManager.LanguageEnum.EN)
                addItemsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            else
                addItemsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        }
    }

    /**
     * Implemented by the screen hosting the tray, which receives the tapped or focused option.
     */
    interface OnTrayOptionClicked {
        fun onTrayOptionClicked(trayOption: TrayOption)
    }
    /**
     * Scans the whole list twice on every call, and it is called during binds. It is true only
     * when at least one PAYMENT and one MC_WALLET option are both present.
     */
    private fun areBothPaymentAndMcWalletVisible(): Boolean {
        val hasPayment = mItems.any { it.trayOptionEnum == TrayOptionType.TrayOptionEnum.PAYMENT }
        val hasMcWallet = mItems.any { it.trayOptionEnum == TrayOptionType.TrayOptionEnum.MC_WALLET }
        return hasPayment && hasMcWallet
    }

    /**
     * Returns the wallet-adjusted total when shouldUseMccoins is true and that total exists;
     * otherwise returns the plain cart total. A missing cart returns null.
     */
    private fun calculateTotalCost(): String? {
        val cart = McApplication.app.orderManager.currentOrder.cart.value
        return if (cart != null) {
            if(McApplication.app.mcPaymentManager.shouldUseMccoins.value == true && cart.cartMcMoney?.totalWithMcmoney != null) {
                cart.cartMcMoney?.totalWithMcmoney
            } else {
                cart.totalAmount
            }
        } else {
            null
        }
    }
    /**
     * Formats with the device's default locale, then strips a trailing ",00" or ".00". In Hebrew
     * the shekel symbol goes before the number with a leading space; in other languages it follows
     * the number. Language is matched by comparing the titles of two different language enums.
     */
    private fun setTotalCost(totalAmount: String): String {
        val language = app().languageManager.applicationLanguage
        return try {
            val numericValue = totalAmount.toDouble()
            val formattedNumber = NumberFormat.getNumberInstance(Locale.getDefault())
            val resultString = formattedNumber.format(numericValue).let {
                it.replace(Regex("[,.]00$"), "")
            }
            val nisSymbol = app().resources.getString(R.string.nis_symbol)

            if (language.title == Language.LanguageEnum.HE.title) {
                " $nisSymbol$resultString"
            } else {
                "$resultString $nisSymbol"
            }
        } catch (e: NumberFormatException) {
            // Text that is not a number, including "", yields an empty label instead of throwing.
            Log.d("NumberFormatException", "Invalid number format: $totalAmount")
            ""
        }
    }

}
