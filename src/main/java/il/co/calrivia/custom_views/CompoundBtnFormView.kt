/*
 * A form row that pairs a label and a check box with an error text, and reports VALID only while
 * the box is checked. Constructors given attributes inflate a layout first and then look up the
 * child views by id. The one-argument constructor only looks up views and inflates nothing. Every
 * accessor null-checks its child, since a layout may lack any id. checkValidation shows
 * errorString only while the box is unchecked.
 */
package il.co.calrivia.custom_views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.base.ValidationTypeEnum
import il.co.calrivia.interfaces.IValidateView
import il.co.calrivia.utils.SafeLinkMovementMethod
import il.co.calrivia.widgets.InManageTextView

class CompoundBtnFormView : RelativeLayout, IValidateView {
    var rlContainer: RelativeLayout? = null
        private set

    var tvText: InManageTextView? = null
        private set

    var tvError: InManageTextView? = null
        protected set
    var errorString: String? = null

    /**
     * Null when the layout has no view with id compoundButton, so the check and toggle helpers
     * below become no-ops.
     */
    protected var compoundButton: AppCompatCheckBox? = null

    constructor(context: Context?) : super(context) {
        // isInEditMode is true in the layout preview, where this setup is skipped.
        if (!isInEditMode) {
            initViewReference()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        if (!isInEditMode) {
            init(attrs)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        if (!isInEditMode) {
            init(attrs)
        }
    }

    /**
     * Inflation must come before initViewReference, because findViewById only finds children once
     * they are attached to this view.
     */
    protected fun init(attrs: AttributeSet?) {
        val typedArray = context
            .obtainStyledAttributes(attrs, R.styleable.EditTextFormView)
        val resource = typedArray.getResourceId(R.styleable.EditTextFormView_layoutResource, 0)
        // A resource id of 0 means the layoutResource attribute was not set, so the default layout
        // is used.
        inflate(context, if (resource == 0) setLayoutResource() else resource, this)
        initViewReference()
        typedArray.recycle()
    }

    protected fun setLayoutResource(): Int {
        return R.layout.view_compound_btn_form
    }

    protected fun initViewReference() {
        tvText = findViewById(R.id.tvText)
        rlContainer = findViewById(R.id.rlContainer)
        tvError = findViewById(R.id.tvViewFormError)
        compoundButton = findViewById(R.id.compoundButton)
        // Tapping anywhere in the container toggles the check box
        rlContainer?.setOnClickListener {
            val button = compoundButton
            if (button != null) {
                button.isChecked = !button.isChecked
            }
        }
    }

    fun setStringText(text: CharSequence?) {
        if (null != tvText) {
            tvText!!.setText(text)
        }
    }

    fun setStringText(text: CharSequence, bufferType: TextView.BufferType?) {
        if (null != tvText) {
            // Installs a link-aware movement method so clickable spans in the text respond to
            // taps.
            tvText!!.setMovementMethod(
                SafeLinkMovementMethod.getInstance(
                    BaseApplication.app.deepLinkManager, null
                )
            )
            tvText!!.setText(noTrailingSpace(text), bufferType)
        }
    }

    /**
     * Removes trailing newline characters from the text.
     */
    private fun noTrailingSpace(text: CharSequence): CharSequence {
        var text = text
        // Only newlines are stripped, not spaces. For example, "Agree\n\n" becomes "Agree", and
        // empty text is returned unchanged.
        while (text.isNotEmpty() && text[text.length - 1] == '\n') {
            text = text.subSequence(0, text.length - 1)
        }
        return text
    }

    fun getCompoundBtn(): CompoundButton? {
        return compoundButton
    }

    fun isCompoundBtnChecked(): Boolean {
        return null != getCompoundBtn() && getCompoundBtn()!!.isChecked
    }

    fun setCompoundBtnChecked(isCheck: Boolean) {
        if (null != getCompoundBtn()) {
            getCompoundBtn()!!.isChecked = isCheck
        }
    }

    /**
     * The container is disabled, so its toggle listener no longer fires. The check box itself
     * stays enabled and is only tinted light gray.
     */
    fun disableContainer() {
        findViewById<View>(R.id.rlContainer)?.isEnabled = false
        if (null != tvText) {
            tvText!!.isEnabled = false
        }
        if (null != compoundButton) {
            compoundButton!!.setButtonTintList(ColorStateList.valueOf(Color.LTGRAY))
        }
    }

    override fun checkValidation(): ValidationTypeEnum {
        if (null != tvError) {
            tvError!!.setText(errorString)
            // INVISIBLE keeps the error text's space, so the row does not shift when it toggles.
            tvError!!.setVisibility(if (compoundButton?.isChecked == true) View.INVISIBLE else View.VISIBLE)
        }
        // EMPTY is returned both when the box is unchecked and when the layout has no check box.
        return if (compoundButton?.isChecked == true) ValidationTypeEnum.VALID else ValidationTypeEnum.EMPTY
    }
}
