package il.co.calrivia.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The drawer layout of the base activity's layout, driven by DrawerManager.
 */
class InManageDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    DrawerLayout(context, attrs, defStyle)
