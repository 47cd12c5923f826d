/*
 * Counter widget that inflates a layout holding plus and minus images and an amount text. Each
 * click on either image moves amount by one, clamps it between minAmount and maxAmount, and
 * updates both icons and the text. In the layout editor only the inflation runs, so no views are
 * looked up and no listeners are attached.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import il.co.calrivia.mcdonalds.R

class AmountLayoutView : LinearLayout {

    private var increaseImage: ImageView? = null
    private var decreseImage: ImageView? = null
    private var amountTitle: TextView? = null
    private var amountText: TextView? = null


    /**
     * Starts at 0 and is not shown until setMinAmount is called or an image is clicked.
     */
    var amount = 0
        private set

    private var maxAmount = 100

    private var minAmount = 1


    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        inflate(context, getLayoutFromAttribute(attrs), this)

        if (isInEditMode) {
            return
        }

        initViews()
        initListeners()
    }

    private fun getLayoutFromAttribute(attrs: AttributeSet?): Int {
        return R.layout.amount_layout_view
    }

    private fun initViews() {
        increaseImage = findViewById(R.id.increaseImage)
        decreseImage = findViewById(R.id.decreseImage)
        amountTitle = findViewById(R.id.amountTitle)
        amountText = findViewById(R.id.amountText)
    }

    private fun initListeners() {
        // Both icons are reset to enabled on every click, and the bound that was reached then
        // disables one of them; the max check runs first, so it wins if min ≥ max. For example, at
        // 100 with max 100 a plus click gives 101, which is clamped to 100 with the plus icon off.
        val listener = View.OnClickListener { v ->
            amount = if (v.id == R.id.increaseImage) amount + 1 else amount - 1

            var plusImage = R.drawable.plus_icon
            var minusImage = R.drawable.minus_on_icon
            if (amount >= maxAmount) {
                amount = maxAmount
                plusImage = R.drawable.plus_off_icon
            } else if (amount <= minAmount) {
                amount = minAmount
                minusImage = R.drawable.minus_off_icon
            }

            increaseImage!!.setImageResource(plusImage)
            decreseImage!!.setImageResource(minusImage)
            amountText!!.text = "" + amount
        }

        increaseImage!!.setOnClickListener(listener)
        decreseImage!!.setOnClickListener(listener)

    }

    /**
     * Only changes the bound; the current amount and the icons stay as they are until the next
     * click.
     */
    fun setMaxAmount(maxAmount: Int) {
        this.maxAmount = maxAmount
    }

    fun setMinAmount(minAmount: Int) {
        this.minAmount = minAmount
        // Setting the minimum also resets the current amount to it and shows it in the amount text.
        this.amount = minAmount
        amountText?.text = "" + amount
    }

    /**
     * Requires initViews to have run, which does not happen in edit mode; amountTitle is
     * dereferenced with !!.
     */
    fun setAmountTitle(title: String?) {
        amountTitle!!.text = title
    }

}
