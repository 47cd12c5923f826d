/*
 * Turns horizontal drags on ListView rows into gestures that slide a row sideways to reveal its
 * option buttons. Each swipeable row is expected to be a SwipeViewGroup whose first child holds
 * the options and whose content is translated to expose them. onTouch follows one gesture at a
 * time through shared fields. ACTION_DOWN hit-tests the row and measures the width of its visible
 * options. ACTION_MOVE keeps the row's translation between zero and that width, and ACTION_UP
 * either leaves an opened row at rest, sends a tap to the option under the finger, or animates the
 * row back to zero. openRow and closeRow apply the same translations from code, and listeners are
 * told whether every visible row is back at screen x 0.
 */
package il.co.calrivia.mcdonalds.custom_views.swipe_list_library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.SmartAdapterView;
import il.co.calrivia.mcdonalds.application.McApplication;
import il.co.calrivia.mcdonalds.interfaces.LastRowCloseListener;
import il.co.calrivia.mcdonalds.interfaces.SwipeActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A ListView touch listener for creating a swipable list of items.
 * <p/>
 * <p>
 * This touch listener recognizes swipes across each item in the view. The
 * individual items are set to translate across the view to reveal the item
 * swiped.
 * </p>
 * <p>
 * Items can be swiped to the left and the right. Each direction will execute a
 * different action.
 * </p>
 */
public class SwipeActionTouchListener implements View.OnTouchListener {

    private static final int MIN_DISTANCE = 300;
    /**
     * Starts at 1 so that onTouch keeps reading the list width until a laid-out width of at least
     * 2 is seen; it is multiplied by mNormalSwipeFraction for the dimming threshold.
     */
    private int mViewWidth = 1;
    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    /**
     * Duration used by every animated open, close and slide-back; 0 is passed instead when a
     * caller asks for no animation.
     */
    private long mAnimationTime;

    private ListView mListView;
    private ActionCallbacks mCallbacks;

    /**
     * Becomes true once a drag passes the touch slop, or when openRow translates a row;
     * ACTION_MOVE only moves the row while it is set, and it is cleared on up, cancel or when
     * closeRow's animation ends.
     */
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    /**
     * Adapter position of the touched row, passed to mCallbacks.hasActions; it is set back to
     * ListView.INVALID_POSITION when a gesture ends.
     */
    private int mDownPosition;
    /**
     * The view actually translated: the whole row, or only its content view when fixed backgrounds
     * are on. It is null between gestures.
     */
    private View mDownView;
    /**
     * Raw screen coordinates of ACTION_DOWN; every deltaX in onTouch is measured from mDownX.
     */
    private float mDownX, mDownY;
    /**
     * Set through setEnabled; while true, new downs and moves are ignored, but up and cancel still
     * run so a gesture already in progress can finish.
     */
    private boolean mPaused;
    private float mLastTouchX, mLastTouchY;

    private boolean mFadeOut = false;
    private boolean mFixedBackgrounds = false;
    private boolean mDimBackgrounds = false;

    /**
     * Fraction of the list width below which a drag dims the background when dimming is on; for
     * example, a 1080px list gives 1080 × 0.25 = 270px.
     */
    private float mNormalSwipeFraction = 0.25f;
    private float mFarSwipeFraction = 0.5f;
    // Client attributes
    private int CLICK_ACTION_THRESHHOLD = 50;
    private boolean mFar;
    private List<PendingDismissData> mPendingDismisses = new ArrayList<PendingDismissData>();
    private int mDismissAnimationRefCount = 0;
    /**
     * Direction of the current gesture, chosen in ACTION_MOVE and reset to DIRECTION_NEUTRAL when
     * the gesture ends; it is also read by the animation end callbacks to pick which background to
     * show or hide.
     */
    private SwipeDirection mDirection = SwipeDirection.DIRECTION_NEUTRAL;
    /**
     * Summed width of the visible option groups, computed by calculateWidth. It bounds how far a
     * row may translate. The field is shared by all rows and is recomputed on each down, each
     * swiping move and each openRow.
     */
    private int optionsViewWidth = 0;
    /**
     * Number of visible option groups of the last row measured; zero makes ACTION_DOWN decline the
     * gesture and makes openRow stop without translating.
     */
    private int numberOfSwipeOptions = 0;
    private boolean swipeOpened = false;
    private int MIN_LOCK_DISTANCE = 30;
    private boolean motionInterceptDisallowed = false;
    private float downX;
    private float upX;
    private float startX = 0;
    private float startY = 0;
    private boolean isItemClick;
    /**
     * Adapter position (or group position for an ExpandableListView) of the row last touched or
     * clicked; it is reported to SwipeActionListener.onSwipeFinished and exposed through
     * getCurrentListPosition.
     */
    private int currentListPosition = 0;
    private SwipeActionListener swipeActionListener;
    /**
     * Signed slop recorded when swiping starts (+mSlop for a rightward drag, -mSlop for a leftward
     * one); the closed-row left drag subtracts it so the row does not jump by the slop distance.
     */
    private int mSwipingSlop;
    /**
     * Row of the current or most recent gesture, or the last row opened or closed from code. It is
     * not cleared between gestures, so later events may still refer to it.
     */
    private SwipeViewGroup mDownViewGroup;
    private SwipeDirection swipeDirection;

