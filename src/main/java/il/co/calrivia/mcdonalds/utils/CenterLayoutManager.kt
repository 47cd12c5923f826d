/*
 * A layout manager whose smooth scroll aligns centres instead of edges. smoothScrollToPosition
 * creates a new scroller for each call, and that scroller overrides both the target offset and the
 * speed.
 */
package il.co.calrivia.mcdonalds.utils

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A linear layout manager whose smooth scroll brings the target item to the middle of the list.
 */
class CenterLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * The state argument is not used; each call starts a fresh scroller aimed at position.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = CenterSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        /**
         * Returns the box centre minus the view centre, so the target's middle lands on the list's
         * middle whatever snapPreference says; e.g. box 0..1000 and view 700..900 give 500 - 800 =
         * -300.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
            (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)

        /**
         * At 480 dpi this gives about 0.21 ms per pixel, so 1000 pixels take roughly 208 ms.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
            MILLISECONDS_PER_INCH / displayMetrics.densityDpi

        companion object {
            private const val MILLISECONDS_PER_INCH = 100f
        }
    }
}
