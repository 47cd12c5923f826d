/*
 * A horizontal row of single-digit EditText boxes, six by default, separated by fixed spacers, for
 * entering a one-time code. Each box turns green when it holds a digit and yellow when it is
 * empty. Focus moves forward after input and back on delete from an empty box. After every text
 * change the registered listener gets the joined digits and whether every box is filled. setOtp,
 * clearOtp and setErrorState let callers fill, reset or mark the boxes red. Sizes are given in dp
 * and converted to pixels with the screen density.
 */
package il.co.calrivia.mcdonalds.utils

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Space
import il.co.calrivia.mcdonalds.R

class OtpInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val boxes = mutableListOf<EditText>()
    private var itemCount = 6
    /**
     * Index of the box that last gained focus. The text watcher and key listener use it instead of
     * their own box, so it must follow focus for forward and back moves to reach the right
     * neighbour.
     */
    private var currentFocusedBox = 0
    private var otpListener: OtpListener? = null

    /**
     * Each drawable is built lazily on first use and then shared by every box.
     */
    private val yellowBorderDrawable by lazy {
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(getDp(2), resources.getColor(R.color.yellow_color))
            cornerRadius = getDp(8).toFloat()
        }
    }

    private val greenBorderDrawable by lazy {
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(getDp(2), resources.getColor(R.color.Green_TopMcdonaldsBar))
            cornerRadius = getDp(8).toFloat()
        }
    }

    private val redBorderDrawable by lazy {
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(getDp(2), resources.getColor(R.color.red_color))
            cornerRadius = getDp(8).toFloat()
        }
    }

    init {
        orientation = HORIZONTAL
        setupBoxes()
    }

    private fun setupBoxes() {
        // Spacers go only between boxes, so six boxes get five spacers.
        for (i in 0 until itemCount) {
            val editText = createBox()
            boxes.add(editText)
            addView(editText)
            if (i < itemCount - 1) {
                addView(createSpace())
            }
        }
        boxes.first().requestFocus()
    }

    private fun createBox(): EditText {
        return EditText(context).apply {
            layoutParams = LayoutParams(
                getDp(39), // width
                getDp(60)  // height
            )

            gravity = Gravity.CENTER
            maxLines = 1
            // LengthFilter(1) and the digits-only key listener keep each box to at most one digit.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
            keyListener = DigitsKeyListener.getInstance("0123456789")
            background = yellowBorderDrawable
            isCursorVisible = false
            setTextColor(resources.getColor(R.color.Green_TopMcdonaldsBar))
            textSize = 18f

            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // indexOf finds this box because setupBoxes adds it to boxes right after
                    // creating it.
                    currentFocusedBox = boxes.indexOf(this)
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    background = if (s?.isNotEmpty() == true) {
                        greenBorderDrawable
                    } else {
                        yellowBorderDrawable
                    }

                    if (s?.isNotEmpty() == true) {
                        // Focus moves only after a digit is entered, and the last box keeps focus.
                        // Each setText from setOtp also passes through here, so the listener sees
                        // one notification per digit.
                        if (currentFocusedBox < itemCount - 1) {
                            boxes[currentFocusedBox + 1].requestFocus()
                        }
                    }

                    notifyOtpChanged()
                }
            })

            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                    // DEL in an empty box clears the previous box and focuses it; with box 3
                    // empty, DEL empties box 2. Returning true consumes the key. Otherwise false
                    // lets the EditText delete its own digit.
                    if (this.text.isEmpty() && currentFocusedBox > 0) {
                        val previousBox = boxes[currentFocusedBox - 1]
                        previousBox.requestFocus()
                        previousBox.text.clear()
                        return@setOnKeyListener true
                    }
                }
                false
            }
        }
    }

    private fun createSpace(): View {
        return Space(context).apply {
            layoutParams = LayoutParams(
                getDp(8), // width between boxes
                getDp(48)
            )
        }
    }

    private fun notifyOtpChanged() {
        // For example, digits 1, 2 and 3 in the first three of six boxes give "123" with filled
        // false.
        val builder = StringBuilder()
        var isFilled = true

        boxes.forEach {
            val value = it.text.toString()
            builder.append(value)
            if (value.isEmpty()) {
                isFilled = false
            }
        }

        otpListener?.onOtpChanged(builder.toString(), isFilled)
    }

    fun setOtp(otp: String) {
        otp.forEachIndexed { index, char ->
            if (index < itemCount) {
                boxes[index].setText(char.toString())
            }
        }
    }

    fun setErrorState(isError: Boolean) {
        boxes.forEach {
            // Clearing the error restores each box's color from its current text.
            it.background = if (isError) redBorderDrawable else if (it.text.isNotEmpty()) greenBorderDrawable else yellowBorderDrawable
        }
    }

    fun clearOtp() {
        // Each clear runs the text watcher, so the listener hears one change per box before focus
        // returns to the first box.
        boxes.forEach { it.text.clear() }
        boxes.first().requestFocus()
    }

    fun setOtpListener(listener: OtpListener) {
        this.otpListener = listener
    }

    private fun getDp(dp: Int): Int {
        // For example, 39 dp at density 2.0 gives 78 px; toInt truncates any fraction.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    interface OtpListener {
        fun onOtpChanged(otp: String, filled: Boolean)
    }
}
