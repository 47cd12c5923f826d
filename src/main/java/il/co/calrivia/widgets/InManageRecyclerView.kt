/*
 * Slows flinging by scaling the requested velocities before RecyclerView handles them, horizontal
 * more than vertical.
 */
package il.co.calrivia.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * re-define the fling speed.
 */
class InManageRecyclerView : RecyclerView{

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context) : super(context)

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // For example (1000, -1001) becomes (600, -800), since toInt truncates toward zero.
        return super.fling((velocityX*0.6).toInt(), (velocityY*0.8).toInt())
    }
}
