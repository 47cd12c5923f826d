/*
 * Drives a DrawerLayout whose two FrameLayout containers each host one view supplied by the
 * caller. openLeftDrawer or openRightDrawer fills a container, unlocks the layout and opens it,
 * and sets isDrawerOpened, which blocks a second open until the drawer closes. A DrawerListener
 * registered at construction passes open and close events to the callback from the latest open and
 * to a list of lasting listeners. On close it relocks the layout, clears the flag and empties both
 * containers.
 */
package il.co.calrivia.base

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import il.co.calrivia.utils.LoggingHelper

class DrawerManager(
    private val drawerLayout: DrawerLayout,
    private val drawerViewLeft: FrameLayout,
    private val drawerViewRight: FrameLayout
) {

    /**
     * Filled by addDrawerFinishedListener and never removed here, so each listener is notified on
     * every later open and close, and twice if it was added twice.
     */
    private val drawerFinishedActionListeners: MutableList<DrawerFinishedActionListener>

    var isDrawerOpened = false
        private set

    /**
     * Holds the callback given with the latest open. Each open replaces it, and a close does not
     * clear it.
     */
    private var drawerFinishedActionListener: DrawerFinishedActionListener? = null

    init {
        initDrawerListener()
        closeDrawer()
        drawerFinishedActionListeners = ArrayList()
    }

    private fun initDrawerListener() {
        val drawerListener: DrawerLayout.DrawerListener = object : DrawerLayout.DrawerListener {

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
                LoggingHelper.entering()
                // Notifies only while the drawer at GravityCompat.END reports open.
                if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    if (drawerFinishedActionListener != null) {
                        drawerFinishedActionListener!!.onDrawerLayoutOpened()
                    }
                    for (drawerFinishedActionListener in drawerFinishedActionListeners) {
                        drawerFinishedActionListener.onDrawerLayoutOpened()
                    }
                }
            }

            override fun onDrawerClosed(v: View) {
                LoggingHelper.entering()
                if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    if (drawerFinishedActionListener != null) {
                        drawerFinishedActionListener!!.onDrawerLayoutClosed()
                    }
                    for (drawerFinishedActionListener in drawerFinishedActionListeners) {
                        drawerFinishedActionListener.onDrawerLayoutClosed()
                    }
                    // Resetting here is what lets the next openDrawer pass its guard. Clearing
                    // both containers drops the view that was shown.
                    closeDrawer()
                    drawerViewLeft.removeAllViews()
                    drawerViewRight.removeAllViews()
                }
            }

            override fun onDrawerStateChanged(newState: Int) {
                LoggingHelper.d("state:$newState")
            }
        }
        drawerLayout.addDrawerListener(drawerListener)
    }

    /**
     * True only when both containers are LOCKED_OPEN, so the LOCKED_CLOSED mode set by closeDrawer
     * gives false.
     */
    val isDrawerLocked: Boolean
        get() = drawerLayout.getDrawerLockMode(drawerViewLeft) == DrawerLayout.LOCK_MODE_LOCKED_OPEN && drawerLayout.getDrawerLockMode(drawerViewRight) == DrawerLayout.LOCK_MODE_LOCKED_OPEN

    fun isViewVisible(view: View) = isDrawerViewContains(drawerViewLeft, view) || isDrawerViewContains(drawerViewRight, view)

    /**
     * Compares only the first child, by reference. An empty container gives null and so false.
     */
    private fun isDrawerViewContains(drawerViewSide: FrameLayout, view: View) = drawerViewSide.getChildAt(0)?.let { it == view } ?: false

    fun closeDrawer() {
        isDrawerOpened = false
        // Locking closed stops the user from swiping a drawer open until openDrawer unlocks it.
        drawerLayout.isEnabled = false
        drawerLayout.closeDrawers()
        drawerLayout.isFocusableInTouchMode = false
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun openLeftDrawer(view: View, onFinishSlideCallback: DrawerFinishedActionListener) {
        openDrawer(drawerViewLeft, view, onFinishSlideCallback)
    }

    /**
     * Opens right drawer view.
     *
     * @param view                  view to display
     * @param onFinishSlideCallback callback to handle finished opening action
     */
    fun openRightDrawer(view: View, onFinishSlideCallback: DrawerFinishedActionListener) {
        openDrawer(drawerViewRight, view, onFinishSlideCallback)
    }

    private fun openDrawer(drawerViewSide: FrameLayout, view: View, onFinishSlideCallback: DrawerFinishedActionListener) {
        if (isDrawerOpened) {
            return // this will prevent from displaying 2 pages on both right and left side!
        }
        isDrawerOpened = true
        drawerLayout.isEnabled = true
        LoggingHelper.entering()
        // Replaces any earlier child so the container holds only the new view.
        drawerViewSide.removeAllViews()
        drawerViewSide.addView(view)
        drawerFinishedActionListener = onFinishSlideCallback
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        drawerLayout.openDrawer(drawerViewSide)
    }

    fun addDrawerFinishedListener(drawerFinishedAction: DrawerFinishedActionListener) {
        LoggingHelper.entering()
        drawerFinishedActionListeners.add(drawerFinishedAction)
    }

    interface DrawerFinishedActionListener {
        fun onDrawerLayoutOpened()

        fun onDrawerLayoutClosed()
    }
}
