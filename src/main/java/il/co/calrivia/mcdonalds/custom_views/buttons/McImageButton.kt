/*
 * Builds a card-style image button: every constructor inflates view_mcimage_button into this
 * RelativeLayout and keeps its card, inner layout, image and title views in public fields. Styling
 * comes from XML attributes read once during construction, or later from setupView, which replaces
 * the image, the inner background colour and the corner radius. The outer view stays transparent,
 * so the visible colour comes from the inner layout.
 */
package il.co.calrivia.mcdonalds.custom_views.buttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.widgets.InManageTextView

class McImageButton : RelativeLayout {
    constructor(context: Context) : super(context) {
        initViews(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(attrs)
    }

    /**
     * These stay null until initViews fills them, and stay null if the inflated layout lacks the
     * matching id; that is why every use goes through a safe call.
     */
    var tvTitle: InManageTextView? = null
    var cardView: CardView? = null
    var relativeLayout: RelativeLayout? = null
    var ivImage: ImageView? = null

    private fun initViews(attrs: AttributeSet?) {
        inflate(context, R.layout.view_mcimage_button, this)

        cardView = findViewById(R.id.cardView)
        relativeLayout = findViewById(R.id.relativeLayout)
        ivImage = findViewById(R.id.ivImage)
        tvTitle = findViewById(R.id.tvTitle)

        setBackgroundColor(android.graphics.Color.TRANSPARENT)

        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.McImageButton)

            try {
                // With no textSize attribute the title keeps the text size from its layout.
                val textSize = a.getDimensionPixelSize(
                    R.styleable.McImageButton_textSize,
                    0
                ).toFloat()
                val imgSrc = a.getResourceId(R.styleable.McImageButton_imgSrc, 0)
                val addRadius = a.getBoolean(R.styleable.McImageButton_addRadius, false)
                // With no backgroundTint the inner layout is painted white rather than keeping its
                // layout colour.
                val backgroundTint = a.getColor(R.styleable.McImageButton_backgroundTint, Color.WHITE)

                if (a.hasValue(R.styleable.McImageButton_textSize)) {
                    tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
                ivImage?.setImageResource(imgSrc)
                cardView?.radius = if (addRadius) 500F else 0F
                relativeLayout?.setBackgroundColor(backgroundTint)

            } catch (e: Exception) {
                // A failure while applying attributes is only logged, and the views keep whatever
                // was applied before it.
                e.printStackTrace()
            }
        }

        // Set again after the try block, so the outer view ends up transparent whatever happened
        // while reading attributes.
        setBackgroundColor(android.graphics.Color.TRANSPARENT)

    }

    fun setupView(
        @DrawableRes img: Int,
        @ColorInt backgroundColor: Int,
        addCornerRadius: Boolean? = false
    ) {
        ivImage?.setImageResource(img)
        relativeLayout?.setBackgroundColor(backgroundColor)
        // A null addCornerRadius leaves the current radius untouched, while false sets it to 0.
        addCornerRadius?.let {
            cardView?.radius = if (it) 500F else 0F
        }
    }
}
