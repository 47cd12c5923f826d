/*
 * A check box with the same auto-fit text and typeface attribute setup as the button, which also
 * reports validation: checked is VALID and unchecked is EMPTY. Its click listeners are not wrapped
 * in DelayClick. Instead the caller's listener is stored, and a wrapper that drops clicks within
 * 1500 ms of the last forwarded one is installed.
 */
package il.co.calrivia.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatCheckBox
import il.co.calrivia.base.ValidationTypeEnum
import il.co.calrivia.interfaces.IValidateView

class InManageCheckBox : AppCompatCheckBox, AutofitHelper.OnTextSizeChangeListener,
    IValidateView {
    private var mHelper: AutofitHelper? = null
    /**
     * Holds the caller's listener. The wrapper reads it at click time, so it always forwards to
     * the latest one set.
     */
    private var onClickListener: View.OnClickListener? = null
    /**
     * Time of the last forwarded click. It starts at 0, so the first click always passes.
     */
    private var clickTimeInMilli: Long = 0

    // Ignores clicks that come within 1500 ms of the last handled one
    private fun getOnClickListener(): View.OnClickListener {
        return View.OnClickListener { view ->
            if (clickTimeInMilli + 1500 < System.currentTimeMillis()) {
                // With no listener set, the time is not updated, so taps made before a listener
                // exists never delay its first click.
                onClickListener?.let {
                    clickTimeInMilli = System.currentTimeMillis()
                    it.onClick(view)
                }
            }
        }
    }

    /**
     * Like the button's one-argument constructor, this skips the helper and font setup.
     */
    constructor(context: Context) : super(context)
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = R.attr.checkboxStyle
    ) : super(context, attrs, defStyleAttr) {
        if (!isInEditMode) {
            init(attrs, defStyleAttr)

            val a = context.obtainStyledAttributes(attrs, il.co.calrivia.R.styleable.InManageTextView)
            val typeInt = a.getInt(
                il.co.calrivia.R.styleable.InManageTextView_typeface,
                FontTypeface.Typeface.NORMAL.id
            )
            FontTypeface.setTypeface(this, typeInt)
            a.recycle()
        }
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        mHelper = AutofitHelper.create(this, attrs, defStyle)
            .addOnTextSizeChangeListener(this)
    }

    /**
     * The safe call guards against setters that the superclass constructor calls before mHelper is
     * assigned.
     */
    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        mHelper?.setTextSize(unit, size)
    }

    override fun setLines(lines: Int) {
        super.setLines(lines)
        mHelper?.setMaxLines(lines)
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        mHelper?.setMaxLines(maxLines)
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        onClickListener = l
        // A new wrapper is made on each call, but the timestamp lives in the view, so the
        // throttling carries across listener changes.
        super.setOnClickListener(getOnClickListener())
    }

    override fun checkValidation(): ValidationTypeEnum {
        return if (this.isChecked) ValidationTypeEnum.VALID
        else ValidationTypeEnum.EMPTY
    }

    /**
     * Size changes reported by the helper need no action here.
     */
    override fun onTextSizeChange(textSize: Float, oldTextSize: Float) {
    }
}
