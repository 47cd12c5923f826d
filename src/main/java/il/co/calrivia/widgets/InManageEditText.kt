/*
 * An EditText that autofits its text size through an AutofitHelper, picks its font from the app
 * language and a typeface attribute, hides the keyboard when editing ends, and reports EMPTY or
 * VALID for form validation. The XML constructor builds the helper, applies the FontTypeface
 * setting, then reads the same attribute as a TypeFaceType ordinal and resolves it through
 * language tables and getFontResId to a font resource, which is assigned last. Text, size and line
 * changes reach the base class first and are then passed on to the helper.
 */
package il.co.calrivia.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.base.ValidationTypeEnum
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.interfaces.IValidateView
import il.co.calrivia.managers.BaseLanguageManager

class InManageEditText : AppCompatEditText, AutofitHelper.OnTextSizeChangeListener, IValidateView{

    /**
     * Stays null when the view is built with only a Context or in the layout editor, so every
     * forwarding call below uses ?. and then does nothing.
     */
    private var mHelper: AutofitHelper? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, androidx.appcompat.R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (!isInEditMode) {
            init(attrs,defStyleAttr)
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.InManageTextView)

            val typefaceNum = attributes.getInt(
                R.styleable.InManageTextView_typeface, FontTypeface.Typeface.NORMAL.id
            )
            FontTypeface.setTypeface(this, typefaceNum)

