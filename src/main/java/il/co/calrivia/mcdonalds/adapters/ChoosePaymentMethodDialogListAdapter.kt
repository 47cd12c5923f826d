/*
 * Binds payment methods into rows of a choose-payment list, showing a title, an optional subtitle,
 * a shekel balance and an image. Taps are handled through a raw touch listener instead of click
 * handling. Binding the wallet row also writes to McApplication's payment manager whether the
 * wallet is usable. That is decided by a zero balance, and CompaniesAdapter later reads the same
 * flag, so it only reflects the balance once the wallet row here has been bound. Touch-down
 * recolors the row's text and release restores it. On release, a small horizontal movement counts
 * as a tap and reports the row's position and the data list to onItemClickListener.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.managers.FontManager
import il.co.calrivia.mcdonalds.managers.PaymentMethod
import il.co.calrivia.mcdonalds.managers.PaymentMethodType
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class ChoosePaymentMethodDialogListAdapter(paymentMethods: List<PaymentMethod>)
    : BaseRecyclerAdapter<PaymentMethod>(paymentMethods, R.layout.choose_item_single_row) {

    /**
     * Receives the tapped row's position together with the adapter's data list; with no listener
     * set, taps only recolor the row.
     */
    var onItemClickListener: OnChooseItemClickListener? = null
    private val GRAY_COLOR = Color.GRAY
    /**
     * Zero saturation turns the image grayscale. The filter is built lazily on first use and then
     * shared by every grayed row.
     */
    private val grayColorFilter: ColorMatrixColorFilter by lazy {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        ColorMatrixColorFilter(matrix)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, view: View, viewType: Int
    ): RecyclerViewHolder<out PaymentMethod> {

        return RegularItemViewHolder(view)
    }

    private inner class RegularItemViewHolder(view: View) :
        RecyclerViewHolder<PaymentMethod>(view) {

        var title: InManageTextView = view.findViewById(R.id.title)
        var image: ImageView = view.findViewById(R.id.image)
        var subTitle: InManageTextView = view.findViewById(R.id.subTitle)
        var tvAmount: InManageTextView = view.findViewById(R.id.tvAmount)

        override fun updateRowData(item: PaymentMethod, position: Int, payloads: List<PaymentMethod>) {
            title.setMixedLanguageText(item.title.trim())
            subTitle.setMixedLanguageText(item.subTitle.trim())
            val subTitleNoNonBreakingText = item.subTitle.replace("\u00A0", "")
            if (subTitleNoNonBreakingText.trim { it <= ' ' }.isEmpty()) {
                subTitle.visibility = View.GONE
            } else {
                subTitle.visibility = View.VISIBLE
            }
            val text: CharSequence
            // The number is formatted with two decimals in the default locale, with the symbol on
            // the side matching reading direction: a balance of 12.5 gives "<symbol> 12.50" in LTR
            // and "12.50 <symbol>" in RTL.
            if (!app().languageManager.isRTL) {
                text = app().resources.getString(R.string.nis_symbol) + " " + String.format("%.2f", item.balance)
            } else {
                text = String.format("%.2f", item.balance) + " " + app().resources.getString(R.string.nis_symbol)
            }
            tvAmount.text = text

            ImageUtils.loadImage(item.imageUrl, image)
            // Installed on every bind, so a recycled row gets a new listener and a new position
            // tag.
            setOnTouchView(this.itemView, position)
            if (item.id == PaymentMethodType.MC_WALLET.id) {
                // An exact comparison, so only a balance of exactly 0.0 disables the wallet.
                // Android does not deliver onTouch calls to a disabled view, so the grayed row
                // ignores taps.
                if (item.balance == 0.0) {
                    // Wallet disabled
                    McApplication.app.mcPaymentManager.mcWalletAvailable = false
                    itemView.isEnabled = false
                    itemView.isClickable = false
                    applyGrayEffect()
                } else {
                    // Wallet available
                    McApplication.app.mcPaymentManager.mcWalletAvailable = true
                    itemView.isEnabled = true
                    itemView.isClickable = true                   
                }
            } else {
                // Non-wallet rows hide the amount and reset the colors and filter, so a recycled
                // row that was grayed as the wallet comes back to normal.
                tvAmount.visibility = View.GONE
                itemView.isEnabled = true
                itemView.isClickable = true
                image.colorFilter = null
                title.setTextColor(app().resources.getColor(R.color.pickup_channel_text))
                subTitle.setTextColor(app().resources.getColor(R.color.pickup_channel_text))
            }
            
        }

        private fun applyGrayEffect() {
            title.setTextColor(GRAY_COLOR)
            subTitle.setTextColor(GRAY_COLOR)
            tvAmount.setTextColor(GRAY_COLOR)
            image.colorFilter = grayColorFilter
            tvAmount.background?.setTint(Color.LTGRAY)
        }

    }

    private fun setOnTouchView(view: View, position: Int) {
        // The tag holds the bound position, which is read back on release instead of the captured
        // parameter.
        view.tag = position

        view.setOnTouchListener(object : View.OnTouchListener {
            // Touch-down coordinates, kept per row so that the release can be measured against
            // them.
            private var downX: Int = 0
            private var downY: Int = 0
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action
                val x = event.x.toInt()
                val y = event.y.toInt()

                val res = app().resources
                val isLtr = !app().languageManager.isRTL

                // Returning true consumes every event, so the view's own click handling never
                // runs, and selection only goes through onItemClickListener.
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        onViewChanged(
                            v,
                            res.getColor(R.color.yellow_color),
                            res.getColor(R.color.green_text_color),
                            if (isLtr) FontManager.FontTypeEnum.SpeedeeBold else FontManager.FontTypeEnum.NarkisBlockBold
                        )

                        downX = x
                        downY = y
                    }

                    MotionEvent.ACTION_MOVE -> {
                    }

                    // Cancel restores the colors too, so a gesture taken over by a parent such as
                    // a scrolling list does not leave the row highlighted.
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        onViewChanged(
                            v,
                            res.getColor(R.color.white),
                            res.getColor(R.color.pickup_channel_text),
                            if (isLtr) FontManager.FontTypeEnum.SpeedeeNeueLight else FontManager.FontTypeEnum.NarkisBlockRegular
                        )

                        // Only the horizontal distance is checked, in pixels: with down at x=100,
                        // an up at x=140 is a tap and an up at x=160 is not. A cancel never counts
                        // as a tap.
                        val isClicked = Math.abs(downX - x) < 50 && action == MotionEvent.ACTION_UP

                        if (isClicked) {
                            val clickedPos = v.tag as Int
                            // Nothing is reported while the adapter's data is null.
                            data?.let { items -> onItemClickListener?.onChooseItemClick(items, clickedPos, v) }
                        }
                    }
                }
                return true
            }

            // Looks up the title and subtitle inside the touched row and applies the given text
            // color to both.
            private fun onViewChanged(v: View, backgroundColor: Int, textColor: Int, fontType: FontManager.FontTypeEnum) {
                val tv = v.findViewById<InManageTextView>(R.id.title)
                val sub = v.findViewById<InManageTextView>(R.id.subTitle)
                sub.setTextColor(textColor)
                tv.setTextColor(textColor)
            }
        })
    }

    interface OnChooseItemClickListener {

        fun onChooseItemClick(chooseItems: List<PaymentMethod>, pos: Int, view: View?)
    }
}
