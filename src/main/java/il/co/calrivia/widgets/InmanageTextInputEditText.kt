/*
 * Adds setHintWithTypeface, which wraps the whole hint in a TypefaceSpan built from the field's
 * typeface at the time of the call; a null hint clears the hint.
 */
package il.co.calrivia.widgets

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import il.co.calrivia.custom_views.TypefaceSpan

/**
 * A text input whose hint can be drawn in the field's own typeface.
 */
class InmanageTextInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                          defStyle: Int = com.google.android.material.R.attr.editTextStyle) :
    TextInputEditText(context, attrs, defStyle) {

    fun setHintWithTypeface(hint: CharSequence?) {
        this.hint = hint?.let {
            SpannableString(it).apply { setSpan(TypefaceSpan(typeface), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
    }
}
