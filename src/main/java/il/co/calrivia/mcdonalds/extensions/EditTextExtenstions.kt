/*
 * Fits an EditText's current text to its width. It steps the pixel text size down by one until the
 * measured text fits or the size reaches 12, or it steps up by one toward the starting size while
 * the text still fits.
 */
package il.co.calrivia.mcdonalds.extensions

import android.util.TypedValue
import android.widget.EditText

fun EditText.autoSizeText(initialTextSize: Float) {
    val string = this.text.toString()
    val measureWidth = width
    // A view that has not been measured yet has zero width, so nothing is resized until it has.
    if (measureWidth <= 0) return
    var txtLayoutWidth = paint.measureText(string, 0, string.length).toInt()

    if (txtLayoutWidth > measureWidth) { // decrease size
        var textSize: Float = initialTextSize
        while (txtLayoutWidth > measureWidth) {
            if (textSize <= 12.0f) break
            textSize -= 1f
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            txtLayoutWidth = paint.measureText(string, 0, string.length).toInt()
        }
    } else {  // increase size
        var textSize: Float = this.textSize
        while (txtLayoutWidth <= measureWidth
            && textSize < initialTextSize) {
            textSize += 1f
            textSize = if (textSize < initialTextSize) textSize else initialTextSize
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            txtLayoutWidth = paint.measureText(string, 0, string.length).toInt()
        }
    }
}
