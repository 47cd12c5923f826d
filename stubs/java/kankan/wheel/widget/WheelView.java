// Stand-in for the wheel picker (kankan.wheel, not served): a plain vertical list of the adapter's
// items, the current one marked with the wheel's foreground; tapping an item moves the wheel to it,
// which the scroll listeners hear as a scroll. It draws no shadows and does not fling.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private int foregroundResource;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // An index out of range is clamped here, unlike the library's wheel, which ignores it and
        // keeps its current item.
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        invalidateWheel(false);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Lays the items out again from the adapter; without clearCaches the item views are reused. */
    public void invalidateWheel(boolean clearCaches) {
        List<View> cached = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            cached.add(clearCaches ? null : getChildAt(i));
        }
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        Drawable foreground = foregroundResource == 0 ? null : getContext().getDrawable(foregroundResource);
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            View item = viewAdapter.getItem(i, i < cached.size() ? cached.get(i) : null, this);
            final int index = i;
            item.setOnClickListener(v -> scrollTo(index));
            item.setForeground(i == currentItem ? foreground : null);
            addView(item);
        }
    }

    private void scrollTo(int index) {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
        setCurrentItem(index);
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrolling(this);
        }
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foregroundResource = resource;
        invalidateWheel(false);
    }

    /** The stand-in draws no shadows. */
    public void setShadowColor(int start, int middle, int end) {
    }

    /** The stand-in does not fling. */
    public void setVelocityYDivider(int divider) {
    }
}
