/*
 * Reports whether the Storyly view is on screen: it must be VISIBLE, have non-zero alpha, have a
 * parent, and have a global visible rectangle that overlaps the display.
 */
package com.appsamurai.storyly

import android.content.Context
import android.graphics.Rect
import android.view.View

internal class ViewVisibilityChecker(
    private val storylyView: StorylyView,
    private val context: Context
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        // The checks short-circuit left to right, so the rectangles are built only after the
        // cheaper checks pass; any alpha above zero, such as 0.01, counts.
        return storylyView.visibility == View.VISIBLE &&
            storylyView.alpha != 0f &&
            storylyView.parent != null &&
            Rect().let {
                // The view counts as visible only if its visible area overlaps the display bounds.
                storylyView.getGlobalVisibleRect(it) && it.intersect(
                    Rect(
                        0,
                        0,
                        context.resources.displayMetrics.widthPixels,
                        context.resources.displayMetrics.heightPixels
                    )
                )
            }
    }
}
