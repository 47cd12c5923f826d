package com.fentavio.storyly

import android.content.Context
import android.graphics.Rect
import android.view.View

internal class ViewVisibilityChecker(
    private val storylyView: StorylyView,
    private val context: Context
) : Function0<Boolean> {
    /**
     * True only when the view is shown, not fully transparent, attached and on screen.
     */
    override fun invoke(): Boolean {
        return storylyView.visibility == View.VISIBLE &&
            storylyView.alpha != 0f &&
            storylyView.parent != null &&
            Rect().let {
                // The visible rectangle is filled here; its return value is ignored.
                storylyView.getGlobalVisibleRect(it)
                // The view counts as visible only if its area overlaps the display bounds.
                it.intersect(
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
