/*
 * Wraps ImageSpan's drawing in a vertical canvas shift, so only where the icon is drawn changes
 * while its size and alignment stay ImageSpan's.
 */
package il.co.calrivia.mcdonalds.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An icon in text, drawn offsetY pixels lower than ImageSpan would place it.
 */
class CustomIconSpan(drawable: Drawable, verticalAlignment: Int, private val offsetY: Float) :
    ImageSpan(drawable, verticalAlignment) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        // Saving first and restoring after keeps the shift from moving anything drawn later on the
        // same canvas.
        canvas.save()
        canvas.translate(0f, offsetY)
        super.draw(canvas, text, start, end, x, top, y, bottom, paint)
        canvas.restore()
    }
}
