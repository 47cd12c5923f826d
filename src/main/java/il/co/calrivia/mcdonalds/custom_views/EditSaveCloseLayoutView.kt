/*
 * A header row that inflates a title and an edit button, and can put a drawable on the title's
 * left or right according to the app's language direction. The secondary constructors chain to the
 * three-argument one. That constructor reads direction, inflates, then applies XML attributes in
 * this order, because setDrawableTitle dereferences title, which must already be found.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.widgets.InManageTextView

class EditSaveCloseLayoutView : LinearLayout {
    var title: InManageTextView? = null

    var editButton: InManageTextView? = null

    /**
     * Stays false in the layout editor because the language manager is skipped there, so previews
     * place the title drawable on the right.
     */
    var isLTR = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        if (!isInEditMode) {
            // Direction comes from the app's language manager, not from the view's own layout
            // direction.
            isLTR = !McApplication.app.languageManager.isRTL
        }
        initViews()
        initAttrs(attrs)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        val atrs = context.obtainStyledAttributes(attrs, R.styleable.EditSaveCloseView)
        val count = atrs.indexCount
        // Only attributes actually set in XML are visited, so a missing drawableTitle leaves the
        // title untouched.
        for (i in 0 until count) {
            val id = atrs.getIndex(i)
            if (id == R.styleable.EditSaveCloseView_drawableTitle) {
                setDrawableTitle(atrs.getDrawable(R.styleable.EditSaveCloseView_drawableTitle))
            } else if (id == R.styleable.EditSaveCloseView_drawableButton) {
                setDrawableButton(atrs.getDrawable(R.styleable.EditSaveCloseView_drawableButton))
            }
        }
        atrs.recycle()
    }

    fun setDrawableTitle(drawable: Drawable?) {
        if (drawable == null) return
        // Uses absolute left and right slots: left in LTR, right in RTL. A null drawable returns
        // early and keeps any existing drawable. title!! throws if the layout lacks R.id.title.
        if (isLTR)
            this.title!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        else
            this.title!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    fun setDrawableButton(drawable: Drawable?) {
        // The button drawable attribute is accepted but not applied
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.edit_save_close_view, this)
        this.title = findViewById(R.id.title)
        this.editButton = findViewById(R.id.editButton)
    }

}
