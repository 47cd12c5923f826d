/*
 * A TextView that chooses its font from a typeface attribute and the app-wide language, can be
 * forced onto the speedee fonts, and passes sizing to an AutofitHelper. The XML constructors read
 * the attribute in init, which calls setTypefaceByLanguage. That method turns the TypeFaceType
 * into a font path for the current language, maps the path to a font resource through
 * getFontResId, and applies it. The two force flags are shared state: while either is set, it
 * overrides every later setTypefaceByLanguage call. Text size changes pass through the overridden
 * setTextSize before reaching the superclass and the helper.
 */
package il.co.calrivia.widgets

import android.content.Context
import android.content.res.TypedArray
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.custom_views.TypefaceSpan
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.managers.BaseLanguageManager

class InManageTextView : AppCompatTextView, AutofitHelper.OnTextSizeChangeListener {

    private var mHelper: AutofitHelper? = null
    /**
     * Multiplier for the narkis condensed bold font, so a size of 20 becomes 22 in the same unit.
     */
    private val NARKIS_BLOCK_CONDENSED_BOLD_SCALE_FACTOR: Float = 1.1f
    /**
     * -1 can never equal a real text size, so the first time the narkis condensed bold font is
     * applied its size is always scaled.
     */
    private var narkisScaledTextSize: Float = -1f

