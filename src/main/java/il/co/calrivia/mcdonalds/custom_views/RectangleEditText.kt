/*
 * Wraps an EditText in a bordered row with an error label, an arrow icon and a clear icon, all
 * inflated from one layout. A text watcher keeps the icons in step with the text: both hide when
 * the field is empty, and the arrow also needs setArrowEnabled to allow it. The two border methods
 * share the remembered enabled-border resource, and how a hidden error behaves depends on whether
 * setErrorGone was called first. Every constructor inflates and binds the child views, so the
 * public setters can be used right after construction.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.extensions.autoSizeText
import il.co.calrivia.mcdonalds.managers.FontManager
import il.co.calrivia.widgets.InManageTextView

class RectangleEditText : RelativeLayout {
    private lateinit var tvError: InManageTextView
    lateinit var editText: EditText
    lateinit var ivArrow: ImageView
    private lateinit var ivClear: ImageView
    private lateinit var rlRow: RelativeLayout
    /**
     * Set by setErrorGone; decides whether a hidden error label collapses (GONE) or keeps its
     * space (INVISIBLE).
     */
    private var isErrorGone = false
    /**
     * Last resource passed to showEnabledBorder with true; 0 means none was set, so clearing the
     * red border then leaves no background.
     */
    private var enabledBorderRes: Int = 0
    private var initialTextSize: Int = 0
    private var isArrowEnabled = true
    private var shouldAutoSize = true
    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        inflate(context, R.layout.view_rectangle_edit_text, this)
        initViews()

    }

    private fun initViews() {
        initialTextSize = app().resources.getDimensionPixelSize(il.co.calrivia.R.dimen.text_size_22)
        editText = findViewById(R.id.editText)
        tvError = findViewById(R.id.tvError)
        ivArrow = findViewById(R.id.ivArrow)
        ivClear = findViewById(R.id.ivClear)
        // Rotates the arrow half a turn in left-to-right layouts so one drawable serves both
        // layout directions.
        if (!app().languageManager.isRTL) ivArrow.rotation = 180f
        rlRow = findViewById(R.id.rlContent)


        editText.typeface = app().fontManager.getTypeFaceByLanguage(app(), FontManager.FontTypeEnum.NarkisBlockRegular)
        //set listeners:
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if(shouldAutoSize) autoSizeText()
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                showArrow (editable.isNotEmpty() && isArrowEnabled)
                showClear(editable.isNotEmpty())

                if(shouldAutoSize) autoSizeText()
            }
        })

        // Setting empty text fires afterTextChanged, which hides both icons, so only the error
        // label and the border need resetting here.
        ivClear.setOnClickListener {
            editText.setText("")
            showError(false)
            showRedBorder(false)
        }
    }

    /**
     * Posted to the view's message queue so the resize runs after the pending text change is
     * applied, starting from the pixel size read in initViews.
     */
    fun autoSizeText() {
        editText.post {
            editText.autoSizeText(initialTextSize.toFloat())
        }
    }

    fun getText(): String {
        return editText.text.toString()
    }

    fun showError(isShow: Boolean) {
        // E.g. after setErrorGone, showError(false) gives GONE; without that call the label stays
        // INVISIBLE and still reserves its height.
        tvError.visibility = if (isShow) View.VISIBLE else if (isErrorGone) View.GONE else View.INVISIBLE
    }

    /**
     * only followed by [showError] with `true` will show the message
     */
    fun setErrorGone () {
        tvError.visibility = View.GONE
        isErrorGone = true
    }

    fun setErrorText(errorText: String?) {
        tvError.text = errorText
    }

    fun setHint(hint: String?) {
        editText.hint = hint
    }

    fun showArrow(shouldShow: Boolean) {
        ivArrow.visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
        // Changes the existing layout params in place: while the arrow shows, the field ends at
        // the arrow's start edge, otherwise the rule is removed.
        val params = editText.layoutParams as RelativeLayout.LayoutParams
        if (shouldShow)
            params.addRule(START_OF, R.id.ivArrow)
        else
            params.removeRule(START_OF)

    }

    private fun showClear(shouldShow: Boolean) {
        ivClear.visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
        val params = editText.layoutParams as RelativeLayout.LayoutParams
        if (shouldShow)
            params.addRule(END_OF, R.id.ivClear)
        else
            params.removeRule(END_OF)
    }

    /**
     * Turning the red border off restores the last enabled border if one was ever set, otherwise
     * it removes the background.
     */
    fun showRedBorder (shouldShow: Boolean) {
        if (shouldShow)
            rlRow.setBackgroundResource(R.drawable.red_border)
        else
            if (enabledBorderRes != 0){
                showEnabledBorder(true, enabledBorderRes)
            } else {
                rlRow.setBackgroundResource(0)
            }
    }

    /**
     * Will show the border drawable if exists (use `R.drawable.my_drawable` in params)
     * If shouldShow = `false`, remove the background
     */
    fun showEnabledBorder(shouldShow: Boolean, enabledBorderRes: Int) {
        if (shouldShow) {
            rlRow.setBackgroundResource(enabledBorderRes)
            // Remembered only when shown; calling with false clears the background but keeps the
            // stored resource, so a later showRedBorder(false) brings it back.
            this.enabledBorderRes = enabledBorderRes
        } else
            rlRow.setBackgroundResource(0)
    }

    fun setArrowImage(resID: Int) {
        ivArrow.setImageResource(resID)
    }

    fun setArrowBackground(colorID: Int) {
        ivArrow.setBackgroundResource(colorID)
    }

    fun setArrowClickListener(onClickListener: OnClickListener?) {
        ivArrow.setOnClickListener(onClickListener)
    }

    /**
     * Only stored; the arrow's visibility follows it from the next text change onward.
     */
    fun setArrowEnabled(arrowEnabled: Boolean) {
        isArrowEnabled = arrowEnabled
    }

    fun setShouldAutoSize(shouldAutoSize: Boolean) {
        this.shouldAutoSize = shouldAutoSize
    }

    fun setMaxLength(maxLength: Int) {
        // Replaces any existing input filters with just this length limit.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    fun app(): McApplication {
        return McApplication.getApp()
    }
}
