/*
 * A button that auto-fits its text through AutofitHelper and applies the font named by the
 * typeface attribute of the InManageTextView styleable. It wraps every click listener in
 * DelayClick, so taps within 200 ms of the last handled one are dropped. Its text size and line
 * setters also forward to the helper, so fitting follows explicit changes made after inflation.
 */
package il.co.calrivia.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatButton

class InManageButton : AppCompatButton, AutofitHelper.OnTextSizeChangeListener {
    private var mHelper: AutofitHelper? = null

    /**
     * This constructor skips the helper and font setup, so mHelper stays null and the overridden
     * setters only call super.
     */
    constructor(context: Context?) : super(context!!)
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = R.attr.buttonStyle
    ) : super(context, attrs, defStyleAttr) {
        // In the layout editor neither the helper nor the font is set up.
        if (!isInEditMode) {
            init(attrs, defStyleAttr)

            // The button reads its typeface from the TextView styleable, so the same layout
            // attribute works on both widgets.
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
     * The safe call matters because the superclass constructor may call these setters before
     * mHelper is assigned.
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

    override fun setOnClickListener(l: OnClickListener?) {
        // A null listener is still wrapped, so the button gets a listener whose click does
        // nothing.
        super.setOnClickListener(DelayClick(l))
    }

    /**
     * Size changes reported by the helper need no action here.
     */
    override fun onTextSizeChange(textSize: Float, oldTextSize: Float) {
    }

}
