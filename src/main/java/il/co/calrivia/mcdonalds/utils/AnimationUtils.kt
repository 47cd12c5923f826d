package il.co.calrivia.mcdonalds.utils

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

/**
 * Small view animations used across the screens.
 */
object AnimationUtils {

    /**
     * The shake lasts 500 ms over 4 cycles, so each swing out and back takes 125 ms.
     */
    private const val SHAKE_DURATION = 500L
    private const val SHAKE_CYCLES = 4f
    private const val SHAKE_DISTANCE_DP = 6f
    private const val ZOOM_DURATION = 150L
    private const val ZOOM_SCALE = 1.05f

    @JvmStatic
    fun loadAnimation(context: Context, animationRes: Int): Animation =
        android.view.animation.AnimationUtils.loadAnimation(context, animationRes)

    /**
     * Fades from transparent to opaque; a given view is made visible when the animation starts.
     */
    @JvmStatic
    @JvmOverloads
    fun fadeIn(duration: Long, view: View? = null): Animation = AlphaAnimation(0f, 1f).apply {
        this.duration = duration
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // The view is shown at the start so the fade is visible, and it stays visible
                // afterwards.
                view?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Fades from opaque to transparent; a given view is hidden when the animation ends.
     */
    @JvmStatic
    @JvmOverloads
    fun fadeOut(duration: Long, view: View? = null): Animation = AlphaAnimation(1f, 0f).apply {
        // Without a view nothing hides it, and since fillAfter is not set the view is drawn opaque
        // again when the animation ends.
        this.duration = duration
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // INVISIBLE keeps the view's space in the layout, unlike GONE.
                view?.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * A short sideways shake; the caller starts it on the view.
     */
    @JvmStatic
    fun getShakeAnimation(context: Context, view: View): Animation {
        // Converts dp to pixels, e.g. 6 dp on a density 3 screen is 18 px.
        val distance = SHAKE_DISTANCE_DP * context.resources.displayMetrics.density
        return TranslateAnimation(0f, distance, 0f, 0f).apply {
            duration = SHAKE_DURATION
            // The cycle interpolator swings between -distance and +distance and ends back at 0.
            interpolator = CycleInterpolator(SHAKE_CYCLES)
        }
    }

    /**
     * Grows the view a little and back, as click feedback.
     */
    @JvmStatic
    fun startZoomInOutAnimation(view: View) {
        // The pivot is the view's centre. One reversed repeat grows it for 150 ms and shrinks it
        // back for 150 ms.
        val animation = ScaleAnimation(1f, ZOOM_SCALE, 1f, ZOOM_SCALE,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = ZOOM_DURATION
            repeatCount = 1
            repeatMode = Animation.REVERSE
        }
        view.startAnimation(animation)
    }
}
