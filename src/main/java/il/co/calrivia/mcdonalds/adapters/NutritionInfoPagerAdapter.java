/*
 * Pages through a fixed list of views that are already built, adding a page's view to the
 * container on instantiate and removing it on destroy. In left-to-right layouts the constructor
 * reverses the list once, so page 0 becomes the last screen given.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.Collections;
import java.util.LinkedList;

public class NutritionInfoPagerAdapter extends PagerAdapter {

    private App app;
    private LinkedList<View> screens;

    public NutritionInfoPagerAdapter(App app, LinkedList<View> screens) {
        this.app = app;

        LoggingHelper.entering();
        this.screens = screens;

        boolean isLTR = app.getTimeManager().isLTR();
        if (isLTR) {
            // Reverses the caller's list in place, since the field refers to the same LinkedList
            // object.
            Collections.reverse(this.screens);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LoggingHelper.entering();
        View screen = getItem(position);
        container.addView(screen, 0);
        return screen;
    }

    private View getItem(int position) {
        boolean isLTR = app.getTimeManager().isLTR();
        // LinkedList.get walks from the nearer end, so the lookup cost grows with the distance
        // from either end.
        return screens.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LoggingHelper.entering();
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        LoggingHelper.entering();
        return screens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        LoggingHelper.entering();
        // Each page object is the view itself, so an identity comparison is enough.
        return view == object;
    }

}
