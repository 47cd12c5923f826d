/*
 * Applies one of four bundled font resources to a TextView by numeric id. Each font is loaded once
 * and cached in a lazily created map keyed by that id, and later calls reuse the cached typeface.
 * Unknown ids, edit mode and load failures leave the view unchanged.
 */
package il.co.calrivia.widgets

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import il.co.calrivia.R

object FontTypeface {

    const val IS_INITIALISED = true
    private var typefaceHashMap: HashMap<Int, android.graphics.Typeface>? = null

    private fun getTypefaceHashMap(): HashMap<Int, android.graphics.Typeface>? {
        // IS_INITIALISED is a constant true, so the map is created on first use and this never
        // returns null.
        return if (IS_INITIALISED) {
            typefaceHashMap ?: HashMap<Int, android.graphics.Typeface>().also { typefaceHashMap = it }
        } else {
            null
        }
    }

    @JvmStatic
    fun setTypeface(textView: TextView, typeface: Int) {
        if (textView.isInEditMode) {
            return
        }
        // Ids come from the layout attribute. For example, 3 selects SEMIBOLD, while 7 matches no
        // entry and returns without changes.
        val type = Typeface.entries.firstOrNull { it.id == typeface } ?: return
        val hashMap = getTypefaceHashMap()
        hashMap?.get(type.id)?.let {
            setTextViewTypeface(textView, it)
            return
        }
        // Load failures are swallowed, so nothing is cached and the next call for that id tries to
        // load the font again.
        try {
            ResourcesCompat.getFont(textView.context, type.resource)?.let { customFont ->
                setTextViewTypeface(textView, customFont)
                getTypefaceHashMap()?.put(type.id, customFont)
            }
        } catch (e: Exception) {
        }
    }

    private fun setTextViewTypeface(textView: TextView, customFont: android.graphics.Typeface) {
        textView.typeface = customFont
    }

    /**
     * id is the value written in the layout attribute, and resource is the font file loaded for
     * it.
     */
    enum class Typeface(val id: Int, val resource: Int) {
        NORMAL(0, R.font.font_regular),
        BOLD(1, R.font.font_bold),
        LIGHT(2, R.font.font_light),
        SEMIBOLD(3, R.font.font_semiBold)
    }
}
