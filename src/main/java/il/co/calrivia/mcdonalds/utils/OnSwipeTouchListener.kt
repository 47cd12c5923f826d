/*
 * Detects horizontal swipes on a view in two ways and reports them through overridable callbacks
 * that return false by default. onTouch tracks the finger from ACTION_DOWN and fires a swipe once
 * horizontal travel passes the detection threshold, at most once per gesture. It hands mostly
 * vertical moves back to the view. Every other event also goes to a GestureDetector, whose fling
 * handler reports a faster swipe only when onTouch has not already fired one in the same gesture.
 * This class does not call the top and bottom callbacks.
 */
package il.co.calrivia.mcdonalds.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * A touch listener that detects horizontal swipes.
 * In order to use, override the onSwipe callbacks.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private var isScrolling = false
    private var startX = 0f
    private var startY = 0f
    /**
     * Set when onTouch reports a swipe and cleared only on ACTION_DOWN. The fling that the
     * detector reports at the end of that same gesture is therefore ignored.
     */
    private var swipeFired = false

    private val gestureDetector: GestureDetector

    open fun onSwipeRight(): Boolean {
        return false
    }
    open fun onSwipeLeft(): Boolean {
        return false
    }
    open fun onSwipeTop(): Boolean {
        return false
    }
    open fun onSwipeBottom(): Boolean {
        return false
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                swipeFired = false
                isScrolling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - startX
                val dy = event.y - startY
                
                // Mostly vertical movement is left to the scrolling view
                if (Math.abs(dy) > Math.abs(dx) * 1.5f) {
                    // With dx = 20, a move counts as vertical once |dy| exceeds 30. Returning here
                    // also keeps this event from the gesture detector.
                    return false
                }

                // Horizontal movement past the threshold counts as a single swipe
                if (Math.abs(dx) > SWIPE_DETECTION_THRESHOLD && !isScrolling) {
                    // isScrolling blocks any further swipe until the next DOWN, UP or CANCEL
                    // resets it.
                    isScrolling = true
                    swipeFired = true
                    if (dx > 0) {
                        onSwipeRight()
                    } else {
                        onSwipeLeft()
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isScrolling = false
            }
        }
        // The detector still receives every event not rejected above; onFling ignores a gesture
        // whose swipe already fired here.
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true makes the detector, and so onTouch, consume ACTION_DOWN, which keeps the
         * view sending the rest of the gesture here.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null || swipeFired) {
                return false
            }
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                
                // Ignore flings that are not mostly horizontal
                if (Math.abs(diffY) > Math.abs(diffX) * 0.5f) {
                    return false 
                }
                
                // Both travel and velocity must exceed 90. Distances are raw pixels and velocity
                // is pixels per second, neither scaled by screen density.
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        return onSwipeRight()
                    } else {
                        return onSwipeLeft()
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return false
        }

    }

    companion object {
        /**
         * Compared directly against MotionEvent coordinates, so the distance these thresholds
         * stand for on screen changes with screen density.
         */
        private const val SWIPE_THRESHOLD = 90f 
        private const val SWIPE_VELOCITY_THRESHOLD = 90f
        private const val SWIPE_DETECTION_THRESHOLD = 40f
    }

    init {
        gestureDetector = GestureDetector(context, GestureListener())
    }
}
