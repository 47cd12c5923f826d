/*
 * Renders one trivia answer button that cannot be clicked or focused and draws its font from app
 * assets. updateView is called once the answer is decided: it disables the button, fades it to
 * half opacity, widens its stroke, and plays an extra animation for a right answer. After 500 ms
 * it fades back to full opacity. answerid is set by callers, and nothing in this file reads it.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.animation.AlphaAnimation
import com.google.android.material.button.MaterialButton
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.managers.FontManager
import il.co.calrivia.mcdonalds.utils.AnimationUtils
import il.co.calrivia.utils.ScreenUtils

class TriviaAnswerBtn @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.triviaBtnStyle
) : MaterialButton(ContextThemeWrapper(context, R.style.MaterialTheme), attrs, defStyleAttr) {
    var answerid: String? = null

    init {
        // The layout editor skips this block, which includes the asset font loading.
        if (!isInEditMode) {
            this.setFontType(FontManager.FontTypeEnum.NarkisBlockCondensedBold)
            this.isClickable = false
            this.isFocusable = false
            this.isFocusableInTouchMode = false
        }
    }

    override fun getMaxLines(): Int {
        // Text with no space is kept to one line; for example "Yes" gets 1, while "Not sure" uses
        // the default.
        return if (text != null && !text.contains(" ")) {
            1
        } else super.getMaxLines()
    }

    fun setFontType(fontPosition: Int) {
        // The int is used directly as an enum ordinal, and an index outside values() throws.
        setFontType(FontManager.FontTypeEnum.values()[fontPosition])
    }

    fun setFontType(fontPosition: FontManager.FontTypeEnum?) {
        if (fontPosition == null) return
        val fontName = "fonts/" + fontPosition.fontName
        super.setTypeface(Typeface.createFromAsset(context.assets, fontName))
    }

    fun updateView(isRightAnswer: Boolean) {
        this.isEnabled = false
        val animation1 = AlphaAnimation(1.0f, 0.5f)
        animation1.duration = 500
        animation1.fillAfter = true
        this.startAnimation(animation1)
        this.isActivated = isRightAnswer
        this.strokeWidth = (ScreenUtils.convertDpToPixel(context, 3f))
        // A later startAnimation replaces the running half-fade, so a right answer plays
        // trivia_btn_anim instead.
        if (isRightAnswer) {
            this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.trivia_btn_anim))
        }

        postDelayed({
            val animation2 = AlphaAnimation(0.5f, 1.0f)
            animation2.duration = 500
            animation2.fillAfter = true
            this.startAnimation(animation2)
        }, 500)
    }
}
