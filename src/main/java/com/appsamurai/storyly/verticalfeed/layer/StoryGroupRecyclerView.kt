/*
 * Shows the stories of one story group as full-size pages in a horizontal, one-page-at-a-time
 * pager. Assigning storylyGroupItem replaces stories, and a DiffUtil pass updates the adapter. The
 * adapter binds each page's story when the page attaches and releases it when the page detaches.
 * Scroll-state changes pause playback while dragging, pick the new selected index once a fling
 * settles, and report it through onCurrentIndexChanged. The lateinit handlers and storylyTracker
 * must be assigned before pages are created or scrolled, or the first read throws
 * UninitializedPropertyAccessException.
 */
package com.appsamurai.storyly.verticalfeed.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.children
import androidx.core.view.contains
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.appsamurai.storyly.R
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.StorylyTracker
import com.appsamurai.storyly.data.StoryGroupItem
import com.appsamurai.storyly.data.StoryItem
import com.appsamurai.storyly.data.UserActionType
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.util.LayoutDirectionUtils
import com.appsamurai.storyly.util.StoryListUtils
import com.appsamurai.storyly.util.ui.ChildViewUtils
import com.appsamurai.storyly.util.ui.SwipeGestureDetector
import com.appsamurai.storyly.verticalfeed.StorylyVerticalFeedPresenterView
import com.appsamurai.storyly.verticalfeed.config.StorylyVerticalFeedConfig
import com.appsamurai.storyly.verticalfeed.util.ActionManager
import kotlinx.serialization.json.JsonObject
import kotlin.properties.Delegates

