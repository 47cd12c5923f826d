/*
 * Draws a string centered inside a filled circle sized to fit it. calculateCircleSize measures the
 * text with the same paint used for drawing and writes the circle's diameter into the layout
 * params. setNumber then requests layout and a redraw so the new size and text appear, and
 * onSizeChanged repeats the sizing.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.managers.FontManager

import kotlin.math.max

class NumberCircleView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var circleColor: Int = ContextCompat.getColor(context, (R.color.mc_yellow))
    private var numberColor: Int = ContextCompat.getColor(context, (R.color.green_text))

    /**
     * Starts as "0", so the circle is sized for one digit before any setNumber call.
     */
    private var number: String = "0"
    private val padding = dpToPx(2f)

    private val paint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        typeface = FontManager.getInstance()
            .getTypeFaceByLanguage(context, FontManager.FontTypeEnum.NarkisBlockRegular)
        textSize = dpToPx(15f)
    }

    private var circleRadius: Float = 0f
    private var diameter: Float = 0f

    private fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    override fun onSizeChanged(width: Int, height: Int, oldwidth: Int, oldheight: Int) {
        super.onSizeChanged(width, height, oldwidth, oldheight)
        calculateCircleSize()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the circle
        paint.color = circleColor
        canvas.drawCircle(width / 2f, height / 2f, circleRadius, paint)

        // Draw the number
        paint.color = numberColor
        // Ascent is negative and descent is positive, so half their sum is the offset from the
        // baseline to the glyph middle. For example, ascent -14 and descent 4 give -5, which puts
        // the baseline 5 px below center.
        val textHeight = (paint.descent() + paint.ascent()) / 2f
        canvas.drawText(number, width / 2f, (height / 2f) - textHeight, paint)
    }

    fun setNumber(newNumber: String) {
        number = newNumber
        calculateCircleSize()
        requestLayout()
        invalidate()
    }

    private fun calculateCircleSize() {
        val textWidth = paint.measureText(number)
        val textHeight = paint.descent() - paint.ascent()
        // For example, text 20 px wide and 18 px high with 4 px of padding gives a radius of 14
        // and a diameter of 28.
        circleRadius = (max(textWidth, textHeight) / 2f) + padding
        diameter = circleRadius * 2
        // Assumes layoutParams is already set, meaning the view has a parent, before setNumber or
        // a size change runs.
        layoutParams.width = diameter.toInt()
        layoutParams.height = diameter.toInt()
    }
}
