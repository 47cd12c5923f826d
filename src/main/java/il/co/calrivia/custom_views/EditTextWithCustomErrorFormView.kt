/*
 * Wraps an inflated form layout holding a subject label, an edit field and an error label, and
 * validates what the user typed. Construction reads the EditTextFormView attributes, inflates the
 * layout and then applies the stored settings to the field. The inputType value chooses the
 * keyboard type, the input filters and the validation rule. checkValidation first checks that the
 * field is not empty, then applies the rule for its type and shows or hides the error label and
 * the error border. Any edit or focus gain clears the error again.
 */
package il.co.calrivia.custom_views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.base.ValidationTypeEnum
import il.co.calrivia.interfaces.IValidateView
import il.co.calrivia.utils.ViewUtils
import il.co.calrivia.validation.Validation
import il.co.calrivia.widgets.FontTypeface
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class EditTextWithCustomErrorFormView : LinearLayout, IValidateView {

    companion object {
        //region Constants
        private const val TITLE_TYPE_HINT = 1
        /**
         * Integer index values that the inputType attribute uses; they select entries of
         * INPUT_TYPE and the branches of the validation switch.
         */
        private const val TITLE_TYPE_LABEL = 2
        private const val EDIT_TEXT_DEFAULT_VALUE = -1
        /**
         * Translation key for the empty-field message; R.string.required_field_error is the
         * fallback in init.
         */
        private const val KEY_REQUIRED_FIELD_ERROR = "required_field"
        //endregion

        //region Properties
        // indices of the view's inputType attribute
        private const val TYPE_TEXT_VARIATION_PERSON_NAME = 1
        private const val TYPE_CLASS_TEXT = 0
        private const val TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS = 3
        private const val TYPE_TEXT_VARIATION_PASSWORD = 4
        private const val TYPE_NUMBER_CLASS = 5
        private const val TYPE_CLASS_PHONE = 2
        private const val TYPE_MULTI_LINE = 6
        private const val TYPE_TEXT_VARIATION_SIGN_UP_PASSWORD = 7
        private const val TYPE_TEXT_VARIATION_SIGN_UP_PASSWORD_INPUT = 128
        private const val TYPE_TEXT_VARIATION_FULL_NAME = 8
        /**
         * Index 2 in IME_ACTION, which is EditorInfo.IME_ACTION_NEXT.
         */
        private const val IME_ACTION_NEXT = 2
        //endregion

        // Android input types, indexed by the inputType attribute
        private val INPUT_TYPE = listOf(
            InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
            InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS,
            InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_CLASS_NUMBER,
            InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            TYPE_TEXT_VARIATION_SIGN_UP_PASSWORD_INPUT,
            TYPE_TEXT_VARIATION_FULL_NAME
        )

        // IME options, indexed by the imeActionOptions attribute
        private val IME_ACTION = listOf(
            EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_GO,
            EditorInfo.IME_ACTION_NEXT,
            EditorInfo.IME_ACTION_NONE,
            EditorInfo.IME_ACTION_PREVIOUS,
            EditorInfo.IME_ACTION_SEARCH,
            EditorInfo.IME_ACTION_SEND,
            EditorInfo.IME_ACTION_UNSPECIFIED
        )
    }

    //region Members
    private var maxLength = EDIT_TEXT_DEFAULT_VALUE

    /**
     * When false, both background helpers do nothing, so validation never changes the field's
     * border.
     */
    private var isSetBackgroundError = false
    var inputType = TYPE_CLASS_TEXT
        set(value) {
            // While editText is null, as it is when initAttributes runs before inflation, the
            // setter stores the value and returns; initViews applies it after inflation.
            val editText = editText ?: run { field = value; return }
            // Phone (2) is sent to the number entry at index 5; any other value indexes INPUT_TYPE
            // directly, so it must be 0 to 8. For example, 2 gives TYPE_CLASS_NUMBER, and 3 gives
            // the web email variation; both are OR-ed with TYPE_CLASS_TEXT and no-suggestions.
            val myValue = if (value == TYPE_CLASS_PHONE) TYPE_NUMBER_CLASS else TYPE_CLASS_TEXT
            editText.inputType =
                INPUT_TYPE[if (myValue != TYPE_CLASS_TEXT) myValue else value] or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

            field = value
            // This reads the value just stored. Both password kinds reset the typeface to NORMAL
            // and align right; phone aligns right until the first edit changes it to START.
            when (inputType) {
                TYPE_TEXT_VARIATION_PASSWORD, TYPE_TEXT_VARIATION_SIGN_UP_PASSWORD -> {
                    FontTypeface.setTypeface(editText, FontTypeface.Typeface.NORMAL.id)
                    editText.gravity = Gravity.RIGHT
                }
                TYPE_CLASS_PHONE -> {
                    editText.gravity = Gravity.RIGHT
                }
            }
        }
    /**
     * Index into IME_ACTION, read from the imeActionOptions attribute.
     */
    private var imeAction = IME_ACTION_NEXT
    private var digits: String? = null

    private var isSubjectTextVisible = false
    private var tvSubject: InManageTextView? = null
    private var tvError: InManageTextView? = null
    var editText: InManageEditText? = null
        private set
    public var rlContainer: RelativeLayout? = null
        private set
    var emptyTextError: String? = null
    var invalidTextError: String? = null
    /**
     * Passed to Validation.isPhoneNumberValid for phone-type fields; it stays null unless a caller
     * sets it.
     */
    var phoneRegex: String? = null
    //endregion

    //region Constructors

    constructor(context: Context) : super(context) {
        // In the layout editor preview, nothing is read or inflated, so every child view reference
        // stays null.
        if (isInEditMode) {
            return
        }
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (isInEditMode) {
            return
        }
        init(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        if (isInEditMode) {
            return
        }
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {


        val arr = context.obtainStyledAttributes(
            attrs,
            R.styleable.EditTextFormView
        )
        // This runs before inflation, so the inputType setter only stores the value at this point.
        initAttributes(arr)

        // A layoutResource of 0, meaning the attribute is unset, falls back to
        // view_edit_text_form.
        val layoutResource =
            arr.getResourceId(R.styleable.EditTextFormView_layoutResource, 0)
                .let { if (it == 0) defaultLayoutResource else it }

        // The attributes are recycled only after every value has been read from them.
        arr.recycle()

        inflate(context, layoutResource, this)
        initViews()
        // This overwrites any earlier emptyTextError, so callers must set their own message after
        // construction.
        emptyTextError = BaseApplication.app.appManager.translations
            .getTranslation(KEY_REQUIRED_FIELD_ERROR, R.string.required_field_error)


    }

    /**
     * The defaults are text type, IME next, no length limit, no digit restriction, a visible
     * subject label and error backgrounds on.
     */
    private fun initAttributes(array: TypedArray) {
        inputType = array.getInt(R.styleable.EditTextFormView_inputType, TYPE_CLASS_TEXT)
        imeAction =
            array.getInt(R.styleable.EditTextFormView_imeActionOptions, IME_ACTION_NEXT)
        maxLength = array.getInt(R.styleable.EditTextFormView_maxLength, EDIT_TEXT_DEFAULT_VALUE)
        digits = array.getString(R.styleable.EditTextFormView_digits)
        isSubjectTextVisible =
            array.getBoolean(R.styleable.EditTextFormView_is_subject_text_visible, true)
        isSetBackgroundError =
            array.getBoolean(R.styleable.EditTextFormView_is_set_error_background, true)
    }

    private val defaultLayoutResource: Int
        get() {
            return R.layout.view_edit_text_form
        }
    //endregion

    // region private functions
    private fun initViews() {
        // The field and its error views must exist with these ids in whatever layout was inflated.
        rlContainer = findViewById(R.id.llContainer)
        tvSubject = findViewById(R.id.tvSubject)
        tvError = findViewById(R.id.tvError)
        editText = findViewById(R.id.editText)
        // This replaces the layout id, so each instance's field gets its own id instead of sharing
        // R.id.editText.
        editText?.id = ViewUtils.generateViewId()
        // Assigning the property to itself runs the setter again, now that editText exists, so the
        // stored type is applied.
        inputType = inputType

        setViewsVisibility()
        // The helpers run in this order: setMaxLength sets the length filter, and setInputFilter
        // later adds the type filter to it.
        setImeAction(imeAction)
        setMaxLength(maxLength)
        setDigits(digits)

        editText?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, isFocused: Boolean) {
                v?.let {
                    // Gaining focus while an error is shown clears the message and restores the
                    // plain border; losing focus changes nothing.
                    if (it.hasFocus() && tvError != null) {
                        val errorText = tvError?.getText().toString()
                            if (errorText.isNotEmpty()) {
                                tvError!!.text = ""
                                setBorderedEditTextBackground()
                            }
                    }
                }

            }

        }

        // The filter is added last, so the attribute-driven setup above is not undone by later
        // calls.
        editText?.addTextChangedListener(onTextChangedListener)
        setInputFilter()
    }

    private fun setImeAction(imeAction: Int) {
        editText?.imeOptions = IME_ACTION[imeAction]
    }

    private fun setMaxLength(maxLength: Int) {
        if (maxLength != EDIT_TEXT_DEFAULT_VALUE) {
            // This replaces the whole filter array; the default of -1 leaves the field's filters
            // untouched.
            editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }
    }

    private fun setDigits(digits: String?) {
        if (digits != null) {
            // The keyListener limits typed characters to those in the digits attribute string.
            editText?.keyListener = DigitsKeyListener.getInstance(digits)
        }
    }


    private fun setInputFilter() {
        try {
            // This appends to the existing filters, so the LengthFilter from setMaxLength is
            // kept. Types with no filter add nothing to the array.
            editText?.filters = editText?.filters?.plus(listOfNotNull<InputFilter>(
                when (inputType) {
                    // Person names get the alpha filter, and phone or number types get the numeric
                    // filter.
                    TYPE_TEXT_VARIATION_PERSON_NAME -> Validation.AlphaInputFilter()
                    TYPE_CLASS_PHONE, TYPE_NUMBER_CLASS -> Validation.NumericInputFilter()
                    else -> null
                }
            ))
        } catch (e: Exception) {
        }

    }


    private val onTextChangedListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Every edit clears the error text and the error border.
            tvError?.text = ""
            setBorderedEditTextBackground()
        }

        override fun afterTextChanged(s: Editable) {
            // This runs after every edit but has an effect only for phone-type fields.
            setInputFilterForPhone()
        }
    }


    private fun setViewsVisibility() {
        editText?.visibility = View.VISIBLE
    }


    /**
     * This replaces all filters, including the length and type filters set during init.
     */
    fun setFilters(filtersToSet: Array<InputFilter>?) {
        editText?.filters = filtersToSet
    }

    fun setSubjectTextColor(color: Int) {
        // With the subject label visible, the label is recolored; otherwise the colour goes to the
        // field's hint.
        if (isSubjectTextVisible) {
            tvSubject?.setTextColor(color)
            return
        }
        editText?.setHintTextColor(color)
    }

    fun setSubjectText(text: String?) {
        // Without a visible subject label, the text becomes the field's hint.
        if (isSubjectTextVisible && tvSubject != null) {
            tvSubject?.text = text
            tvSubject?.visibility = View.VISIBLE
        } else if (editText != null) {
            editText?.hint = text
        }
    }

    private fun showInvalidErrorView(): Boolean {
        // Trimming drops leading and trailing characters up to the space code, which includes
        // control characters. A null field counts as empty.
        val text = editText?.text?.toString()?.trim { it <= ' ' } ?: ""
        var isValid = Validation.isFieldValid(text) && isExtraFieldsNotEmpty()
        if (tvError != null) {
            // Text that is non-empty but fails gets invalidTextError; empty text gets
            // emptyTextError.
            val errorText = if (!isValid && text.isNotEmpty()) invalidTextError else
                emptyTextError
            tvError?.setText(errorText)
        }
        if (!isValid) {
            // Invalid input is erased, so a following showError sees empty text and shows the
            // empty-field message.
            editText?.setText("")
        }

        setBorderedEditTextBackground(isValid)
        return isValid
    }

    private fun setBorderedEditTextBackground(isValid: Boolean) {
        if (isValid) {
            setBorderedEditTextBackground()
        } else {
            setBorderedErrorEditTextBackground()
        }
    }

    private fun setBorderedEditTextBackground() {
        if(isSetBackgroundError) {
            // Both helpers load the drawable fresh on every call.
            val backgroundIcon = resources.getDrawable(R.drawable.grey_stroke_view)
            setEditTextBackground(backgroundIcon)
        }
    }

    private fun setBorderedErrorEditTextBackground() {
        if(isSetBackgroundError) {
            val backgroundIcon = resources.getDrawable(R.drawable.bordered_error_edit_text)
            setEditTextBackground(backgroundIcon)
        }
    }

    fun setErrorVisibility(visibilityType: Int) {
        // The tvError view must be present here; this method is not null-safe like the others.
        tvError!!.visibility = visibilityType
    }

    private fun setEditTextBackground(backgroundIcon: Drawable) {
        editText?.setBackgroundDrawable(backgroundIcon)
        invalidate()
    }

    fun getHint(): String {
        // A null field or hint gives the string "null".
        return editText?.hint.toString()
    }

    fun setHint(title: String) {
        // Calls are ignored while the subject label is shown, because the hint is not used then.
        if (isSubjectTextVisible) {
            return
        }
        editText?.hint = title
    }

    fun getText(): String {
        var text = ""
        // This trims the same way as showInvalidErrorView; it returns an empty string when there
        // is no field.
        editText?.let { text = it.text.toString().trim { c -> c <= ' ' } }
        return text
    }

    fun setText(text: String) {
        editText?.setText(text)
    }

    fun showError(shouldShow: Boolean) {
        if (tvError != null) {
            // Empty text gets the required-field message and anything else gets invalidTextError.
            // The label becomes INVISIBLE rather than GONE, so it still takes up space.
            val errorText = if (getText().isEmpty()) emptyTextError else invalidTextError
            tvError?.text = errorText
            if (shouldShow) {
                tvError?.visibility = View.VISIBLE
            } else {
                tvError?.visibility = View.INVISIBLE
            }
        }

        if (shouldShow) {
            setBorderedErrorEditTextBackground()
        } else {
            setBorderedEditTextBackground()
        }
    }

    private fun setInputFilterForPhone() {
        if (inputType != TYPE_CLASS_PHONE) {
            return
        }
        // For example, "31…" starts with 3 and has at least two characters, so the limit is 9.
        // "05…" or a single character gives 10.
        val input = getText().trim { it <= ' ' }
        if (editText == null) {
            return
        }

        val regex = "^[23489].*"
        val maxLength = if (input.length >= 2 && input.matches(regex.toRegex())) 9 else 10

        // This replaces all filters on every edit, so a maxLength attribute does not apply to
        // phone fields.
        editText?.filters = arrayOf<InputFilter>(
            Validation.NumericInputFilter(),
            InputFilter.LengthFilter(maxLength)
        )

        editText?.setGravity(Gravity.START)
    }
    //endregion

    //region Interface Implemented Functions
    //region IValidateView
    override fun checkValidation(): ValidationTypeEnum {
        // Validation runs first, possibly erasing invalid text, and then the error view is updated
        // to match the result.
        val vte = checkValidationWithoutError()
        showError(vte != ValidationTypeEnum.VALID)
        return vte
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (null != this.editText) {
            // Focus is also cleared, so a disabled field does not keep the cursor or the keyboard.
            this.editText!!.setEnabled(enabled)
            this.editText!!.clearFocus()
        }
    }

    //endregion

    private fun checkValidationWithoutError(): ValidationTypeEnum {
        // A false result here means the basic field check failed, and it is always reported as
        // EMPTY, even for text that was present.
        val isValid = showInvalidErrorView()

        if (!isValid) {
            return ValidationTypeEnum.EMPTY
        }

        var isValidInput = true
        // Types with no branch here, number (5) and multi-line (6), pass as VALID once the basic
        // field check passes.
        when (inputType) {
            TYPE_CLASS_TEXT -> isValidInput = Validation.isFieldValid(getText())

            TYPE_TEXT_VARIATION_PERSON_NAME -> isValidInput = Validation.isNameValid(getText())

            TYPE_TEXT_VARIATION_FULL_NAME -> isValidInput = Validation.isFullNameValid(getText())

            TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS -> isValidInput =
                Validation.isEmailValid(getText())

            TYPE_TEXT_VARIATION_PASSWORD -> isValidInput = Validation.isPasswordValid(getText())

            TYPE_TEXT_VARIATION_SIGN_UP_PASSWORD -> isValidInput =
                Validation.isSignUpPasswordValid(getText())

            TYPE_CLASS_PHONE -> isValidInput = Validation.isPhoneNumberValid(getText(), phoneRegex)
        }

        return if (isValidInput) ValidationTypeEnum.VALID else ValidationTypeEnum.INVALID
    }

    private fun isExtraFieldsNotEmpty(): Boolean {
        return true
    }

    //endregion

    //region Sub Types

    enum class ErrorVisibilityType {
        INVISIBLE,
        GONE
    }
    //endregion
}
