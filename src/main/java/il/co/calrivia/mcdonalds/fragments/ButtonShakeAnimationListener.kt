/*
 * Restarts a shake animation on the button each time the previous run ends, setting itself as the
 * new animation's listener so the loop goes on until isButtonClicked returns true.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.view.animation.Animation
import il.co.calrivia.mcdonalds.utils.AnimationUtils

class ButtonShakeAnimationListener internal constructor(
    private val isButtonClicked: () -> Boolean,
    private val fragment: TrackerRestaurantFragment,
    private val button: View
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {

    }

    // Keeps shaking the button until it has been clicked
    override fun onAnimationEnd(animation: Animation) {
        // The check runs only when a run ends, so a click stops the shaking after the current
        // shake finishes.
        if (!isButtonClicked()) {
            val shakeAnim = AnimationUtils.getShakeAnimation(fragment.app(), button)
            shakeAnim.setAnimationListener(this)
            button.startAnimation(shakeAnim)
        }
    }

    override fun onAnimationStart(animation: Animation) {

    }
}
