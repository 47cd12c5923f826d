/*
 * A ViewPager whose touch handling can be switched off with setPagingEnabled. Page changes made
 * from code keep working while it is off.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; the pages then change only through setCurrentItem.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private boolean isPagingEnabled = true;

    public ViewPagerCustomDuration(Context context) {
        super(context);
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean isPagingEnabled) {
        this.isPagingEnabled = isPagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, super is never called and the event is not consumed, so swipes do
        // nothing.
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here lets the child views inside a page keep receiving their touches
        // while swiping is disabled.
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
