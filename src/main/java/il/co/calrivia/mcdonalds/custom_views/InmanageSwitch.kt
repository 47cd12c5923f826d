/*
 * A SwitchMaterial that keeps the client listener in its own field. The superclass only ever holds
 * a forwarding lambda that calls whatever listener is stored.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.switchmaterial.SwitchMaterial

class InmanageSwitch constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): SwitchMaterial(context, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null, androidx.appcompat.R.attr.switchStyle)
    constructor(context: Context, set: AttributeSet?) : this(context, set, androidx.appcompat.R.attr.switchStyle)
    private var checkedChangeListener : OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        checkedChangeListener = listener
        // The lambda is registered even when listener is null. In that case it forwards nothing.
        super.setOnCheckedChangeListener { buttonView, isChecked ->
            checkedChangeListener?.onCheckedChanged(buttonView, isChecked)
        }
    }
    /**
     * Installs the forwarding lambda with no client listener at construction.
     */
    init {
        setOnCheckedChangeListener(null)
    }

}
