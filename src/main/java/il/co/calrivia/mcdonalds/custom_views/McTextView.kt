package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.managers.FontManager

/**
 * Text view in the app font: the fontType attribute picks the face, which FontManager maps to the
 * application language.
 */
class McTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // In edit mode (layout preview) no attributes or fonts are loaded, so the preview shows
        // the default typeface.
        if (!isInEditMode) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.McTextView)
            // Defaults to true, the same as TextView's own default.
            includeFontPadding = typedArray.getBoolean(R.styleable.McTextView_includeFontPadding, true)
            val fontType = FontManager.FontTypeEnum.loadFontType(typedArray, R.styleable.McTextView_fontType)
            // A null font type throws here.
            typeface = FontManager.getInstance().getTypeFaceByLanguage(context, fontType!!)
        }
    }
}
