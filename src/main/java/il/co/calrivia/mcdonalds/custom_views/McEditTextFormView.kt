/*
 * An input form view whose error display and extra attribute handling both do nothing, so all its
 * behavior comes from BaseInputFormView.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.util.AttributeSet

import il.co.calrivia.custom_views.BaseInputFormView

class McEditTextFormView : BaseInputFormView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun showError(text: String?, isValid: Boolean) {

    }

    override fun initAdditionalAttributes(attrs: AttributeSet?) {

    }
}
