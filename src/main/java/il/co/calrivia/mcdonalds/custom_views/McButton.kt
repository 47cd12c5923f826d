/*
 * A horizontal, centered button with a text view followed by an image. The two views are added in
 * init, and applyCustomAttributes then fills them from XML attributes. It reads the image, image
 * position, text, text color, text size, background color and corner radius, and the background is
 * drawn as a rounded rectangle. After inflation, callers can change the text through setText or
 * setButtonText.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.managers.FontManager
import il.co.calrivia.widgets.InManageTextView

class McButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView = ImageView(context)
    /**
     * Public so callers can style the label directly.
     */
    var textView: InManageTextView = InManageTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        // The text is always added before the image, and imagePosition only changes the image's
        // padding.
        addView(textView, layoutParams)
        addView(imageView, layoutParams)
        applyCustomAttributes(attrs)
    }

    private fun applyCustomAttributes(attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.McButton)
        val imageResource = attributes.getDrawable(R.styleable.McButton_imageSrc)
        val imagePosition = attributes.getInt(R.styleable.McButton_imagePosition, 0)
        val text = attributes.getString(R.styleable.McButton_buttonText)
        // When buttonText is not set, text is null, so an empty string is used instead.
        val spannableText = SpannableString(text ?: "")


        // Defaults are black text, a transparent background and a zero corner radius.
        val textColor = attributes.getColor(R.styleable.McButton_buttonTextColor, resources.getColor(android.R.color.black))
        val backgroundColor = attributes.getColor(R.styleable.McButton_buttonBackgroundColor, resources.getColor(android.R.color.transparent))

        val cornerRadius = attributes.getDimensionPixelSize(R.styleable.McButton_buttonCornerRadius, 0).toFloat()
        // The attribute is read in pixels and converted to sp, since setButtonText passes it to
        // textSize, which reads it as sp. A missing attribute keeps the text view's current size.
        val textSize = attributes.getDimension(R.styleable.McButton_buttonTextSize, textView.textSize) / resources.displayMetrics.scaledDensity

        setButtonImage(imageResource, imagePosition)
        setButtonText(spannableText, textSize, textColor)
        setButtonBackground(backgroundColor, cornerRadius)

        // Recycled only after every attribute has been read, since a recycled TypedArray must not
        // be read again.
        attributes.recycle()
    }

    private fun setButtonImage(drawable: Drawable?, position: Int) {
        imageView.setImageDrawable(drawable)
        setImagePosition(position)
    }

    /**
     * Position 0 puts 20 px on the image's left, which makes a gap between the text and the image.
     * Position 1 puts the 20 px on its right. Other values leave the padding unchanged.
     */
    fun setImagePosition(position: Int) {
        when (position) {
            0 -> imageView.setPadding(20, 0, 0, 0)
            1 -> imageView.setPadding(0, 0, 20, 0)

        }
    }

    fun setButtonText(text: Spannable, textSize: Float, textColor: Int, fontTypeEnum: FontManager.FontTypeEnum = FontManager.FontTypeEnum.NarkisBlockRegular) {
        textView.text = text
        // textSize is taken as sp here, matching the conversion done in applyCustomAttributes.
        textView.textSize = textSize
        textView.gravity = Gravity.CENTER
        textView.setTextColor(textColor)
    }

    /**
     * Changes only the text; size, color and gravity stay as they were.
     */
    fun setText(text: Spannable) {
        textView.text = text
    }



    private fun setButtonBackground(backgroundColor: Int, cornerRadius: Float) {
        val backgroundDrawable = BackgroundDrawable(backgroundColor, cornerRadius)
        background = backgroundDrawable
    }

    /**
     * Fills the whole drawable bounds with a rounded rectangle in one color; the corner radius is
     * in pixels.
     */
    private class BackgroundDrawable(private val backgroundColor: Int, private val cornerRadius: Float) : Drawable() {
        override fun draw(canvas: Canvas) {
            val paint = Paint()
            paint.color = backgroundColor
            paint.isAntiAlias = true
            val rect = RectF(bounds)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }

        override fun setAlpha(alpha: Int) {
            // Optional: implement if you need to set alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            // Optional: implement if you need to set a color filter
        }

        override fun getOpacity(): Int = PixelFormat.OPAQUE
    }
}
