/*
 * Base for EditText form fields that take their keyboard, filters, IME action and font from XML
 * attributes and validate their own trimmed text. The constructors read the styled attributes
 * once, then let subclasses read extra ones through initAdditionalAttributes; subclasses also
 * decide, through showError, how errors are drawn. checkValidation classifies the text as EMPTY,
 * INVALID or VALID, using either a custom callback or a per-type validator. It then passes the
 * matching message to showError and clears the field on failure. currentInputType drives the
 * keyboard type, the default input filters and the choice of validator.
 */
package il.co.calrivia.custom_views

import android.content.Context
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import il.co.calrivia.R
import il.co.calrivia.base.ValidationTypeEnum
import il.co.calrivia.interfaces.IValidateView
import il.co.calrivia.validation.Validation
import il.co.calrivia.widgets.FontTypeface

abstract class BaseInputFormView : AppCompatEditText, IValidateView {

    interface OnCustomValidation {
        fun isFieldValid(inputText: String): Boolean
    }

    interface OnEditTextChangeListener {
        fun onTextChange(isEmptyText: Boolean)
    }

    companion object {
        private const val EDIT_TEXT_DEFAULT_VALUE = -1
        /**
         * Indexed by the value given to imeAction, so 0 means DONE and 2 means NEXT.
         */
        private val IME_ACTION =
            listOf(
                EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_NONE,
                EditorInfo.IME_ACTION_PREVIOUS,
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_UNSPECIFIED
            )
        // Android input types, indexed by InputType.id
        private val INPUT_TYPE =
            listOf(
                EditorInfo.TYPE_CLASS_TEXT,
                EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME,
                EditorInfo.TYPE_CLASS_PHONE,
                EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS,
                EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD,
                EditorInfo.TYPE_CLASS_NUMBER,
                EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE,
                EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD,
                EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME
            )
    }

    /**
     * Each id indexes INPUT_TYPE, so ids must stay within 0..8 and any new constant needs a
     * matching entry there.
     */
    enum class InputType(val id: Int) {
        TEXT(0),
        NAME(1),
        PHONE(2),
        WEB_EMAIL_ADDRESS(3),
        PASSWORD(4),
        NUMBER(5),
        MULTI_LINE(6),
        SIGN_UP_PASSWORD(7),
        FULL_NAME(8)
    }

    var onCustomValidation: OnCustomValidation? = null

    var invalidTextError: String? = null
    var emptyTextError: String? = null
    var imeAction: Int = 0
        set(value) {
            // Out-of-range values, such as the -1 attribute default, are ignored and leave
            // imeOptions as they were.
            if ((value >= 0) && (value <= IME_ACTION.lastIndex)) {
                field = IME_ACTION[value]
                imeOptions = field
            }
        }
    protected var isCustomValidation = false
    var digits: String? = null
        set(value) {
            // A null value clears the stored string but keeps whatever key listener was already
            // set.
            value?.let {
                keyListener = DigitsKeyListener.getInstance(it)
            }
            field = value
        }
    var phoneRegex: String? = null

    /**
     * Returned by getTrimmedText when the editable text is null.
     */
    private var defaultText = ""
    private var typefaceStyle = FontTypeface.Typeface.NORMAL.id

    /**
     * Holds the requested type, so a PHONE field stays PHONE here even though its keyboard is
     * numeric; validation and the default filters read this value.
     */
    private var currentInputType = InputType.TEXT

