/*
 * Paints a background split by a curve: draw fills the part below the curve in the bottom colour,
 * then the part above it in the top colour. drawCurvedRectangle traces both shapes from the
 * rectangles in ArcSettings. Coordinates come only from those settings, not from the drawable's
 * bounds.
 */
package il.co.calrivia.mcdonalds.custom_views.dynamic_drawables

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class ArcedBackgroundDrawable(private val settings: ArcSettings) : Drawable() {


    override fun draw(canvas: Canvas) {
        drawCurvedRectangle(canvas, false, bottomPaint)
        drawCurvedRectangle(canvas, true, topPaint)
    }

    /**
     * Lazy, so each paint reads its colour on the first draw.
     */
    private val bottomPaint by lazy {
        Paint().apply {
            color = settings.colorPallet.bottomColor
            style = Paint.Style.FILL
        }
    }

    private val topPaint by lazy {
        Paint().apply {
            color = settings.colorPallet.topColor
            style = Paint.Style.FILL
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity() = PixelFormat.OPAQUE


    /**
     * Traces from the top or bottom edge across to the right, then to the curve's top, then along
     * a quadratic curve to the curve's left end, and closes back to the start. For example, a
     * curve rect of 0,100,400,160 gives control point (200,160), and the curve dips to y 130 at
     * its middle.
     */
    private fun drawCurvedRectangle(canvas: Canvas, isTopPart: Boolean, paint: Paint): Path {
        val dimensions = settings.dimensions.dimensions
        val curveDimensions = settings.dimensions.curveDimensions
        val path = Path()
        val startY = if (isTopPart) dimensions.top else dimensions.bottom
        path.moveTo(dimensions.left, startY)
        path.lineTo(dimensions.right, startY)
        path.lineTo(dimensions.right, curveDimensions.top)
        path.quadTo((curveDimensions.right - curveDimensions.left) / 2, curveDimensions.bottom, curveDimensions.left, curveDimensions.top)
        path.close()
        canvas.drawPath(path, paint)
        return path
    }

    data class ArcSettings(val colorPallet: ArcColorPallet, val dimensions: ArcDimensions)
    data class ArcDimensions(val dimensions: RectF, val curveDimensions: RectF)
    data class ArcColorPallet(val topColor: Int, val bottomColor: Int)
}