    /**
     * Constructs a new swipe-to-action touch listener for the given list view.
     *
     * @param listView  The list view whose items should be dismissable.
     * @param callbacks The callback to trigger when the user has indicated that she would
     *                  like to dismiss one or more list items.
     */
    public SwipeActionTouchListener(ListView listView, ActionCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Sixteen times the platform minimum fling velocity, so only quite fast horizontal flings
        // fall inside the range between this and mMaxFlingVelocity.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // The platform's short animation duration, in milliseconds, read once and used for all row
        // animations.
        mAnimationTime = listView.getContext().getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;

    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss
     * gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        // Stored inverted, so setEnabled(false) pauses tracking and setEnabled(true) resumes it.
        mPaused = !enabled;
    }

    /**
     * Set swipe direction.
     *
     * @param swipeDirection
     */
    public void setSwipeDirection(SwipeDirection swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    /**
     * Set {@link SwipeActionListener}.
     *
     * @param swipeActionListener
     */
    public void setSwipeActionListener(SwipeActionListener swipeActionListener) {
        this.swipeActionListener = swipeActionListener;
    }

    /**
     * Returns an {@link android.widget.AbsListView.OnScrollListener} to be added
     * to the {@link ListView} using
     * {@link ListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)}
     * . If a
     * scroll listener is already assigned, the caller should still pass scroll
     * changes through to this listener. This will ensure that this
     * {@link SwipeActionTouchListener} is paused during list view scrolling.
     *
     * @see SwipeActionTouchListener
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Tracking pauses only while the finger itself scrolls the list; the idle and
                // fling states both re-enable it.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        };
    }

    public void setFadeOut(boolean fadeOut) {
        mFadeOut = fadeOut;
    }

    /**
     * When true, ACTION_DOWN moves only the row's content view and leaves the backgrounds in
     * place; when false, the whole row moves and its backgrounds are translated first.
     */
    public void setFixedBackgrounds(boolean fixedBackgrounds) {
        mFixedBackgrounds = fixedBackgrounds;
    }

    /**
     * When true, ACTION_MOVE asks the row to show its background dimmed until the drag passes the
     * normal swipe fraction of the list width.
     */
    public void setDimBackgrounds(boolean dimBackgrounds) {
        mDimBackgrounds = dimBackgrounds;
    }

    public void setFarSwipeFraction(float farSwipeFraction) {
        mFarSwipeFraction = farSwipeFraction;
    }

    /**
     * Sets the fraction of the list width used as the dimming threshold in ACTION_MOVE.
     */
    public void setNormalSwipeFraction(float normalSwipeFraction) {
        mNormalSwipeFraction = normalSwipeFraction;
    }

    /**
     * Open all rows at the direction
     *
     * @param dir
     */
    public void openAllRows(SwipeDirection dir) {
        // Iterates over the visible children by child index, passing each index as the position,
        // so only rows currently on screen are opened.
        mDirection = dir;
        for (int i = 0; i < mListView.getChildCount(); i++) {
            openRow(i, dir, true);
        }
    }

    /**
     * Opens a row.
     *
     * @param position         position of the list item
     * @param direction        the direction
     * @param shouldAnimation  should animate.
     */
    public void openRow(int position, final SwipeDirection direction, boolean shouldAnimation) {
        // Only acts when the resolved child is a SwipeViewGroup. It also becomes mDownViewGroup,
        // so later touches and closes refer to this row.
        if (mListView.getChildAt(getRealPosition(position)) instanceof SwipeViewGroup) {
            mDownViewGroup = (SwipeViewGroup) mListView.getChildAt(getRealPosition(position));
            openRow(position, direction, shouldAnimation, mDownViewGroup);
        }
    }

    /**
     * Open a row.
     *
     * @param position position of the row.
     * @param direction direction to open.
     * @param shouldAnimation open with animation ?
     * @param view the {@link SwipeViewGroup} view.
     */
    public void openRow(int position, final SwipeDirection direction, final boolean shouldAnimation,
                        final SwipeViewGroup view) {
        // The direction is stored before the listener check, so a call that is vetoed below still
        // changes mDirection.
        mDirection = direction;
        if (swipeActionListener != null) {
            // A registered SwipeActionListener can refuse to open the row for this position and
            // direction; with no listener the row always opens.
            if (!swipeActionListener.hasActions(position, direction)) {
                return;
            }
        }
        if (view != null) {
            final ViewGroup childGroup = (ViewGroup) view.getChildAt(0);
            // The work is posted first to the row and then to its first child, so it runs after
            // messages already queued for both. That way the widths read by getChildWidth come
            // from a finished layout rather than zero.
            view.post(new Runnable() {

                @Override
                public void run() {
                    childGroup.post(new Runnable() {

                        @Override
                        public void run() {
                            view.translateBackgrounds();
                            view.setOpened(true);
                            // Counts all visible direct children of the options holder; when none
                            // are visible the method returns after marking the row opened but
                            // without moving it.
                            numberOfSwipeOptions = getNumberOfVisibleViews(childGroup);
                            if (numberOfSwipeOptions == 0)
                                return;
                            getChildWidth(view);
                            mSwiping = true;
                            // The row moves by the full options width: for example, options 240px
                            // wide give +240 for a right opening and -240 for a left one.
                            float translationX = (float) optionsViewWidth;
                            if (direction.isLeft()) {
                                translationX = -optionsViewWidth;
                            }
                            // With no animation the duration is 0, but the end listener still
                            // fires, so the background is always shown once the row reaches its
                            // opened position.
                            view.animate()
                                    .translationX(translationX)
                                    .alpha(1)
                                    .setDuration(shouldAnimation ? mAnimationTime : 0)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            view.showBackground(mDirection, true);
                                        }
                                    });
                        }
                    });
                }
            });
        }
    }

    /**
     * Counts visible direct children of any type, whereas getOptionsChildVisibleView counts only
     * visible ViewGroup children.
     */
    private int getNumberOfVisibleViews(ViewGroup parentView) {
        int count = 0;
        for (int i = 0; i < parentView.getChildCount(); i++) {
            if (parentView.getChildAt(i).getVisibility() == View.VISIBLE)
                count++;
        }
        return count;
    }

    /**
     * Close a row.
     *
     * @param position  position of the row.
     * @param shouldAnimation animate ?
     */
    public void closeRow(final int position, LastRowCloseListener listener, boolean shouldAnimation) {
        // Does nothing when the resolved child is not a SwipeViewGroup; otherwise the row also
        // becomes mDownViewGroup.
        if (mListView.getChildAt(getRealPosition(position)) instanceof SwipeViewGroup) {
            mDownViewGroup = (SwipeViewGroup) mListView.getChildAt(getRealPosition(position));
            closeRow(position, listener, shouldAnimation, mDownViewGroup);
        }
    }

    /**
     * Close a row.
     *  @param position position of the row.
     * @param shouldAnimation animate ?
     * @param view the {@link SwipeViewGroup} view.
     *
     */
    public void closeRow(int position, final LastRowCloseListener lastRowCloseListener, boolean shouldAnimation, final SwipeViewGroup view) {
        if (view != null) {
            // Slides the row back to translation 0 at full opacity; only at animation end are the
            // swiping flag, the close listener and the background updated.
            view.animate()
                    .translationX(0)
                    .alpha(1)
                    .setDuration(shouldAnimation ? mAnimationTime : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setOpened(true);
                            mSwiping = false;
                            if (lastRowCloseListener != null) {
                                // The listener receives whether every visible row now rests at
                                // screen x 0, as checked by isAllRowsClosed.
                                lastRowCloseListener.onLastRowClosed(isAllRowsClosed());
                            }
                            if (view != null) {
                                view.showBackground(mDirection, false);
                            }
                        }
                    });
        }
    }

    private int getRealPosition(int position) {
        int visibleChildCount = mListView.getChildCount();
        if (position <= visibleChildCount) {
            return position;
        } else {
            return position > 0 ? position / visibleChildCount + position % visibleChildCount : position;
        }
    }


    /**
     * A row counts as closed only when its left edge is at screen x 0, and the first row that is
     * not stops the loop; with no visible children the result is true.
     */
    public boolean isAllRowsClosed() {
        boolean allClosed = true;
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            int[] locOnScreen = new int[2];
            view.getLocationOnScreen(locOnScreen);
            if (locOnScreen[0] !=
                    0) {
                allClosed = false;
                break;
            }
        }
        return allClosed;
    }

    /**
     * Closes each visible row with animation and no listener, using child indexes as positions.
     */
    public void closeAllRows() {
        for (int i = 0; i < mListView.getChildCount(); i++) {
            closeRow(i, null, true);
        }
    }

    public int getCurrentListPosition() {
        return currentListPosition;
    }

    public boolean isItemClick() {
        return this.isItemClick;
    }

    /**
     * Builds the row's bounds in list coordinates shifted by its current translation, so a row
     * that has been swiped is hit-tested where it appears. For example, left 0, translationX -240
     * and width 1080 give left -240 and right 840.
     */
    private Rect getHitRect(View view) {
        Rect mHitRect = new Rect();
        mHitRect.left = (int) (view.getLeft() + view.getTranslationX());
        mHitRect.top = (int) (view.getTop() + view.getTranslationY());
        mHitRect.right = mHitRect.left + view.getWidth();
        mHitRect.bottom = mHitRect.top + view.getHeight();
        return mHitRect;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The width is read lazily because the list may not have been laid out when this listener
        // was built.
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }

                // View-local start coordinates, compared with the up coordinates by isAClick to
                // tell a tap from a drag.
                startX = motionEvent.getX();
                startY = motionEvent.getY();
                mLastTouchX = startX;
                mLastTouchY = startY;

                // Find the child view that was touched (perform a hit test)
                final Rect rect = new Rect();
                final int childCount = mListView.getChildCount();
                final int[] listViewCoords = new int[2];
                mListView.getLocationOnScreen(listViewCoords);
                // Raw screen coordinates minus the list's screen origin give list-local
                // coordinates, the same space getHitRect returns.
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = mListView.getChildAt(i);
                    if (getHitRect(child).contains(x, y)) {
                        try {
                            // SmartAdapterView rows are never swiped; returning false leaves the
                            // event entirely to the list.
                            if (child instanceof SmartAdapterView) {
                                return false;
                            } else {
                                // Any other row type is cast to SwipeViewGroup; if the cast or the
                                // lookups below throw, the catch branch falls back to the plain
                                // child.
                                mDownViewGroup = ((SwipeViewGroup) child);
                                mDownViewGroup.getParentViewMap().put(i, child);
                                ViewGroup optionsViewHolder = (ViewGroup) mDownViewGroup.

                                        getChildAt(0);

                                // The position comes from the options holder, the row's first
                                // child. For an ExpandableListView, the adapter item id at that
                                // position is read as a packed position and reduced to its group
                                // index.
                                currentListPosition = mListView.getPositionForView(optionsViewHolder);
                                if (mListView instanceof ExpandableListView) {
                                    currentListPosition = ExpandableListView.getPackedPositionGroup(mListView.getAdapter().getItemId(currentListPosition));
                                }

                                // Only visible ViewGroup children count as options; if there are
                                // none, the check after the loop declines the gesture.
                                numberOfSwipeOptions = getOptionsChildVisibleView(optionsViewHolder);

                                // The choice of translated view follows mFixedBackgrounds: the
                                // whole row with its backgrounds moved, or only the content view.
                                if (!mFixedBackgrounds) {
                                    mDownView = child;
                                    mDownViewGroup.translateBackgrounds();
                                } else {
                                    mDownView = mDownViewGroup.getContentView();
                                }
                            }
                            break;
                        } catch (Exception e) {
                            // On failure the list is allowed to intercept touches again and the
                            // raw child is used as the view to move.
                            mListView.requestDisallowInterceptTouchEvent(false);
                            mDownView = child;
                            break;
                        }
                    }
                }

                // A row with no visible option groups cannot be swiped, so the down is left to the
                // list.
                if (numberOfSwipeOptions == 0) {
                    return false;
                }

                // if no view to swipe
                if (mDownViewGroup == null) {
                    return false;
                }
                // opened
                if (mDownViewGroup != null) {
                    int[] coords = new int[2];
                    mDownViewGroup.getLocationOnScreen(coords);
                    getChildWidth(mDownViewGroup);
                    // A row resting open to the left sits at screen x between -optionsViewWidth
                    // and two pixels right of it, allowing for rounding; for example, with a 240px
                    // width any x from -240 to -238 counts as open. It is then marked open in
                    // SWIPE_LEFT mode.
                    if (coords[0] <= -optionsViewWidth + 2 && coords[0] >= -optionsViewWidth) {
                        mDownViewGroup.setDownX(motionEvent.getRawX() - 50);
                        mDownViewGroup.setOpened(true);
                        mDownViewGroup.setSwipeMode(SwipeDirection.SWIPE_LEFT);
                    } else if (coords[0] == optionsViewWidth) {
                        mDownViewGroup.setDownX(motionEvent.getRawX() + 50);
                        mDownViewGroup.setOpened(true);
                        mDownViewGroup.setSwipeMode(SwipeDirection.SWIPE_RIGHT);
                    } else {
                        mDownViewGroup.setOpened(false);
                    }
                }
                // Records the raw down point on the row, the adapter position and a fresh
                // VelocityTracker; ACTION_MOVE and ACTION_UP rely on these.
                if (mDownView != null) {
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    mDownViewGroup.setDownX(mDownX);
                    mDownViewGroup.setDownY(mDownY);
                    mDownPosition = mListView.getPositionForView(mDownView);
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                // A down is never consumed, so the ListView still receives it for its own
                // scrolling and click handling.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Without a recorded down there is nothing to undo.
                if (mDownViewGroup == null || mVelocityTracker == null) {
                    break;
                }
                // Only a row that was actually dragged is animated back to 0; its background is
                // hidden when the animation ends.
                if (mDownView != null && mSwiping) {
                    // cancel
                    mDownView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mDownViewGroup.showBackground(mDirection, false);
                                }
                            });
                }
                // The tracker is recycled and cleared, and the gesture state is reset so the next
                // down starts fresh.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                mDownView = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                mDirection = SwipeDirection.DIRECTION_NEUTRAL;
                mFar = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mDownViewGroup == null) {
                    break;
                }
                // These locals are in view coordinates like startX and startY, and they shadow the
                // upX field.
                float upX = motionEvent.getX();
                float upY = motionEvent.getY();
                // A tap first goes to any option button under the finger, then the row slides back
                // to 0 and is marked closed when the animation ends. Returning false lets the list
                // treat the tap as an item click.
                if (isAClick(startX, upX, startY, upY)) {
                    performClick(motionEvent.getRawX(), motionEvent.getRawY());
                    if (mDownView != null) {
                        mDownView.animate()
                                .translationX(0)
                                .alpha(1)
                                .setDuration(mAnimationTime)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mDownViewGroup.showBackground(
                                                mDirection == null ? SwipeDirection.DIRECTION_NEUTRAL
                                                        : mDirection, false);

                                        swipeOpened = false;
                                        initializeVariables();
                                        mDownViewGroup.setOpened(false);
                                    }
                                });
                    }
                    return false;
                } else {
                    // A drag is never an item click.
                    isItemClick = false;
                }

                if (mVelocityTracker == null) {
                    break;
                }

                // Window coordinates of the row are compared below against the options width to
                // see whether the drag ended at a fully opened position.
                int coords[] = new int[2];
                mDownViewGroup.getLocationInWindow(coords);

                // The first child's padding and margin on the side matching the direction are
                // added for the right-opening check. For example, padding 8, margin 8, width 240:
                // the row is open when its x is 224, since 224 + 16 = 240.
                int[] paddingInts = getViewGroupPadding();
                int[] marginInts = getViewGroupMargins();


                int left = 0;
                int right = 0;
                if (mDirection == SwipeDirection.DIRECTION_NORMAL_RIGHT) {
                    left = paddingInts[0];
                    right = marginInts[0];
                } else if (mDirection == SwipeDirection.DIRECTION_NORMAL_LEFT) {
                    left = paddingInts[1];
                    right = marginInts[1];
                }
                // A row released at its fully opened left position stays open: the tracker is
                // released, the row is marked opened and the listener is told NORMAL_LEFT.
                if (coords[0] <= (-optionsViewWidth) + 2 && coords[0] >= (-optionsViewWidth)
                        && mVelocityTracker != null) {
                    mDownViewGroup.showBackground(mDirection, false);
                    swipeOpened = true;
                    initializeVariables();
                    mDownViewGroup.setOpened(true);
                    if (swipeActionListener != null) {
                        swipeActionListener.onSwipeFinished(SwipeDirection.DIRECTION_NORMAL_LEFT,
                                isAllRowsClosed(), currentListPosition);
                    }
                    break;
                }

                // The same settling for a row released at its fully opened right position,
                // reported as NORMAL_RIGHT.
                if ((coords[0] + left + right) == optionsViewWidth && mVelocityTracker != null) {
                    mDownViewGroup.showBackground(mDirection, false);
                    swipeOpened = true;
                    initializeVariables();
                    mDownViewGroup.setOpened(true);
                    if (swipeActionListener != null) {
                        swipeActionListener.onSwipeFinished(SwipeDirection.DIRECTION_NORMAL_RIGHT,
                                isAllRowsClosed(), currentListPosition);
                    }
                    break;
                }

                float deltaX = motionEvent.getRawX() - mDownX;
                float xVelocity = Math.abs(mVelocityTracker.getXVelocity());
                float yVelocity = Math.abs(mVelocityTracker.getYVelocity());
                if (mCallbacks.hasActions(mDownPosition, mDirection)) {
                    if ((!(Math.abs(deltaX) > mViewWidth * mNormalSwipeFraction) || !mSwiping)
                            &&
                            mMinFlingVelocity <= xVelocity
                            && xVelocity <= mMaxFlingVelocity && yVelocity < xVelocity && mSwiping) {
                        mVelocityTracker.getXVelocity();
                    }
                }

                // Any other release slides the row back to 0. At the end of the animation the row
                // is marked closed and the listener receives DIRECTION_NEUTRAL.
                mDownView.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(mAnimationTime)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mDownViewGroup.showBackground(
                                        mDirection == null ? SwipeDirection.DIRECTION_NEUTRAL
                                                : mDirection, false);
                                swipeOpened = false;
                                initializeVariables();
                                mDownViewGroup.setOpened(false);
                                if (swipeActionListener != null) {
                                    swipeActionListener.onSwipeFinished(SwipeDirection.DIRECTION_NEUTRAL,
                                            isAllRowsClosed(), currentListPosition);
                                }
                            }
                        });

                // Gesture state is reset right away rather than at animation end. Because
                // mDirection is reset here, the end callback above reads DIRECTION_NEUTRAL.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                mDownView = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                mDirection = SwipeDirection.DIRECTION_NEUTRAL;
                mFar = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moves are ignored without a prior accepted down, while paused, or without a row.
                if (mVelocityTracker == null || mPaused || mDownViewGroup == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                // Drags shorter than 10px either way are ignored, so small jitter neither changes
                // the direction nor moves the row.
                float deltaX = motionEvent.getRawX() - mDownX;
                if ((deltaX < 10) && (deltaX > -10)) {
                    break;
                }

                // A row that was already open at the down keeps its opening side as the direction;
                // otherwise the sign of deltaX chooses it, positive meaning right.
                if (mDownViewGroup != null && mDownViewGroup.getSwipeMode() != null) {
                    mDirection =
                            mDownViewGroup.getSwipeMode() == SwipeDirection.SWIPE_LEFT ?
                                    SwipeDirection.DIRECTION_NORMAL_LEFT :
                                    SwipeDirection.DIRECTION_NORMAL_RIGHT;
                } else {
                    mDirection =
                            deltaX > 0 ? SwipeDirection.DIRECTION_NORMAL_RIGHT
                                    : SwipeDirection.DIRECTION_NORMAL_LEFT;
                }
                // The background for the direction is shown, dimmed only while dimming is on and
                // the drag is shorter than the normal swipe fraction of the list width.
                mDownViewGroup.showBackground(
                        mDirection,
                        mDimBackgrounds
                                && (Math.abs(deltaX) < mViewWidth * mNormalSwipeFraction)
                );

                // Swiping starts once the drag passes the system touch slop, and the slop is
                // stored with the drag's sign.
                if (!mSwiping && Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                }

                if (mSwiping) {
                    int[] coords = new int[2];
                    mDownViewGroup.getLocationOnScreen(coords);
                    getChildWidth(mDownViewGroup);
                    // The left branch runs when the row already rests open to the left, or when it
                    // is not left of the opened position, the callbacks allow actions for this
                    // direction and the direction is not rightward.
                    if ((coords[0] <= (-optionsViewWidth) + 2 && coords[0] >= (-optionsViewWidth))
                            || (coords[0] >= (-optionsViewWidth)
                            && mCallbacks.hasActions(mDownPosition, mDirection)
                            && mDirection != SwipeDirection.DIRECTION_FAR_RIGHT &&
                            mDirection != SwipeDirection.DIRECTION_NORMAL_RIGHT)) {
                        // Dragging right from an open-left row gives -optionsViewWidth + deltaX;
                        // for example, width 240 and deltaX 100 give -140. A value left of -240 is
                        // a drag past the opened position and is ignored.
                        float val = (-optionsViewWidth) + deltaX;
                        if (mDownViewGroup.isOpened() && val <= 0) {
                            if (val < (-optionsViewWidth)) {
                                return false;
                            }
                            mDownView.setTranslationX(val);
                        } else {
                            // Dragging a closed row left follows the finger less the slop, capped
                            // at the options width. For example, slop -16 and deltaX -100 give
                            // -84, while deltaX -300 gives -240.
                            if ((-optionsViewWidth) + deltaX < 0 && deltaX <= 0) {
                                val = deltaX > (-optionsViewWidth) ? deltaX - mSwipingSlop
                                        : (-optionsViewWidth);
                                mDownView.setTranslationX(val);
                                mDownViewGroup.setOpened(false);
                            }
                        }
                    } else if (coords[0] <= optionsViewWidth
                            && mCallbacks.hasActions(mDownPosition, mDirection)) {
                        // Dragging left from an open-right row gives optionsViewWidth + deltaX;
                        // for example, width 240 and deltaX -100 give 140. A value above 240 is
                        // ignored.
                        float val = optionsViewWidth + deltaX;
                        if (mDownViewGroup.isOpened() && val >= 0) {
                            if (val > optionsViewWidth) {
                                return false;
                            }
                            mDownView.setTranslationX(val);
                        } else {
                            // Dragging a closed row right follows the finger directly, without the
                            // slop correction, capped at the options width: deltaX 100 gives 100,
                            // and deltaX 300 gives 240.
                            if (optionsViewWidth + deltaX > 0 && deltaX >= 0) {
                                val = Math.abs(deltaX) < optionsViewWidth ? Math.abs(deltaX)
                                        : optionsViewWidth;
                                mDownView.setTranslationX(val);
                                mDownViewGroup.setOpened(false);
                            }
                        }
                    }
                    // The move is consumed while swiping so the list does not scroll under the
                    // horizontal drag.
                    mListView.invalidate();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Returns the left and right padding of the row's first child as [left, right]; both stay 0
     * when there is no row or it has no children.
     */
    private int[] getViewGroupPadding() {
        int[] ints = new int[2];

        if (mDownViewGroup == null) {
            return ints;
        }

        if (mDownViewGroup.getChildCount() > 0) {
            ViewGroup childGroup = (ViewGroup) mDownViewGroup.getChildAt(0);
            ints[0] = childGroup.getPaddingLeft();
            ints[1] = childGroup.getPaddingRight();
        }
        return ints;
    }

    /**
     * Returns the left and right margins of the row's first child as [left, right]; this needs its
     * layout params to be MarginLayoutParams, or the cast throws.
     */
    private int[] getViewGroupMargins() {
        int[] ints = new int[2];

        if (mDownViewGroup == null) {
            return ints;
        }

        if (mDownViewGroup.getChildCount() > 0) {
            ViewGroup childGroup = (ViewGroup) mDownViewGroup.getChildAt(0);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                    childGroup.getLayoutParams();
            ints[0] = lp.leftMargin;
            ints[1] = lp.rightMargin;
        }
        return ints;
    }

    /**
     * Counts visible children that are ViewGroups, since only those count as option groups.
     */
    private int getOptionsChildVisibleView(ViewGroup optionsViewGroup) {
        int numberOfViews = 0;
        for (int i = 0; i < optionsViewGroup.getChildCount(); i++) {
            if (optionsViewGroup.getChildAt(i) instanceof ViewGroup) {
                if (optionsViewGroup.getChildAt(i).getVisibility() == View.VISIBLE)
                    numberOfViews += 1;
            }
        }
        return numberOfViews;
    }

    /**
     * Checks every visible SwipeViewGroup row. The options container is the row's first child, one
     * level deeper when the app language is left-to-right, because the layout nests differently by
     * direction. Each option group is then hit-tested against the raw touch point in screen
     * coordinates.
     */
    private void performClick(float rawX, float rawY) {
        for (int i = 0; i < mListView.getChildCount(); i++) {
            if (mListView.getChildAt(i) instanceof SwipeViewGroup) {
                SwipeViewGroup parentLayout = (SwipeViewGroup) mListView.getChildAt(i);
                boolean isLtr = !McApplication.Companion.getApp().getLanguageManager().isRTL();
                ViewGroup optionViewHolderLayout = (ViewGroup) parentLayout.getChildAt(0);
                if (isLtr) {
                    optionViewHolderLayout = (ViewGroup) optionViewHolderLayout.getChildAt(0);
                }
                for (int index = 0; index < optionViewHolderLayout.getChildCount(); index++) {
                    if (optionViewHolderLayout.getChildAt(index) instanceof ViewGroup) {
                        ViewGroup groupView = (ViewGroup) optionViewHolderLayout.getChildAt(index);
                        int[] coords = new int[2];
                        groupView.getLocationOnScreen(coords);
                        if (rawX >= coords[0] && rawX <= coords[0] + groupView.getWidth()
                                && rawY <= coords[1] + groupView.getHeight() && rawY >= coords[1]) {
                            // The clicked option's position comes from its parent view, and the
                            // option receives performClick.
                            currentListPosition =
                                    mListView.getPositionForView((View) groupView.getParent());
                            groupView.performClick();
                            isItemClick = false;
                        } else {
                            // A touch inside an option's vertical band but outside its width marks
                            // an item click. Because the flag is written per option in order, the
                            // last matching option in the loop decides its final value.
                            if (rawY <= coords[1] + groupView.getHeight() && rawY >= coords[1]) {
                                isItemClick = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The touch counts as a click only if it moved at most CLICK_ACTION_THRESHHOLD pixels on each
     * axis; for example, moves of 30 and 40 are a click, but 60 on either axis is not.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD) {
            return false;
        }
        return true;
    }

    /**
     * Ends a gesture: recycles the tracker and clears the view, position and direction. It leaves
     * mSwiping, mDownX and mDownViewGroup unchanged.
     */
    private void initializeVariables() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }

        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mDirection = SwipeDirection.DIRECTION_NEUTRAL;
        mFar = false;
    }

    /**
     * Walks down the chain of first children. At each level whose first child contains
     * R.id.optionsLayout, the width is recalculated, so the deepest match wins. When none is
     * found, optionsViewWidth keeps its earlier value.
     */
    private void getChildWidth(ViewGroup optionsViewGroup) {
        if (optionsViewGroup.getChildCount() > 0
                && optionsViewGroup.getChildAt(0) instanceof ViewGroup) {
            if (optionsViewGroup.getChildAt(0).findViewById(R.id.optionsLayout) != null) {
                calculateWidth((ViewGroup) optionsViewGroup.getChildAt(0).findViewById(
                        R.id.optionsLayout));
            }
            getChildWidth((ViewGroup) optionsViewGroup.getChildAt(0));
        }
    }

    /**
     * Sums the widths of the visible ViewGroup children of the options layout; for example, two
     * visible 120px groups give 240. Before layout the widths, and so the sum, are 0.
     */
    private void calculateWidth(ViewGroup optionsLayout) {
        optionsViewWidth = 0;
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            if (optionsLayout.getChildAt(i).getVisibility() == View.VISIBLE
                    && optionsLayout.getChildAt(i) instanceof ViewGroup) {
                optionsViewWidth += optionsLayout.getChildAt(i).getWidth();
            }
        }
    }

    private void slideBack(final View view, int dismissPosition, SwipeDirection direction) {
        mPendingDismisses.add(new PendingDismissData(dismissPosition, direction, view));
        view.setTranslationX(view.getTranslationX());
        view.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(createAnimatorListener());
    }

    private void performDismiss(View dismissView, int dismissPosition, SwipeDirection direction) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final View downView2 = dismissView;
        final int originalHeight = dismissView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);

        animator.addListener(createAnimatorListener());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                downView2.setLayoutParams(lp);
            }
        });

        mPendingDismisses.add(new PendingDismissData(dismissPosition, direction, dismissView));
        animator.start();
    }

    private AnimatorListenerAdapter createAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --mDismissAnimationRefCount;
                if (mDismissAnimationRefCount == 0) {
                    // No active animations, process all pending dismisses.
                    // Sort by descending position
                    Collections.sort(mPendingDismisses);

                    int[] dismissPositions = new int[mPendingDismisses.size()];
                    SwipeDirection[] dismissDirections = new SwipeDirection[mPendingDismisses
                            .size()];
                    for (int i = mPendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = mPendingDismisses.get(i).position;
                        dismissDirections[i] = mPendingDismisses.get(i).direction;
                    }
                    mCallbacks
                            .onAction(mListView, dismissPositions, dismissDirections);

                    mDownPosition = ListView.INVALID_POSITION;
                    for (PendingDismissData pendingDismiss : mPendingDismisses) {
                        // Reset view presentation
                        pendingDismiss.view.setAlpha(1f);
                        pendingDismiss.view.setTranslationX(0);
                        pendingDismiss.view.setLayoutParams(new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT));
                    }
                    long now = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent = MotionEvent.obtain(now, now,
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    mListView.dispatchTouchEvent(cancelEvent);

                    mDownViewGroup.showBackground(mDirection, false);
                    mPendingDismisses.clear();
                }
            }
        };
    }

    class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public SwipeDirection direction;
        public View view;

        public PendingDismissData(int position, SwipeDirection direction, View view) {
            this.position = position;
            this.direction = direction;
            this.view = view;
        }

        @Override
        public int compareTo(PendingDismissData other) {
            // Sort by descending position
            return other.position - position;
        }
    }

    /**
     * The callback interface used by {@link SwipeActionTouchListener} to inform its client
     * about a successful dismissal of one or more list item positions.
     */
    public static interface ActionCallbacks {

        /**
         * Called to determine whether the list item at the specified position can be dismissed.
         *
         * @param position          The position of the list item in question.
         * @param swipeDirection The direction to swipe
         * @return True if the item should be considered dismissible, false otherwise.
         */
        boolean hasActions(int position, SwipeDirection swipeDirection);

        /**
         * Called when the user wants to dismiss one or more list items.
         *
         * @param listView          The originating {@link ListView}.
         * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
         *                          order for convenience.
         */
        void onAction(ListView listView, int[] reverseSortedPositions,
                      SwipeDirection[] directions);

        boolean onPreAction(ListView listView, int position, SwipeDirection swipeMode);
    }
}
