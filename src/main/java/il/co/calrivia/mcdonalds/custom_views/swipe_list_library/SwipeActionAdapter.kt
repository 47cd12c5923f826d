/*
 * Wraps a BaseAdapter so that each row sits in a SwipeViewGroup, with the registered direction
 * backgrounds behind the wrapped row. setListView creates a SwipeActionTouchListener and installs
 * it as the list's touch and scroll listener. Swipe decisions come back through the
 * ActionCallbacks methods and are forwarded to the SwipeActionListener; with none set they answer
 * false and do nothing. Backgrounds and the touch listener are attached only when a new row group
 * is created, so addBackground and setListView belong before the list first shows rows. Row open
 * and close calls do nothing before setListView.
 */
package il.co.calrivia.mcdonalds.custom_views.swipe_list_library

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import il.co.calrivia.mcdonalds.interfaces.LastRowCloseListener
import il.co.calrivia.mcdonalds.interfaces.SwipeActionListener

/**
 * Wraps a list adapter so that every row is a SwipeViewGroup with the added backgrounds behind
 * it; the swipe gestures come from a SwipeActionTouchListener on the list.
 */
class SwipeActionAdapter(baseAdapter: BaseAdapter) : DecoratorAdapter(baseAdapter), SwipeActionTouchListener.ActionCallbacks {
    private var touchListener: SwipeActionTouchListener? = null
    private var swipeActionListener: SwipeActionListener? = null
    /**
     * Holds one layout per direction; adding a direction again replaces its earlier id. Row groups
     * created earlier keep the backgrounds they were built with.
     */
    private val backgroundResIds = HashMap<SwipeDirection, Int>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is cast back to SwipeViewGroup, which holds as long as every recycled
        // row came from this method.
        var output = convertView as SwipeViewGroup?
        if (output == null) {
            output = SwipeViewGroup(parent.context)
            for ((direction, resId) in backgroundResIds) {
                output.addBackground(View.inflate(parent.context, resId, null), direction)
            }
            // A row created before setListView gets a null touch listener and keeps it, since the
            // listener is set only here.
            output.setSwipeTouchListener(touchListener)
        }
        // The row group is the parent the wrapped adapter gets, so it can fill the backgrounds.
        output.setContentView(super.getView(position, output.getContentView(), output))
        return output
    }

    override fun hasActions(position: Int, swipeDirection: SwipeDirection): Boolean {
        // With no listener, no row has actions in any direction.
        return swipeActionListener?.hasActions(position, swipeDirection) ?: false
    }

    override fun onPreAction(listView: ListView, position: Int, swipeMode: SwipeDirection): Boolean {
        // Asks the listener whether the swiped row should be dismissed. The answer is false when
        // no listener is set.
        return swipeActionListener?.shouldDismiss(position, swipeMode) ?: false
    }

    override fun onAction(listView: ListView, reverseSortedPositions: IntArray, directions: Array<SwipeDirection>) {
        swipeActionListener?.onSwipe(reverseSortedPositions, directions)
    }

    fun setListView(listView: ListView): SwipeActionAdapter {
        val listener = SwipeActionTouchListener(listView, this)
        touchListener = listener
        // Replaces any touch listener and scroll listener the list already had.
        listView.setOnTouchListener(listener)
        listView.setOnScrollListener(listener.makeScrollListener())
        // With clipping off, the list lets a sliding row draw beyond its bounds.
        listView.clipChildren = false
        // Passes on a listener that was set before setListView, so the two setters work in either
        // order.
        listener.setSwipeActionListener(swipeActionListener)
        return this
    }

    fun addBackground(direction: SwipeDirection, resId: Int): SwipeActionAdapter {
        backgroundResIds[direction] = resId
        return this
    }

    fun setSwipeActionListener(swipeActionListener: SwipeActionListener?): SwipeActionAdapter {
        this.swipeActionListener = swipeActionListener
        // Keeps an existing touch listener in step with the new listener, including when it is set
        // to null.
        touchListener?.setSwipeActionListener(swipeActionListener)
        return this
    }

    /**
     * True when the last tap landed on the row itself and not on one of its swipe options.
     */
    val isItemClicked: Boolean
        get() = touchListener?.isItemClick ?: false

    /**
     * All the row open and close calls below do nothing until setListView has created the touch
     * listener.
     */
    fun openRow(position: Int, direction: SwipeDirection, shouldAnimate: Boolean) {
        touchListener?.openRow(position, direction, shouldAnimate)
    }

    fun openRow(position: Int, direction: SwipeDirection, shouldAnimate: Boolean, view: SwipeViewGroup?) {
        touchListener?.openRow(position, direction, shouldAnimate, view)
    }

    fun openAllRows(direction: SwipeDirection) {
        touchListener?.openAllRows(direction)
    }

    fun closeRow(position: Int, shouldAnimate: Boolean, listener: LastRowCloseListener?) {
        touchListener?.closeRow(position, listener, shouldAnimate)
    }

    fun closeRow(position: Int, shouldAnimate: Boolean, view: SwipeViewGroup?, listener: LastRowCloseListener?) {
        touchListener?.closeRow(position, listener, shouldAnimate, view)
    }

    fun closeAllRows() {
        touchListener?.closeAllRows()
    }
}
