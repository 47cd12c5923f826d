/*
 * Inflates a row layout holding a toggle switch and a title label and binds both to public
 * properties that callers configure directly. Every constructor runs initViews, so the properties
 * are set once construction returns, though they are declared nullable.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.Switch

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.widgets.InManageTextView

/**
 * switch row with toggle switch and title text
 */
class SwitchRow : RelativeLayout {
    var toggleSwitch: Switch? = null
    var tvTitle: InManageTextView? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initViews()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }
    constructor(context: Context) : super(context) {
        initViews()
    }


    private fun initViews() {
        inflate(context, R.layout.view_switch_row, this)
        toggleSwitch = findViewById(R.id.toggleSwitch)
        tvTitle = findViewById(R.id.tvTitle)
    }

    private fun app(): McApplication {
        return McApplication.getApp()
    }
}
