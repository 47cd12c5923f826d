/*
 * Builds spanned CharSequences for text views: GradientSpan paints a repeating horizontal colour
 * gradient, CustomIconSpan places the coin icon, and StyleSpan and UnderlineSpan mark braced
 * parts. The whole-text gradient methods share gradientText. The braced-part methods share
 * styleBracketParts, which copies the text piece by piece, drops the marks and hands each inner
 * range to a styling callback. Each method returns a new CharSequence and leaves the given string
 * or view unchanged, so the caller sets the result on the view.
 */
package il.co.calrivia.mcdonalds.utils

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.text.style.UpdateAppearance
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.utils.NumberUtils

/**
 * Styled texts of the coins screens: gradient-coloured parts, parts marked in braces and the coin
 * icon. A server text marks the icon's place with "{mccoin}".
 */
class TextUtils {

    /**
     * The whole text in the purple to orange gradient.
     */
    fun getColorfulText(purpleText: String, isUnderline: Boolean): Spannable =
        gradientText(purpleText, COLORFUL_GRADIENT, isUnderline)

    fun getRedGradientText(text: String, isUnderline: Boolean): Spannable =
        gradientText(text, RED_GRADIENT, isUnderline)

    /**
     * Each "{mccoin}" becomes the coin icon, sized to the text.
     */
    fun replaceWithMcCoinIcon(text: String?): CharSequence {
        // A null text gives an empty result rather than an error.
        val source = text ?: return ""
        val builder = SpannableStringBuilder(source)
        var index = builder.indexOf(MC_COIN_PLACEHOLDER)
        while (index >= 0) {
            val icon: Drawable? = AppCompatResources.getDrawable(BaseApplication.app, R.drawable.mccoin_icon)
            // The placeholder shrinks to one space, which the icon span covers; if the drawable
            // cannot be loaded, the space stays as plain text. For example, "a{mccoin}b" becomes
            // "a b" with the icon on index 1.
            builder.replace(index, index + MC_COIN_PLACEHOLDER.length, " ")
            icon?.let {
                // The bounds are a fixed 48 by 48 pixels whatever the text size is.
                it.setBounds(0, 0, MC_COIN_ICON_SIZE, MC_COIN_ICON_SIZE)
                builder.setSpan(CustomIconSpan(it, ImageSpan.ALIGN_BASELINE, 0f), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Searching again from index + 1 skips the space just inserted.
            index = builder.indexOf(MC_COIN_PLACEHOLDER, index + 1)
        }
        return builder
    }

    /**
     * Every part in braces is bold and underlined, and the braces are dropped, e.g. "see {list}".
     */
    fun formatTextWithBracesBoldUnderline(text: String): CharSequence =
        styleBracketParts(text, Pair("{", "}")) { builder, start, end ->
            builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

    /**
     * Every occurrence of part in the view's text gets the gradient.
     */
    fun addGradientByText(textView: TextView, part: String, colors: IntArray): CharSequence {
        // Copying the view's text keeps any spans it already has.
        val builder = SpannableStringBuilder(textView.text)
        // An empty part would match at every index without ever advancing, so it returns at once.
        if (part.isEmpty()) {
            return builder
        }
        var index = builder.indexOf(part)
        while (index >= 0) {
            builder.setSpan(GradientSpan(colors), index, index + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Matches do not overlap: "aa" in "aaa" is coloured only at index 0.
            index = builder.indexOf(part, index + part.length)
        }
        return builder
    }

    /**
     * Colours a text part by part with a horizontal gradient across its measured width.
     */
    private class GradientSpan(private val colors: IntArray) : CharacterStyle(), UpdateAppearance {
        override fun updateDrawState(textPaint: TextPaint) {
            // The gradient spans six widths of "M" from x 0 and then mirrors, so the colours
            // repeat along a long text instead of stretching across it.
            val width = textPaint.measureText("M") * WIDTH_IN_LETTERS
            textPaint.shader = if (colors.size > 1)
                LinearGradient(0f, 0f, width, 0f, colors, null, Shader.TileMode.MIRROR)
            else null
            // A single colour is painted plainly with no shader; an empty array leaves the paint
            // unchanged.
            if (colors.size == 1) {
                textPaint.color = colors[0]
            }
        }

        companion object {
            private const val WIDTH_IN_LETTERS = 6
        }
    }

    /**
     * Both spans cover the whole string, from 0 to its length.
     */
    private fun gradientText(text: String, colors: IntArray, isUnderline: Boolean): Spannable =
        SpannableString(text).apply {
            setSpan(GradientSpan(colors), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (isUnderline) {
                setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

    companion object {
        private const val MC_COIN_PLACEHOLDER = "{mccoin}"
        private const val MC_COIN_ICON_SIZE = 48
        private val COLORFUL_GRADIENT = intArrayOf(-0x6eff9d, -0x49ffcb, -0x28fff4, -0x178df6)
        private val RED_GRADIENT = intArrayOf(-0x35ffe4, -0x24fff9, -0x49ffcb)

        /**
         * The view's text with every part between the two marks in the gradient, marks dropped.
         */
        @JvmStatic
        fun addGradientByBrackets(textView: TextView, brackets: Pair<String, String>, colors: IntArray): CharSequence =
            TextUtils().styleBracketParts(textView.text.toString(), brackets) { builder, start, end ->
                builder.setSpan(GradientSpan(colors), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        /**
         * A whole amount without decimals, any other with two, e.g. 4.0 gives "4" and 4.5 "4.50".
         */
        @JvmStatic
        fun formatDouble(value: Double): String =
            if (value % 1.0 == 0.0) NumberUtils.deleteZeroAfterDecimalPoint(value.toString(), false)
            else String.format(java.util.Locale.US, "%.2f", value)
    }

    /**
     * Walks the text from mark to mark. "see {list} now" appends "see ", then "list", which is
     * styled on 4..8, then " now". The closing mark is searched only after the opening one. An
     * opening mark with no closing mark is kept as text, and for nested marks the first closing
     * mark ends the part, so "{a{b}c}" styles "a{b" and leaves "c}".
     */
    private fun styleBracketParts(text: String, brackets: Pair<String, String>,
                                  style: (SpannableStringBuilder, Int, Int) -> Unit): CharSequence {
        val builder = SpannableStringBuilder()
        var rest = text
        while (true) {
            val start = rest.indexOf(brackets.first)
            val end = if (start >= 0) rest.indexOf(brackets.second, start + brackets.first.length) else -1
            if (start < 0 || end < 0) {
                builder.append(rest)
                return builder
            }
            builder.append(rest.substring(0, start))
            val partStart = builder.length
            builder.append(rest.substring(start + brackets.first.length, end))
            style(builder, partStart, builder.length)
            rest = rest.substring(end + brackets.second.length)
        }
    }
}
