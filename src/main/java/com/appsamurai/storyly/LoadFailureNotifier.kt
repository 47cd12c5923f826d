/*
 * Reports a load failure message by posting to the main thread, where the message is logged and
 * then passed to the view's listener, if one is set.
 */
package com.appsamurai.storyly

import android.os.Handler
import android.os.Looper
import com.appsamurai.storyly.log.Logger

internal class LoadFailureNotifier(
    private val storylyView: StorylyView
) : Function1<String, Unit> {
    override fun invoke(errorMessage: String) {
        // Posting keeps the listener callback on the main looper whichever thread reports the
        // failure.
        Handler(Looper.getMainLooper()).post {
            dispatchLoadFailed(errorMessage, storylyView)
        }
    }

    private companion object {
        fun dispatchLoadFailed(errorMessage: String, storylyView: StorylyView) {
            Logger.log("Sending storyly load failed callback, errorMessage: $errorMessage")
            storylyView.storylyListener?.storylyLoadFailed(storylyView, errorMessage)
        }
    }
}
