/*
 * A ListView that puts its own listener between clicks and the listener callers register, so that
 * a swipe-capable adapter can hold a click back. setOnItemClickListener stores the caller's
 * listener and registers the inner one with the superclass. The inner one forwards a click unless
 * the adapter is a SwipeActionAdapter wrapping a SwipeSmartArrayAdapter whose isItemClick is
 * false.
 */
package il.co.calrivia.mcdonalds.custom_views;

import SwipeListLibrary.SwipeActionAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import il.co.calrivia.mcdonalds.adapters.SwipeSmartArrayAdapter;

public class InmanageListView extends ListView {

    /**
     * The caller's listener; when null, clicks reach nobody.
     */
    private OnItemClickListener onItemClickListener;

    public InmanageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InmanageListView(Context context) {
        this(context, null, 0);
    }

    public InmanageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Passing null still keeps the inner listener registered with the superclass.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        super.setOnItemClickListener(onInnerItemClickListener);
    }

    OnItemClickListener onInnerItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean handled = false;
            // Any other adapter, or a SwipeActionAdapter around another adapter type, leaves
            // handled false and the click goes straight through.
            if (parent.getAdapter() instanceof SwipeActionAdapter) {

                SwipeActionAdapter swipeActionAdapter = (SwipeActionAdapter) parent.getAdapter();
                if (swipeActionAdapter.getAdapter() instanceof SwipeSmartArrayAdapter) {

                    SwipeSmartArrayAdapter swipeSmartArrayAdapter = (SwipeSmartArrayAdapter) swipeActionAdapter.getAdapter();

                    //A swipe adapter decides itself whether the click is passed on
                    if (swipeSmartArrayAdapter.isItemClick()) {
                        notifyOnItemClick(parent, view, position, id);
                    }
                    handled = true;

                }
            }

            if (!handled) {
                notifyOnItemClick(parent, view, position, id);
            }
        }

        private void notifyOnItemClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        }

    };


}
