package com.appsamurai.storyly.analytics

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import kotlin.properties.Delegates

/**
 * Polls a view's on-screen visibility on the main thread every two seconds and reports it through
 * visibilityListener.
 */
internal class VisibilityTracker {

    var view: View? = null

    /**
     * Runs on the main looper, so the poll may touch the view directly.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    // Notifies the listener whenever the visibility flag is assigned.
    internal var isVisibleToUser: Boolean by Delegates.observable(false) { _, _, _ ->
        this.visibilityListener?.invoke()
    }
    var visibilityListener: (() -> Unit)? = null

    /**
     * When set, its result replaces the visible-rect height test.
     */
    var visibilityCondition: (() -> Boolean)? = null

    // Re-evaluates whether the tracked view is visible and checks again two seconds later.
    val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                val view = view

                if (view != null) {
                    val viewRect = Rect()
                    val isRectVisible = view.getGlobalVisibleRect(viewRect)
                    // A view with no visible area makes getGlobalVisibleRect return false, which
                    // counts as not visible.
                    isVisibleToUser = visibilityCondition?.invoke() ?: (isRectVisible && viewRect.height() > 0)
                }

                // Reposts itself unconditionally, even while view is null, so the loop runs until
                // removeCallbacks(runnable) is called.
                handler.postDelayed(this, 2000)
            }
        }
    }

    internal fun scheduleHide() {
        // Removes any pending run first so that only one polling loop exists at a time.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 2000)
    }

    internal fun cancelScheduledHide() {
        handler.removeCallbacks(runnable)
        // The guard avoids a listener call when the view is already marked hidden.
        if (isVisibleToUser) {
            isVisibleToUser = false
        }
    }

    /**
     * True restarts polling after a two second delay. False stops polling and clears the flag at
     * once.
     */
    internal fun setVisibilityDelayed(visible: Boolean) {
        handler.removeCallbacks(runnable)
        if (visible) {
            handler.postDelayed(runnable, 2000)
        } else if (isVisibleToUser) {
            isVisibleToUser = false
        }
    }
}
