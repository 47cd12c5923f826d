/*
 * Drives a DrawerLayout that has one FrameLayout container on each side. Opening a side swaps the
 * given view into that container and locks the layout open or unlocks it, and closing locks every
 * drawer closed. Close notifications fire from the layout's DrawerListener in a fixed order: the
 * callback from the last open, then a one-shot callback passed to closeDrawer, then each
 * registered listener, after which both containers are emptied. isDrawerOpened is a local flag set
 * by the open and close methods, not read from the layout, and it blocks a second open until a
 * close.
 */
package il.co.calrivia.mcdonalds.base;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages opening and closing of the left and right drawers of a DrawerLayout
 */
public class DrawerManager {
    /**
     * Notified on every reported open and close, after the per-open callback and, on close, the
     * one-shot callback.
     */
    private List<DrawerFinishedActionListener> drawerFinishedActionListeners;

    public interface DrawerFinishedActionListener {
        public void onDrawerLayoutOpened();

        public void onDrawerLayoutClosed();
    }

    private DrawerLayout.DrawerListener drawerListener;
    /**
     * Set by each open call and not cleared on close; the next open replaces it.
     */
    private DrawerFinishedActionListener drawerFinishedActionListener;
    /**
     * One-shot: set by closeDrawer(listener) and cleared just before it fires.
     */
    private DrawerFinishedActionListener drawerClosedListener;


    private DrawerLayout drawerLayout;
    private FrameLayout drawerViewLeft, drawerViewRight;

    private boolean isDrawerOpened;

    public DrawerManager(DrawerLayout drawerLayout, FrameLayout drawerViewLeft, FrameLayout drawerViewRight) {
        this.drawerLayout = drawerLayout;
        this.drawerViewLeft = drawerViewLeft;
        this.drawerViewRight = drawerViewRight;

        initDrawerListener();
        // Starts closed and locked, before drawerFinishedActionListeners exists; closeDrawer does
        // not touch that list.
        closeDrawer();
        
        drawerFinishedActionListeners = new ArrayList<>();
    }

    //
    // DrawerListener functions
    //

    private void initDrawerListener() {
        drawerListener = new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
                LoggingHelper.d("state:" + newState);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                LoggingHelper.entering();
                // Listeners hear of an open only when the layout reports its end-side drawer open
                // at that moment.
                if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    if (drawerFinishedActionListener != null)
                        drawerFinishedActionListener.onDrawerLayoutOpened();
                    for (DrawerFinishedActionListener listener : drawerFinishedActionListeners){
                        listener.onDrawerLayoutOpened();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                LoggingHelper.entering();
                // While the end-side drawer is still open, a close event is ignored, so no
                // callbacks fire and the containers keep their views.
                if (drawerLayout.isDrawerOpen(GravityCompat.END)) {

                } else {
                    if (drawerFinishedActionListener != null)
                        drawerFinishedActionListener.onDrawerLayoutClosed();
                    if (drawerClosedListener != null){
                        // drawerClosedListener is cleared before use, so it fires only on the next
                        // close.
                        DrawerFinishedActionListener closedListener = drawerClosedListener;
                        drawerClosedListener = null;
                        closedListener.onDrawerLayoutClosed();
                    }
                    for (DrawerFinishedActionListener listener : drawerFinishedActionListeners){
                        listener.onDrawerLayoutClosed();
                    }
                    // Re-locks the layout closed and resets the flag, then empties both sides so a
                    // later open starts with only the new view.
                    closeDrawer();
                    drawerViewLeft.removeAllViews();
                    drawerViewRight.removeAllViews();
                }
            }

            @Override
            public void onDrawerSlide(View view, float v) {
            }
        };
        drawerLayout.setDrawerListener(drawerListener);
    }

    //
    // Action functions
    //

    public boolean isDrawerLocked() {
        // True only when both sides are locked open; openDrawer sets the lock mode on the whole
        // layout, so both sides change together.
        return (drawerLayout.getDrawerLockMode(drawerViewLeft) == DrawerLayout.LOCK_MODE_LOCKED_OPEN)
                && (drawerLayout.getDrawerLockMode(drawerViewRight) == DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    public boolean isDrawerOpened() {
        return isDrawerOpened;
    }

    public boolean isViewVisible(View view) {
        return isDrawerViewContains(drawerViewLeft, view) ||
                isDrawerViewContains(drawerViewRight, view);
    }

    private boolean isDrawerViewContains(FrameLayout drawerViewSide, View view) {
        // Checks only the first child, which is enough because openDrawer leaves exactly one view
        // in each side it fills.
        View child = drawerViewSide.getChildAt(0);
        return (child != null && child.equals(view));
    }

    public void closeDrawer() {
        closeDrawer(null);
    }

    public void closeDrawer(DrawerFinishedActionListener onFinishCallback) {
        // A null callback keeps any one-shot callback already waiting.
        if (onFinishCallback != null) {
            drawerClosedListener = onFinishCallback;
        }
        isDrawerOpened = false;
        drawerLayout.setEnabled(false);
        drawerLayout.closeDrawers();
        // isDrawerOpened is false here, so focus in touch mode is turned off while the drawer is
        // closed.
        drawerLayout.setFocusableInTouchMode(isDrawerOpened);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void openLeftDrawer(View view, DrawerFinishedActionListener onFinishSlideCallback) {
        openLeftDrawer(view, false, onFinishSlideCallback);
    }

    public void openLeftDrawer(View view, boolean isLocked, DrawerFinishedActionListener onFinishSlideCallback) {
        openDrawer(drawerViewLeft, view, isLocked, onFinishSlideCallback);
    }

    public void openRightDrawer(View view, DrawerFinishedActionListener onFinishSlideCallback) {
        openRightDrawer(view, false, onFinishSlideCallback);
    }

    public void openRightDrawer(View view, boolean isLocked, DrawerFinishedActionListener onFinishSlideCallback) {
        openDrawer(drawerViewRight, view, isLocked, onFinishSlideCallback);
    }

    /**
     * @param isLocked  lock drawer that it cannot close on swipe/action
     */
    private void openDrawer(FrameLayout drawerViewSide, View view, boolean isLocked,
                            DrawerFinishedActionListener onFinishSlideCallback) {
        // A second open while the flag is set is ignored, including its view and callback; close
        // first.
        if (isDrawerOpened()) return;
        isDrawerOpened = true;
        drawerLayout.setEnabled(true);
        LoggingHelper.entering();
        drawerViewSide.removeAllViews();
        drawerViewSide.addView(view);
        drawerFinishedActionListener = onFinishSlideCallback;
        LoggingHelper.d("is locked?" + isLocked);
        // Locked open blocks swipe and tap-outside closing, while unlocked lets the user close it.
        drawerLayout.setDrawerLockMode(isLocked ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.openDrawer(drawerViewSide);
    }

    public void addDrawerFinishedListener(DrawerFinishedActionListener drawerFinishedAction) {
        LoggingHelper.entering();
        this.drawerFinishedActionListeners.add(drawerFinishedAction);
    }
}
