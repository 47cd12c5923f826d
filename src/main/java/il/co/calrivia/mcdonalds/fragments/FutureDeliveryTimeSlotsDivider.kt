package il.co.calrivia.mcdonalds.fragments

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.utils.ScreenUtils

/**
 * Spaces the time-slot grid: every cell gets the same gap on each side, so the slots of a row and
 * the rows themselves stand apart.
 */
class FutureDeliveryTimeSlotsDivider : RecyclerView.ItemDecoration()
{
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        // Converted on each call, so the gap follows the current screen density.
        val space = ScreenUtils.convertDpToPixel(parent.context, SPACE_DP)
        // Neighbouring cells end up 8 dp apart, and the outer cells sit 4 dp from the grid edge.
        outRect.set(space, space, space, space)
    }

    companion object
    {
        private const val SPACE_DP = 4f
    }
}
