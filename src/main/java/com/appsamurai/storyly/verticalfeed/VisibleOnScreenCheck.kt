/*
 * Called as a function, it tells whether the feed view is shown and at least partly within the
 * display area.
 */
package com.appsamurai.storyly.verticalfeed

import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View

internal class VisibleOnScreenCheck(
    private val view: StorylyVerticalFeedPresenterView,
    private val context: Context
) : () -> Boolean {

    /**
     * The checks short-circuit in order: first visible, non-transparent and parented, then a
     * non-empty global visible rect that overlaps the screen rect.
     */
    override fun invoke(): Boolean =
        view.isAttachedOnWindow() &&
            Rect().let { view.getGlobalVisibleRect(it) && it.intersect(context.resources.displayMetrics.asRect()) }

    private fun View.isAttachedOnWindow(): Boolean =
        visibility == View.VISIBLE && alpha != 0f && parent != null

    /**
     * The screen size comes from display metrics, so a 1080x2400 display gives Rect(0, 0, 1080,
     * 2400).
     */
    private fun DisplayMetrics.asRect() = Rect(0, 0, widthPixels, heightPixels)
}
