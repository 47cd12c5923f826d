/*
 * Called as a function with an error message, it reports a vertical feed load failure to the
 * view's listener, always on the main thread.
 */
package com.appsamurai.storyly.verticalfeed

import android.os.Handler
import android.os.Looper

internal class VerticalFeedLoadFailureNotifier(
    private val view: StorylyVerticalFeedPresenterView
) : (String) -> Unit {
    override fun invoke(errorMessage: String) {
        // A new main-looper Handler is made on each call, so the listener runs on the main thread
        // even when the caller is on a background thread, and invoke returns before delivery.
        Handler(Looper.getMainLooper()).post {
            dispatchLoadFailed(view, errorMessage)
        }
    }

    private companion object {
        fun dispatchLoadFailed(view: StorylyVerticalFeedPresenterView, errorMessage: String) {
            // With no listener set, the failure is dropped.
            view.storylyVerticalFeedListener?.verticalFeedLoadFailed(view, errorMessage)
        }
    }
}
