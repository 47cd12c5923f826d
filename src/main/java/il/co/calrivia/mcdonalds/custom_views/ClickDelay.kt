/*
 * Wraps a click listener so that clicks arriving within delayInMili milliseconds of the last
 * accepted click are dropped.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.view.View

class ClickDelay @JvmOverloads constructor(private val onClickListener: OnClickDelayListener?, private val delayInMili: Double = 1000.0 /* ms */
) : View.OnClickListener {
    private var clickTimeInMili: Long = 0
    override fun onClick(v: View) {
        // The comparison is strict. With a 1000 ms delay and an accepted click at 10000, clicks up
        // to 11000 are ignored. The first click passes because clickTimeInMili starts at 0.
        if (clickTimeInMili + delayInMili < System.currentTimeMillis()) {
            if (onClickListener != null) {
                clickTimeInMili = System.currentTimeMillis()
                onClickListener.onClick(v)
            }
        }
    }

    interface OnClickDelayListener {
        fun onClick(view: View?)
    }
}
