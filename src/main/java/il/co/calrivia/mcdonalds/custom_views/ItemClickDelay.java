/*
 * Wraps an item-click listener so that clicks arriving within a delay window (1500 ms unless
 * given) of the last forwarded click are dropped. Every click, forwarded or not, also schedules
 * the clicked row's background to be reset to transparent once the delay has passed.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.view.View;
import android.widget.AdapterView;

import java.util.Timer;
import java.util.TimerTask;

public class ItemClickDelay implements AdapterView.OnItemClickListener {

    private OnItemClickDelayListener onClickListener;

    /**
     * Wall-clock time of the last forwarded click; starting at zero lets the first click through.
     */
    private long clickTimeInMili = 0;
    private double delayInMili = 1500;

    public ItemClickDelay(OnItemClickDelayListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public ItemClickDelay(OnItemClickDelayListener onClickListener, double delayInMili) {

        this(onClickListener);
        this.delayInMili = delayInMili;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        selectView(view);

        // Example: with the 1500 ms default and a click forwarded at time T, a click at T+1000 is
        // ignored and one at T+1600 is passed on.
        if (clickTimeInMili + delayInMili < System.currentTimeMillis()) {
            if (this.onClickListener != null) {
                this.clickTimeInMili = System.currentTimeMillis();

                this.onClickListener.onItemClick(adapterView, view, i, l);
            }
        }
    }

    private void selectView(final View view) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                unSelectedView(view);
            }
        }, (int) delayInMili);
    }

    private void unSelectedView(final View view) {
        // The timer task runs off the UI thread, so the background change is posted back to the
        // view's thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundResource(android.R.color.transparent);
            }
        });
    }

    public interface OnItemClickDelayListener {

        void onItemClick(AdapterView<?> adapterView, View view, int i, long l);
    }
}
