package il.co.calrivia.mcdonalds.custom_views.swipe_list_library

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * One list row: the swipe backgrounds first (child 0 is the options holder), the content view on
 * top. It remembers whether it is opened and the side it was opened to.
 */
class SwipeViewGroup(context: Context) : FrameLayout(context) {
    private var contentView: View? = null
    private var visibleView = SwipeDirection.DIRECTION_NEUTRAL
    private val backgroundMap = HashMap<SwipeDirection, View>()
    private var swipeTouchListener: OnTouchListener? = null

    val parentViewMap = HashMap<Int, View>()
    var isOpened = false
    var downX = 0f
    var downY = 0f
    var swipeMode: SwipeDirection? = null

    init {
        // Clicks reach the ListView even when the row holds clickable views.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /**
     * A second background for the same direction removes the first, so each direction has at most
     * one child here. New backgrounds start invisible until showBackground picks them. Add them
     * before setContentView: FrameLayout draws later children on top, so the content has to be
     * added last.
     */
    fun addBackground(background: View, direction: SwipeDirection): SwipeViewGroup {
        backgroundMap[direction]?.let { removeView(it) }
        background.visibility = View.INVISIBLE
        backgroundMap[direction] = background
        addView(background)
        return this
    }

    /**
     * Shows the background of the direction and hides the one shown before; a direction without
     * a background changes nothing.
     */
    fun showBackground(direction: SwipeDirection, dimBackground: Boolean) {
        // NEUTRAL is always accepted and only hides the current background.
        if (direction != SwipeDirection.DIRECTION_NEUTRAL && backgroundMap[direction] == null) return
        if (visibleView != SwipeDirection.DIRECTION_NEUTRAL) backgroundMap[visibleView]?.visibility = View.INVISIBLE
        if (direction != SwipeDirection.DIRECTION_NEUTRAL) {
            val background = backgroundMap[direction]!!
            background.visibility = View.VISIBLE
            background.alpha = if (dimBackground) 0.4f else 1f
        }
        visibleView = direction
    }

    fun setContentView(contentView: View): SwipeViewGroup {
        this.contentView?.let { removeView(it) }
        addView(contentView)
        this.contentView = contentView
        return this
    }

    fun getContentView(): View? {
        return contentView
    }

    /**
     * Moves each background past the edge it swipes in from.
     */
    fun translateBackgrounds() {
        // Without this, backgrounds moved past the row's edge would be cut off when drawn.
        clipChildren = false
        for ((direction, background) in backgroundMap) {
            // Left backgrounds move right by their own width and the others move left. For
            // example, a 300 px background goes to +300 or -300. Before layout the width is 0, so
            // nothing moves.
            val signum = if (direction.isLeft) 1 else -1
            background.translationX = (signum * background.width).toFloat()
        }
    }

    fun setSwipeTouchListener(swipeTouchListener: OnTouchListener?): SwipeViewGroup {
        this.swipeTouchListener = swipeTouchListener
        return this
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Once the swipe listener takes the gesture, the children stop getting it.
        return super.onInterceptTouchEvent(ev) || swipeTouchListener?.onTouch(this, ev) == true
    }

    /**
     * With no listener the row consumes no touch.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return swipeTouchListener?.onTouch(this, ev) == true
    }
}
