package il.co.calrivia.mcdonalds.activities

import android.view.View
import android.view.ViewTreeObserver
import il.co.calrivia.utils.LoggingHelper

/**
 * TransitionLayoutListener.kt
 *
 * Waits for the transition container to be laid out before
 * transitioning to main mode and running the post-transition navigation.
 */
class TransitionLayoutListener(
    private val container: View,
    private val activity: UnifiedMcActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Fires after the container is laid out, so tab selection and the fragment swap see real view
     * sizes.
     */
    override fun onGlobalLayout() {
        LoggingHelper.d("UnifiedMcActivity_Debug", "transitionToMainMode - Layout ready")

        // Remove the listener so it only fires once
        container.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Now do the actual transition
        activity.selectNavigationTab(0)
        // Selecting tab 0 first puts the navigation on the main tab before the main fragment is
        // shown.
        activity.showMainFragmentSafe()

        // Then run the post-transition navigation after a short delay
        val handler = activity.fragmentHandler
        // The 300 ms delay gives the fragment transaction time to settle before follow-up
        // navigation.
        handler.postDelayed({
            LoggingHelper.d("UnifiedMcActivity_Debug", "transitionToMainMode - Calling handlePostTransitionNavigation")
            activity.handlePostTransitionNavigation()
        }, 300L)
    }
}
