/*
 * Per-row swipe contract: asks whether a direction has actions or should dismiss, and reports
 * swipes and when a swipe finishes.
 */
package il.co.calrivia.mcdonalds.interfaces

import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeDirection

interface SwipeActionListener {
    fun onSwipe(position: IntArray, direction: Array<out SwipeDirection>)
    fun hasActions(position: Int, direction: SwipeDirection): Boolean
    fun shouldDismiss(position: Int, direction: SwipeDirection): Boolean
    fun onSwipeFinished(direction: SwipeDirection, isAllRowsClosed: Boolean, position: Int)
}