    constructor(context: Context) : super(context) {
        init(context, null, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        init(context, attrs, null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int?) {
        if (!isInEditMode) initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {

        // Without XML attributes the field keeps TEXT, no IME action and no custom validation, and
        // neither the typeface nor initAdditionalAttributes is applied.
        if (attrs == null) {
            return
        }

        val typedArray =
            context?.obtainStyledAttributes(attrs, R.styleable.BaseInputFormView)

        // An inputType id that matches no enum constant is skipped, which leaves the type as TEXT.
        typedArray?.let { ta ->
            InputType.values().find { it.id == ta.getInt(
                R.styleable.BaseInputFormView_inputType,
                InputType.TEXT.id
            ) }?.let { setInputType(it) }

            imeAction =
                ta.getInt(R.styleable.BaseInputFormView_imeActionOptions, EDIT_TEXT_DEFAULT_VALUE)

            isCustomValidation =
                ta.getBoolean(R.styleable.BaseInputFormView_is_custom_validation, false)

            setTypeface(ta.getInt(R.styleable.BaseInputFormView_typeface, FontTypeface.Typeface.NORMAL.id))

            // Subclasses get the raw attribute set and must obtain their own styled attributes
            // from it.
            initAdditionalAttributes(attrs)

            ta.recycle()
        }
    }

    /**
     * Trims leading and trailing characters up to and including the space character, so control
     * characters are removed as well as spaces.
     */
    fun getTrimmedText() = text?.toString()?.trim { it <= ' ' } ?: defaultText

    /**
     * Reports the last id passed to setTypeface, or NORMAL before any call.
     */
    override fun getTypefaceStyle() = typefaceStyle

    fun setText(value: String) {
        super.setText(value as CharSequence)
    }

    fun setTypeface(value: Int) {
        FontTypeface.setTypeface(this, value)
        typefaceStyle = value
    }

    override fun setFilters(filters: Array<InputFilter?>?) {
        // Any exception raised while building or applying the filters is swallowed, so callers
        // never see it.
        try {
            // A null array is replaced by one filter chosen by type: Validation's alpha filter for
            // NAME, its numeric filter for PHONE and NUMBER, and otherwise whatever
            // getFiltersByType returns.
            val filtersToSet = filters ?: arrayOf(when (currentInputType) {
                InputType.NAME -> Validation.AlphaInputFilter()
                InputType.PHONE, InputType.NUMBER -> Validation.NumericInputFilter()
                else -> getFiltersByType(currentInputType)
            })
            super.setFilters(filtersToSet)
        } catch (e: Exception) { }
    }

    fun getCurrentInputType(): InputType = currentInputType

    fun setInputType(value: InputType) {
        // For example, PHONE maps to NUMBER, whose id is 5, so the keyboard gets TYPE_CLASS_NUMBER
        // plus the no-suggestions flag.
        val newType: InputType = when (value) {
            InputType.PHONE -> InputType.NUMBER
            else -> value
        }
        // The keyboard takes the Android input type of the enum id, together with the
        // no-suggestions flag; a phone field gets the number keyboard but keeps its phone type.
        inputType = INPUT_TYPE[newType.id] or EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        currentInputType = value
    }

    /**
     * get filters by type
     * @param inputType - input type of edit text
     */
    protected fun getFiltersByType(inputType: InputType): InputFilter? = null

    /**
     * init additional attoributes
     * @param attrs - attributes set
     */
    abstract fun initAdditionalAttributes(attrs: AttributeSet?)

    /**
     * show error at view
     * @param text - error message or null to hide message view
     * @param isValid - true when the field is valid, false otherwise
     */
    abstract fun showError(text: String?, isValid: Boolean)

    /**
     * set error according to the field's validation
     */
    override fun checkValidation(): ValidationTypeEnum {
        var vte = checkValidationWithoutError()
        showInvalidErrorView(vte)
        return vte
    }

    /**
     * show error at view
     * @param validationType - validation type (is validation pass or not and which error)
     */
    private fun showInvalidErrorView(validationType: ValidationTypeEnum): Boolean {
        var isValid = true
        // Empty and invalid text pass their configured message with isValid false; valid text
        // passes null so the subclass can hide its error.
        showError(
            when (validationType) {
                ValidationTypeEnum.EMPTY -> {
                    isValid = false
                    emptyTextError
                }
                ValidationTypeEnum.INVALID -> {
                    isValid = false
                    invalidTextError
                }
                ValidationTypeEnum.VALID -> {
                    null
                }
            },
            isValid
        )

        // Any failed check, empty or invalid, wipes the field, so the next entry starts from
        // blank.
        if (!isValid) {
            setText("")
        }

        return isValid
    }

    /**
     * set validation error when filed content is invalid without change
     */
    private fun checkValidationWithoutError(): ValidationTypeEnum {
        // Emptiness is checked before any validator, so whitespace-only text such as "  " trims to
        // "" and counts as EMPTY.
        return if (getTrimmedText().isEmpty()) {
            ValidationTypeEnum.EMPTY
        } else {
            val isValid = when {
                // With custom validation on, the type validators are skipped entirely, and a
                // missing callback counts as valid.
                isCustomValidation -> onCustomValidation?.isFieldValid(getTrimmedText()) ?: true
                else -> when (currentInputType) {
                    InputType.TEXT -> Validation.isFieldValid(getTrimmedText())
                    InputType.FULL_NAME -> Validation.isFullNameValid(getTrimmedText())
                    InputType.NAME -> Validation.isNameValid(getTrimmedText())
                    InputType.PHONE -> Validation.isPhoneNumberValid(getTrimmedText(), phoneRegex)
                    InputType.WEB_EMAIL_ADDRESS -> Validation.isEmailValid(getTrimmedText())
                    InputType.PASSWORD -> Validation.isPasswordValid(getTrimmedText())
                    InputType.SIGN_UP_PASSWORD -> Validation.isSignUpPasswordValid(getTrimmedText())
                    else -> true
                }
            }
            if (isValid) {
                ValidationTypeEnum.VALID
            } else {
                ValidationTypeEnum.INVALID
            }
        }
    }

    /**
     * Set filter for digits and max length by validation of phone
     *
     * @param isEmptyText is text empty for graving use
     */
    private fun setInputFilterForPhone(isEmptyText: Boolean) {
        // phone number prefixes
        if (currentInputType == InputType.PHONE) {
            // The limit is 9 when the text has at least two characters and starts with 2, 3, 4, 8
            // or 9, and 10 otherwise; for example, "21" gives 9, while "05" or a single "2" gives
            // 10.
            val maxLength = if (getTrimmedText().length >= 2 && getTrimmedText().matches("^[23489].*".toRegex())) 9 else 10
            // Passing a non-null array bypasses the type-based fallback in setFilters.
            setFilters(arrayOf(Validation.NumericInputFilter(), InputFilter.LengthFilter(maxLength)))
            gravity = Gravity.START
        }
    }
}
