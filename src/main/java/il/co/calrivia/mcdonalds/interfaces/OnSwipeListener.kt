/*
 * Callback fired when a swipe ends, carrying its direction, whether all rows are closed, and a
 * Translations object.
 */
package il.co.calrivia.mcdonalds.interfaces

import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeDirection
import il.co.calrivia.utils.Translations

interface OnSwipeListener{
    fun onSwipeFinished(direction: SwipeDirection, isAllRowsClosed: Boolean, translators: Translations)
}