            attributes.recycle()
            // Runs after FontTypeface.setTypeface, so the language-based typeface assigned here is
            // the one left on the view; with null attrs it does nothing and the FontTypeface
            // result stays.
            init(attrs)
        }
    }

    override fun onEditorAction(actionCode: Int) {
        super.onEditorAction(actionCode)

        // hide the keyboard once editing is done
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            // Focus is cleared first, and the keyboard is hidden using the token of whatever view
            // the current activity then reports as focused; with no focused view the keyboard is
            // left as is.
            clearFocus() //removeFocus
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            BaseApplication.app.currentActivity?.currentFocus?.let {
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // hide the keyboard when back is released
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            clearFocus() //removeFocus
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            BaseApplication.app.currentActivity?.currentFocus?.let {
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // The helper registers this view as its listener, but onTextSizeChange below ignores the
        // callbacks.
        mHelper = AutofitHelper.create(this, attrs, defStyle)
            .addOnTextSizeChangeListener(this)
    }

    private fun init(attrs: AttributeSet?) {
        attrs?.let {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.InManageTextView)
            // The stored integer is used directly as an index into TypeFaceType.values(), so it
            // must lie between 0 and the number of constants minus one.
            val typefaceType =
                attributes.getInt(R.styleable.InManageTextView_typeface, TypeFaceType.REGULAR.ordinal)
            attributes.recycle()

            setTypefaceByLanguage(TypeFaceType.values()[typefaceType])
            // The cursor drawable is only set when attrs is non-null, so views built in code keep
            // the default cursor.
            textCursorDrawable =
            ResourcesCompat.getDrawable(this.resources,R.drawable.cursor_black,null)
        }
    }

    /**
     * Resolves in two steps: the language picks a path table, the TypeFaceType picks a path in it,
     * and getFontResId turns the path into a font resource. For example English with COND_MEDIUM
     * gives fonts/speedee_bold.ttf, then R.font.speedee_bold.
     */
    fun setTypefaceByLanguage(typefaceValue: TypeFaceType) {
        val fontName = when (BaseApplication.app.languageManager.applicationLanguage) {
            BaseLanguageManager.LanguageEnum.HE -> {
                getHebrewFont(typefaceValue)
            }
            BaseLanguageManager.LanguageEnum.EN -> {
                getEnglishFont(typefaceValue)
            }
            BaseLanguageManager.LanguageEnum.AR -> {
                getArabicFont(typefaceValue)
            }
            else -> {
                // Any language other than Hebrew, English or Arabic uses the Hebrew fonts.
                getHebrewFont(typefaceValue)
            }
        }
        // A font that fails to load is only logged; the view keeps its previous typeface.
        try {

            typeface = ResourcesCompat.getFont(
                BaseApplication.app,
                getFontResId(fontName)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getFontResId(fontPath: String): Int {
        // Matches the exact path strings of the companion constants; any other string falls back
        // to R.font.narkisblock_regular, the same font as FONT_HEBREW_REGULAR.
        return when (fontPath) {

            "fonts/narkis_block_condensed_medium.ttf" -> R.font.narkis_block_condensed_medium
            "fonts/narkisblock_regular.ttf" -> R.font.narkisblock_regular
            "fonts/speedeearabic_a_rg.ttf" -> R.font.speedeearabic_a_rg
            "fonts/speedeearabic_a_blk.ttf" -> R.font.speedeearabic_a_blk
            "fonts/speedee_light_italic.ttf" -> R.font.speedee_light_italic
            "fonts/narkisblock_bold.ttf" -> R.font.narkisblock_bold
            "fonts/speedee_bold_italic.ttf" -> R.font.speedee_bold_italic
            "fonts/speedee_light.ttf" -> R.font.speedee_light
            "fonts/narkis_block_condensed_thin.ttf" -> R.font.narkis_block_condensed_thin
            "fonts/speedee.ttf" -> R.font.speedee
            "fonts/roboto_regular.ttf" -> R.font.roboto_regular
            "fonts/narkis_block_condensed_bold.ttf" -> R.font.narkis_block_condensed_bold
            "fonts/speedeearabic_a_bold.ttf" -> R.font.speedeearabic_a_bold
            "fonts/speedeearabic_a_light.ttf" -> R.font.speedeearabic_a_light
            "fonts/speedee_italic.ttf" -> R.font.speedee_italic
            "fonts/speedee_bold.ttf" -> R.font.speedee_bold
            "fonts/narkis_block_medium.ttf" -> R.font.narkis_block_medium
            else -> R.font.narkisblock_regular
        }
    }

    private fun getHebrewFont(typefaceValue: TypeFaceType): String {
        return when (typefaceValue) {
            TypeFaceType.REGULAR -> FONT_HEBREW_REGULAR
            TypeFaceType.BOLD -> FONT_HEBREW_BOLD
            TypeFaceType.COND_THIN -> FONT_HEBREW_COND_THIN
            TypeFaceType.COND_BOLD -> FONT_HEBREW_COND_BOLD
            TypeFaceType.COND_MEDIUM -> FONT_HEBREW_COND_MEDIUM
            TypeFaceType.MEDIUM -> FONT_HEBREW_MEDIUM
            TypeFaceType.ROBOTO -> FONT_ROBOTO
        }
    }

    /**
     * English has no condensed or medium faces, so COND_BOLD, COND_MEDIUM and MEDIUM all map to
     * the bold file and COND_THIN to the light one.
     */
    private fun getEnglishFont(typefaceValue: TypeFaceType): String {
        return when (typefaceValue) {
            TypeFaceType.REGULAR -> FONT_ENGLISH_REGULAR
            TypeFaceType.BOLD -> FONT_ENGLISH_BOLD
            TypeFaceType.COND_THIN -> FONT_ENGLISH_COND_THIN
            TypeFaceType.COND_BOLD -> FONT_ENGLISH_BOLD
            TypeFaceType.COND_MEDIUM -> FONT_ENGLISH_BOLD
            TypeFaceType.MEDIUM -> FONT_ENGLISH_BOLD
            TypeFaceType.ROBOTO -> FONT_ROBOTO
        }
    }

    /**
     * Arabic maps COND_BOLD and COND_MEDIUM to bold, COND_THIN to light and MEDIUM to the blk
     * file.
     */
    private fun getArabicFont(typefaceValue: TypeFaceType): String {
        return when (typefaceValue) {
            TypeFaceType.REGULAR -> FONT_ARABIC_REGULAR
            TypeFaceType.BOLD -> FONT_ARABIC_BOLD
            TypeFaceType.COND_THIN -> FONT_ARABIC_COND_THIN
            TypeFaceType.COND_BOLD -> FONT_ARABIC_BOLD
            TypeFaceType.COND_MEDIUM -> FONT_ARABIC_BOLD
            TypeFaceType.MEDIUM -> FONT_ARABIC_MEDIUM
            TypeFaceType.ROBOTO -> FONT_ROBOTO
        }
    }

    companion object {

        //Hebrew
        private const val FONT_HEBREW_REGULAR = "fonts/narkisblock_regular.ttf"
        private const val FONT_HEBREW_BOLD = "fonts/narkisblock_bold.ttf"
        private const val FONT_HEBREW_COND_THIN = "fonts/narkis_block_condensed_thin.ttf"
        private const val FONT_HEBREW_COND_BOLD = "fonts/narkis_block_condensed_bold.ttf"
        private const val FONT_HEBREW_COND_MEDIUM = "fonts/narkis_block_condensed_medium.ttf"
        private const val FONT_HEBREW_MEDIUM = "fonts/narkis_block_medium.ttf"

        //English
        private const val FONT_ENGLISH_REGULAR = "fonts/speedee.ttf"
        private const val FONT_ENGLISH_BOLD = "fonts/speedee_bold.ttf"
        private const val FONT_ENGLISH_COND_THIN = "fonts/speedee_light.ttf"

        //Arabic
        private const val FONT_ARABIC_REGULAR = "fonts/speedeearabic_a_rg.ttf"
        private const val FONT_ARABIC_BOLD = "fonts/speedeearabic_a_bold.ttf"
        private const val FONT_ARABIC_COND_THIN = "fonts/speedeearabic_a_light.ttf"
        private const val FONT_ARABIC_MEDIUM = "fonts/speedeearabic_a_blk.ttf"

        private const val FONT_ROBOTO = "fonts/roboto_regular.ttf"
    }

    override fun onTextSizeChange(textSize: Float, oldTextSize: Float) {
    }

    /**
     * This and the following overrides let the base class apply the change before the helper sees
     * it; setLines and setMaxLines both become the helper's max lines.
     */
    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        mHelper?.setTextSize(unit, size)
    }

    override fun setLines(lines: Int) {
        super.setLines(lines)
        mHelper?.setMaxLines(lines)
    }

    /**
     * TextView's constructor can call setText before mHelper is assigned, which the ?. covers.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        mHelper?.updateText()
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        mHelper?.setMaxLines(maxLines)
    }

    fun isSizeToFit(): Boolean {
        return mHelper?.isEnabled ?: false
    }

    fun getPrecision(): Float? {
        return mHelper?.precision
    }

    /**
     * A null precision is ignored rather than cleared, and nothing is stored when there is no
     * helper.
     */
    fun setPrecision(precision: Float?) {
        precision?.let {
            mHelper?.precision = it
        }
    }

    /**
     * Trimming drops every character at or below a space, including tabs and newlines, so "  \t\n"
     * counts as EMPTY while " a " is VALID.
     */
    override fun checkValidation(): ValidationTypeEnum {
        return if (text.toString().trim { it <= ' ' }.isEmpty()) ValidationTypeEnum.EMPTY
            else ValidationTypeEnum.VALID
    }


}
