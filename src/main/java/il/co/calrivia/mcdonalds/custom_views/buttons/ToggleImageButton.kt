/*
 * Shows an image and a title over a coloured background, with a ToggleButton inflated from
 * view_toggle_image_button; tapping anywhere on this view flips that toggle's checked state. XML
 * attributes set the title size and the image once during construction, and setupView later
 * replaces the image and the background colour.
 */
package il.co.calrivia.mcdonalds.custom_views.buttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ToggleButton

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.widgets.InManageTextView

class ToggleImageButton : RelativeLayout {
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

    var tvTitle: InManageTextView? = null
    var rlBackground: RelativeLayout? = null
    var ivImage: ImageView? = null
    var toggleButton: ToggleButton? = null

    private fun initViews(attrs: AttributeSet?) {
        inflate(context, R.layout.view_toggle_image_button, this)

        rlBackground = findViewById(R.id.rlBackground)
        tvTitle = findViewById(R.id.tvTitle)
        ivImage = findViewById(R.id.ivImage)
        toggleButton = findViewById(R.id.toggleButton)

        setBackgroundColor(Color.TRANSPARENT)
        // A click on the whole view inverts the inner toggle, so checked false becomes true and
        // back; nothing happens if the layout has no toggleButton id.
        setOnClickListener { toggleButton?.let { it.isChecked = !it.isChecked } }

        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageButton)

            try {
                // Without the attribute the layout's own text size is kept.
                val textSize = a.getDimensionPixelSize(
                    R.styleable.ToggleImageButton_toggleTextSize,
                    0
                ).toFloat()
                // A missing toggleImgSrc gives resource id 0, which is still passed to
                // setImageResource below.
                val imgSrc = a.getResourceId(R.styleable.ToggleImageButton_toggleImgSrc, 0)

                if (a.hasValue(R.styleable.ToggleImageButton_toggleTextSize)) {
                    tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
                ivImage?.setImageResource(imgSrc)

            } catch (e: Exception) {
                // Errors while reading attributes are printed and swallowed, so they do not
                // propagate out of the constructor.
                e.printStackTrace()
            }
        }
    }

    fun setupView(
        @DrawableRes img: Int, @ColorInt backgroundColor: Int
    ) {
        ivImage?.setImageResource(img)
        // This colours rlBackground, not this view, whose own background initViews set to
        // transparent.
        rlBackground?.setBackgroundColor(backgroundColor)
    }
}