internal class StoryGroupRecyclerView(
    context: Context,
    private val config: StorylyVerticalFeedConfig,
    private val localizationManager: LocalizationManager,
) : RecyclerView(context) {
    private val linearLayoutManager: LinearLayoutManager by lazy {
        object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            /**
             * Asks for one viewport width of extra layout space, so the neighbouring page is laid
             * out before it scrolls into view.
             */
            override fun getExtraLayoutSpace(state: State?): Int {
                return width
            }
        }
    }
    /**
     * Every assignment diffs the old list against the new one and dispatches only the changes.
     * This relies on adapter still being the StoryGroupAdapter installed in init; any other
     * adapter fails the cast.
     */
    var stories: List<StoryItem> by Delegates.observable(ArrayList()) { _, oldList, newList ->
        val storyGroupAdapter = adapter as StoryGroupAdapter

        DiffUtil.calculateDiff(
            StoryGroupDiffCallback(
                oldList = oldList,
                newList = newList,
                adapter = storyGroupAdapter
            )
        )
            .dispatchUpdatesTo(storyGroupAdapter)
    }
    /**
     * Last scroll state seen. It lets an IDLE after SETTLING (a snap finished) be told apart from
     * an IDLE reached straight from a drag.
     */
    private var scrollState = SCROLL_STATE_IDLE
    /**
     * Set true by every dispatched touch. Cleared when scrolling goes idle with a page fully
     * visible.
     */
    internal var horizontalScrollActive = false
    /**
     * Backing value for selectedStoryIndex, so the getter never yields null.
     */
    private var selectedIndex = 0

    internal var storylyGroupItem: StoryGroupItem? = null
        set(value) {
            field = value
            // A null group empties the pager, which removes every page through the diff.
            stories = value?.stories ?: ArrayList()
        }
    lateinit var storylyTracker: StorylyTracker
    /**
     * The handler values are copied when the manager is first built. They must be assigned before
     * first access, and later reassignments of those properties do not reach the manager.
     */
    internal val actionManager: ActionManager by lazy {
        ActionManager().apply {
            onClick = this@StoryGroupRecyclerView.onClick
            onTouch = touch@{ view, event ->
                if (
                    view !is ViewGroup ||
                    (this@StoryGroupRecyclerView.findViewByPosition(selectedStoryIndex ?: 0) as? ViewGroup)
                        ?.contains(view) != true
                ) {
                    // Touches only reach the action manager when they come from inside the page
                    // at the selected position (position 0 if none is selected); anything else
                    // returns false so it is not consumed.
                    return@touch false
                }

                // dispatchTouch always returns false, so the touch is reported as not consumed
                // even when it is forwarded.
                StoryGroupRecyclerView.dispatchTouch(
                    this@StoryGroupRecyclerView,
                    view,
                    event,
                )
            }
            onOverlayVisibilityChange = this@StoryGroupRecyclerView.onOverlayVisibilityChange
            onPause = this@StoryGroupRecyclerView.onPause
            onResume = this@StoryGroupRecyclerView.onResume
            onControlsVisibilityToggle = this@StoryGroupRecyclerView.onControlsVisibilityToggle
        }
    }
    internal var onProductsRequested: ((StoryGroupItem?, StoryItem) -> Unit)? = null

    init {
        id = R.id.st_storyly_group_recycler_view
        setBackgroundColor(Color.TRANSPARENT)
        setHasFixedSize(true)
        // With a cache size of 0, pages scrolled off are not kept in the view cache. Together with
        // release() on detach, this limits how many pages hold loaded content.
        setItemViewCacheSize(0)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        contentDescription = ""

        layoutManager = linearLayoutManager

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        horizontalScrollActive = false
        adapter = StoryGroupAdapter()
        // Snaps to a single page after each drag or fling, which is why IDLE after SETTLING marks
        // a page change.
        PagerSnapHelper().attachToRecyclerView(this)
        // The direction chosen here decides which visible-position lookup onScrollStateChanged
        // uses.
        layoutDirection = config.layoutDirection.layoutDirection
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        var isAttachedToPresenter = false
        var tempView: View? = this
        // Walks up the parent chain looking for a presenter view among the ancestors.
        while (tempView != null) {
            if (tempView is StorylyVerticalFeedPresenterView) {
                isAttachedToPresenter = true
                break
            }
            tempView = tempView.parent as? View
        }
        if (isAttachedToPresenter) {
            // Inside a presenter, raw touches go to the action manager. Because the listener
            // returns false, the RecyclerView still receives them and can scroll.
            setOnTouchListener { view, event -> dispatchTouch(this, view, event) }
        } else {
            // Outside a presenter, only vertical swipes are handled: up shows the overlay and down
            // hides it. A new detector is set up on every attach.
            SwipeGestureDetector(this).apply {
                swipeUpHandler = {
                    onOverlayVisibilityChange(true)
                }

                swipeDownHandler = {
                    onOverlayVisibilityChange(false)
                }
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)

        // SETTLING only records the state. The page change is resolved at the following IDLE.
        if (state == SCROLL_STATE_SETTLING) {
            scrollState = state
            return
        }

        when (state) {
            SCROLL_STATE_DRAGGING -> {
                // A drag over a single page cannot change the selection, so playback keeps
                // running.
                if (1 < stories.size) { // Prevent auto pause when there is only 1 story group.
                    onPause()
                }
            }
            SCROLL_STATE_IDLE -> {
                // Resets each page's state once movement stops.
                children.forEach { ChildViewUtils.resetState(it) }
                // True when no page is fully visible, that is, the pager rests between pages. In
                // that case horizontalScrollActive stays as it is.
                val isScrolledLeft = (layoutManager as? LinearLayoutManager)
                    ?.findFirstCompletelyVisibleItemPosition()
                    ?.let { it == -1 } ?: false

                if (!isScrolledLeft) {
                    horizontalScrollActive = false
                }

                if (scrollState == SCROLL_STATE_SETTLING) {
                    // After a snap only one page is visible. RTL reads the first visible position
                    // and LTR the last; for example, an LTR swipe from page 0 to page 1 yields 1.
                    val storyIndex: Int? = (layoutManager as? LinearLayoutManager)
                        ?.let { layoutManager ->
                            if (LayoutDirectionUtils.isRtl(this)) {
                                layoutManager.findFirstVisibleItemPosition().takeUnless { it == -1 }
                            } else {
                                layoutManager.findLastVisibleItemPosition().takeUnless { it == -1 }
                            }
                        }

                    if (storyIndex == null) {
                        return
                    }
                    // The setter stores the index, calls onCurrentIndexChanged and scrolls to it.
                    selectedStoryIndex = storyIndex
                    if (selectedStoryIndex == null || storyIndex != selectedStoryIndex) {
                        selectedStoryIndex = storyIndex
                    } else if (1 < stories.size) { // Prevent resuming if it's only 1 story
                        onResume()
                    }
                    horizontalScrollActive = false
                }
            }
        }
        // Records DRAGGING and IDLE so the next IDLE can compare against it.
        scrollState = state
    }

    // Methods
    private var selectedStoryIndex: Int?
        get() = selectedIndex
        set(value) {
            // Null is ignored, leaving the current selection unchanged.
            if (value == null) {
                return
            }

            selectedIndex = value

            layoutManager = linearLayoutManager
            onCurrentIndexChanged(
                value
            )
            scrollToPosition(value)
        }

    inner class StoryGroupAdapter :
        Adapter<StoryGroupAdapter.StoryGroupViewHolder>(),
        StoryGroupAdapterContract {
        inner class StoryGroupViewHolder(val storylyGroupView: StoryGroupView) :
            ViewHolder(storylyGroupView)

        override fun getItemCount(): Int {
            return stories.size
        }

        /**
         * Binding passes only the group. The per-story binding happens in onViewAttachedToWindow,
         * so pages are loaded only when they reach the window.
         */
        override fun onBindViewHolder(holder: StoryGroupViewHolder, position: Int) {
            holder.storylyGroupView.storylyGroupItem = storylyGroupItem
        }

        /**
         * Reads storylyTracker and the lateinit handlers, so they must be set before the first
         * layout creates pages.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryGroupViewHolder {
            return StoryGroupViewHolder(
                StoryGroupView(
                    context = context,
                    config = config,
                    storylyTracker = storylyTracker,
                    localizationManager = localizationManager
                ).also {
                    it.onUserActionClicked = this@StoryGroupRecyclerView.onUserActionClicked
                    it.onUserReaction = this@StoryGroupRecyclerView.onUserReaction
                    it.onUserInteractionStarted = this@StoryGroupRecyclerView.onUserInteractionStarted
                    it.onUserInteractionEnded = this@StoryGroupRecyclerView.onUserInteractionEnded
                    it.onMetadataPartsReady = this@StoryGroupRecyclerView.onMetadataPartsReady
                    it.onAllLayersAdded = this@StoryGroupRecyclerView.onAllLayersAdded
                    it.onAllLayersLoaded = this@StoryGroupRecyclerView.onAllLayersLoaded
                    it.onLayerLoadFail = this@StoryGroupRecyclerView.onLayerLoadFail
                    it.onBufferStart = this@StoryGroupRecyclerView.onBufferStart
                    it.onBufferEnd = this@StoryGroupRecyclerView.onBufferEnd
                    it.onNextClick = this@StoryGroupRecyclerView.onNextClick
                    it.onSessionTimeUpdated = this@StoryGroupRecyclerView.onSessionTimeUpdated
                    it.onCompleted = this@StoryGroupRecyclerView.onCompleted
                    it.onLayerLoadBegin = this@StoryGroupRecyclerView.onLayerLoadBegin
                    // MATCH_PARENT makes each page exactly one pager width, which the snap helper
                    // and the extra layout space assume.
                    it.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            )
        }

        // Binds the story item to the view and starts loading it before the next draw.
        override fun onViewAttachedToWindow(holder: StoryGroupViewHolder) {
            super.onViewAttachedToWindow(holder)
            // The story is looked up by the holder's current adapter position. If no story is
            // found, the page stays unbound and no callbacks fire.
            StoryListUtils.findStoryAt(stories, holder.bindingAdapterPosition)?.let { storyItem ->
                onProductsRequested?.invoke(storylyGroupItem, storyItem)
                holder.storylyGroupView.apply {
                    this.storylyItem = storyItem
                    // A fresh listener replaces any left over from the page's previous story,
                    // since holders are reused.
                    listener = StoryGroupViewListener() // reset the listeners again
                    onLayerLoadBegin()
                    // BindAction runs once, just before the page's next draw, by which time it has
                    // been measured and laid out.
                    OneShotPreDrawListener.add(
                        /* view = */ this,
                        /* runnable = */ BindAction(
                            this,
                            this,
                            storyItem
                        )
                    )
                }
            }
        }

        // Releases the view once it leaves the window.
        override fun onViewDetachedFromWindow(holder: StoryGroupViewHolder) {
            super.onViewDetachedFromWindow(holder)
            // Frees the page's content as soon as it scrolls off or the list shrinks.
            holder.storylyGroupView.release()
        }
    }

    /**
     * pause, resume, togglePause, sendSessionTime and captureFrame act only on the page at the
     * selected index, and only while it is laid out; otherwise they do nothing or return null.
     */
    fun resume() {
        val currentPosition = selectedStoryIndex
        (findViewByPosition(currentPosition) as? StoryGroupView)
            ?.apply {
                paused = false
                listener?.onEvent(ResumeEvent)
            }
    }

    fun pause() {
        val currentPosition = selectedStoryIndex
        (findViewByPosition(currentPosition) as? StoryGroupView)
            ?.apply {
                paused = true
                listener?.onEvent(PauseEvent)
            }
    }

    /**
     * Flips the paused flag on the current page and sends the event that matches the new state.
     */
    fun togglePause() {
        val currentPosition = selectedStoryIndex
        (findViewByPosition(currentPosition) as? StoryGroupView)
            ?.let { currentView ->
                if (currentView.paused) {
                    currentView.paused = false
                    currentView.listener?.onEvent(ResumeEvent)
                } else {
                    currentView.paused = true
                    currentView.listener?.onEvent(PauseEvent)
                }
            }
    }

    // Returns the StoryGroupView laid out at the given adapter position, if any.
    private fun findViewByPosition(position: Int?): StoryGroupView? {
        // With a null position, no lookup is made.
        if (position == null) return null

        return (layoutManager as? LinearLayoutManager)?.findViewByPosition(position) as? StoryGroupView
    }

    /**
     * The index and scroll state reset at once, without scrolling or calling
     * onCurrentIndexChanged. The clearing is posted, so it runs after the current main-thread
     * message finishes.
     */
    fun resetToFirst() {
        selectedIndex = 0
        scrollState = SCROLL_STATE_IDLE

        Handler(Looper.getMainLooper()).post {
            StoryGroupRecyclerView.clearStories(this)
        }
    }

    fun sendSessionTime(sessionTime: Long) {
        val currentPosition = selectedStoryIndex
        (findViewByPosition(currentPosition) as? StoryGroupView)
            ?.apply {
                listener?.onEvent(SessionTimeEvent(sessionTime))
            }
    }

    /**
     * shouldBlur is passed through unchanged to the current page's own capture.
     */
    fun captureFrame(shouldBlur: Boolean): Bitmap? {
        val currentPosition = selectedStoryIndex
        val currentView = (findViewByPosition(currentPosition) as? StoryGroupView)

        return currentView?.captureFrame(
            shouldBlur = shouldBlur
        )
    }

    interface StoryGroupAdapterContract

    // region EventHandlers
    internal lateinit var onClick: () -> Unit
    /**
     * Event callbacks supplied by the owner. Most are handed to each new StoryGroupView or to the
     * action manager; onCurrentIndexChanged, onPause and onResume are also called from the scroll
     * and selection logic here.
     */
    internal lateinit var onCurrentIndexChanged: (Int) -> Unit
    internal lateinit var onCompleted: () -> Unit
    internal lateinit var onMetadataPartsReady: (List<Pair<Int, Float>>) -> Unit
    internal lateinit var onUserActionClicked: (UserActionType, String, List<STRProductItem>?) -> Unit
    internal lateinit var onUserReaction: (
        AnalyticsEvent, UserActionType, StoryComponent, custom: JsonObject, onReady: (Boolean) -> Unit
    ) -> Unit
    internal lateinit var onUserInteractionStarted: () -> Unit
    internal lateinit var onUserInteractionEnded: () -> Unit
    internal lateinit var onResume: () -> Unit
    internal lateinit var onPause: () -> Unit
    internal lateinit var onOverlayVisibilityChange: (visible: Boolean) -> Unit
    internal lateinit var onControlsVisibilityToggle: () -> Unit
    internal lateinit var onAllLayersAdded: (Int) -> Unit
    internal lateinit var onAllLayersLoaded: () -> Unit
    internal lateinit var onLayerLoadFail: () -> Unit
    internal lateinit var onBufferStart: () -> Unit
    internal lateinit var onBufferEnd: () -> Unit
    internal lateinit var onNextClick: (hasNext: Boolean) -> Unit
    internal lateinit var onLayerLoadBegin: () -> Unit
    internal lateinit var onSessionTimeUpdated: (Long) -> Unit
    internal lateinit var onDismissed: () -> Unit
    // endregion EventHandlers

    companion object {
        // Methods
        // Releases the current view and clears the story list.
        private fun clearStories(storyGroupRecyclerView: StoryGroupRecyclerView) {
            // By the time this runs, resetToFirst has already set the index to 0, so the page at
            // position 0 is released if it is laid out.
            storyGroupRecyclerView.findViewByPosition(storyGroupRecyclerView.selectedStoryIndex)
                ?.release()

            // An empty list makes the diff remove every remaining page.
            storyGroupRecyclerView.stories = ArrayList()
        }

        private fun dispatchTouch(
            storyGroupRecyclerView: StoryGroupRecyclerView,
            view: View,
            event: MotionEvent
        ): Boolean {
            // Marks a horizontal interaction as in progress until the next settled IDLE clears it.
            storyGroupRecyclerView.horizontalScrollActive = true
            // Gives the action manager the current pager size on every touch, so it works even
            // after a resize.
            storyGroupRecyclerView.actionManager.setData(
                parentArea = Pair(storyGroupRecyclerView.width, storyGroupRecyclerView.height)
            )
            storyGroupRecyclerView.actionManager.actionListener?.onTouchEvent(event)

            return false
        }
    }
}