    /**
     * This constructor never calls init, so the view keeps TextView's default typeface until
     * setTypefaceByLanguage or a force setter is called.
     */
    constructor(context: Context) : super(context) {
        initAutoFit()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {


        // In the layout editor the colour override, init and autofit setup are skipped, so the
        // preview never reaches the app language lookup in setTypefaceByLanguage.
        if (!isInEditMode) {
            // Only stateful colour lists, such as those from a selector, are replaced with the
            // single black_text_view colour; a plain colour from XML is kept.
            if (this.textColors.isStateful) {
                this.setTextColor(resources.getColor(R.color.black_text_view))
            }
            init(attrs)
            initAutoFit(attrs)
        }
    }

    /**
     * Unlike the two-argument constructor, this one never calls initAutoFit, so mHelper stays null
     * and every helper-backed call below does nothing.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        if (!isInEditMode) {
            if (this.textColors.isStateful) {
                this.setTextColor(resources.getColor(R.color.black_text_view))
            }
            init(attrs)
        }
    }

    private fun initAutoFit(attrs: AttributeSet? = null) {
        mHelper = AutofitHelper.create(this, attrs).setEnabled(true)
    }

    /**
     * The helper's size-change callbacks are accepted and ignored.
     */
    override fun onTextSizeChange(textSize: Float, oldTextSize: Float) {
    }

    override fun setTextSize(unit: Int, size: Float) {
        val typeface = this.typeface
        // The match is made on the typeface's string form. When it contains the font name, the
        // size is enlarged before it is applied, for example 18 becomes 19.8.
        if (typeface != null && typeface.toString().contains("narkis_block_condensed_bold")) {
            super.setTextSize(unit, size * NARKIS_BLOCK_CONDENSED_BOLD_SCALE_FACTOR)
        } else {
            super.setTextSize(unit, size)
        }
        // The helper receives the size as requested, not the scaled value passed to the
        // superclass.
        mHelper?.setTextSize(unit, size)
    }

    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val array: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.InManageTextView)
            // The attribute holds a TypeFaceType ordinal and defaults to REGULAR. Any value must
            // be a valid index into values(), or the lookup below throws.
            val typeface: Int = array.getInt(
                R.styleable.InManageTextView_typeface,
                TypeFaceType.REGULAR.ordinal
            )
            // Recycling here is fine because the int has already been copied out.
            array.recycle()
            setTypefaceByLanguage(TypeFaceType.values()[typeface])
        }
    }

    private var forceSpeedee = false
    private var forceSpeedeeBold = false

    /**
     * The flag is stored before the font is applied because setTypefaceByLanguage reads it.
     * Clearing it falls back to REGULAR, but bold speedee still wins if forceSpeedeeBold is set.
     */
    fun setForceSpeedee(force: Boolean) {
        forceSpeedee = force
        if (force) {
            setTypeface(ResourcesCompat.getFont(context, R.font.speedee), android.graphics.Typeface.NORMAL)
        } else {
            setTypefaceByLanguage(TypeFaceType.REGULAR)
        }
    }

    /**
     * Clearing this flag reapplies the language font as BOLD, unless forceSpeedee is still set.
     */
    fun setForceSpeedeeBold(force: Boolean) {
        forceSpeedeeBold = force
        if (force) {
            setTypeface(ResourcesCompat.getFont(context, R.font.speedee_bold), android.graphics.Typeface.BOLD)
        } else {
            setTypefaceByLanguage(TypeFaceType.BOLD)
        }
    }

    /**
     * The text is rebuilt one char at a time. Only ASCII letters get a speedee span, so in mixed
     * Hebrew and English text only the A-Z and a-z chars change font, and everything else keeps
     * the view's typeface.
     */
    fun setMixedLanguageText(text: String) {
        val builder = SpannableStringBuilder()
        val typeface = ResourcesCompat.getFont(context, R.font.speedee)
        for (element in text) {
            val spanString = SpannableString(element.toString())
            if (element.isLetter() && isEnglish(element))
                spanString.setSpan(TypefaceSpan(typeface), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            builder.append(spanString)
        }
        setText(builder)
    }

    /**
     * Only ASCII letters match, so accented Latin letters such as 'é' count as not English.
     */
    private fun isEnglish(character: Char): Boolean {
        return (character in 'A'..'Z') || (character in 'a'..'z')
    }

    fun setTypefaceByLanguage(typefaceValue: TypeFaceType) {
        // Bold is checked first, so when both force flags are true the bold speedee font is used.
        if (forceSpeedeeBold) {
            setTypeface(ResourcesCompat.getFont(context, R.font.speedee_bold), android.graphics.Typeface.BOLD)
            return
        }
        if (forceSpeedee) {
            setTypeface(ResourcesCompat.getFont(context, R.font.speedee), android.graphics.Typeface.NORMAL)
            return
        }
        // Any language other than HE, EN and AR falls back to the Hebrew font table.
        val applicationLanguage = BaseApplication.app.languageManager.applicationLanguage
        val typeface: String = when (applicationLanguage) {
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
                getHebrewFont(typefaceValue)
            }
        }
        // Font loading failures are printed and swallowed, so the view keeps whatever typeface it
        // had before.
        try {


            // The path is turned into a font resource id; a path that has no entry resolves to
            // narkisblock_regular.
            setTypeface(ResourcesCompat.getFont(BaseApplication.app, getFontResId(typeface)))
            
            // Apply 10% larger size for narkis_block_condensed_bold
            if (typeface == "fonts/narkis_block_condensed_bold.ttf") {
                // textSize is already in pixels, so COMPLEX_UNIT_PX keeps the unit unchanged. This
                // goes through the overridden setTextSize, which may multiply by 1.1 again if the
                // typeface string matches. The size is not scaled again while it is still the one
                // set by the last scaling here.
                if (textSize != narkisScaledTextSize) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * NARKIS_BLOCK_CONDENSED_BOLD_SCALE_FACTOR)
                    narkisScaledTextSize = textSize
                }
            }
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    /**
     * Each of the three font tables is an exhaustive when, so adding a TypeFaceType constant needs
     * a new branch in all of them.
     */
    private fun getHebrewFont(typefaceValue: TypeFaceType) =
        when (typefaceValue) {
            TypeFaceType.REGULAR -> "fonts/narkisblock_regular.ttf"
            TypeFaceType.BOLD -> "fonts/narkisblock_bold.ttf"
            TypeFaceType.COND_THIN -> "fonts/narkis_block_condensed_thin.ttf"
            TypeFaceType.COND_BOLD -> "fonts/narkis_block_condensed_bold.ttf"
            TypeFaceType.COND_MEDIUM -> "fonts/narkis_block_condensed_medium.ttf"
            TypeFaceType.MEDIUM -> "fonts/narkis_block_medium.ttf"
            TypeFaceType.ROBOTO -> "fonts/roboto_regular.ttf"
        }

    /**
     * Keys must match the mapper strings exactly. A mismatch falls through silently to the regular
     * Hebrew font instead of failing.
     */
    private fun getFontResId(fontPath: String): Int {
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

    /**
     * In English, COND_BOLD, COND_MEDIUM and MEDIUM all collapse to speedee_bold, and COND_THIN
     * uses speedee_light.
     */
    private fun getEnglishFont(typefaceValue: TypeFaceType) = when (typefaceValue) {
        TypeFaceType.REGULAR -> {
            "fonts/speedee.ttf"
        }
        TypeFaceType.BOLD -> {
            "fonts/speedee_bold.ttf"
        }
        TypeFaceType.COND_THIN -> {
            "fonts/speedee_light.ttf"
        }
        TypeFaceType.COND_BOLD -> {
            "fonts/speedee_bold.ttf"
        }
        TypeFaceType.COND_MEDIUM -> {
            "fonts/speedee_bold.ttf"
        }
        TypeFaceType.MEDIUM -> {
            "fonts/speedee_bold.ttf"
        }
        TypeFaceType.ROBOTO -> {
            "fonts/roboto_regular.ttf"
        }
    }

    /**
     * In Arabic, MEDIUM gets the heavier blk face while both condensed weights above thin use the
     * bold face.
     */
    private fun getArabicFont(typefaceValue: TypeFaceType) = when (typefaceValue) {
        TypeFaceType.REGULAR -> {
            "fonts/speedeearabic_a_rg.ttf"
        }
        TypeFaceType.BOLD -> {
            "fonts/speedeearabic_a_bold.ttf"
        }
        TypeFaceType.COND_THIN -> {
            "fonts/speedeearabic_a_light.ttf"
        }
        TypeFaceType.COND_BOLD -> {
            "fonts/speedeearabic_a_bold.ttf"
        }
        TypeFaceType.COND_MEDIUM -> {
            "fonts/speedeearabic_a_bold.ttf"
        }
        TypeFaceType.MEDIUM -> {
            "fonts/speedeearabic_a_blk.ttf"
        }
        TypeFaceType.ROBOTO -> {
            "fonts/roboto_regular.ttf"
        }
    }


    /**
     * Returns false whenever no helper exists, as with views built by the three-argument
     * constructor.
     */
    fun isSizeToFit(): Boolean {
        return mHelper != null && mHelper!!.isEnabled
    }

    fun getPrecision(): Float? {
        return mHelper?.precision
    }

    /**
     * A null precision is ignored, and the helper keeps its current value.
     */
    fun setPrecision(precision: Float?) {
        if (precision != null) {
            mHelper?.setPrecision(precision)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    /**
     * The line count goes to the helper as well, so its fitting works within the same line limit
     * as the view.
     */
    override fun setLines(lines: Int) {
        super.setLines(lines)
        mHelper?.setMaxLines(lines)

    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        mHelper?.setMaxLines(maxLines)

    }

    override fun setOnClickListener(l: OnClickListener?) {
        // Every listener, null included, is wrapped in DelayClick before it reaches the
        // superclass. Because the wrapper is never null, setting a listener always makes the view
        // clickable.
        super.setOnClickListener(DelayClick(l))
    }
}
