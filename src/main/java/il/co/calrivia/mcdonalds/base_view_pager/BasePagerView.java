/*
 * Wraps a LoopViewPager from the inflated base_pager_view layout with a row of dot indicators and
 * a timer that advances pages on its own. Construction inflates the layout, finds the pager and
 * indicator container, attaches page and touch listeners, then reads XML attributes, in that order
 * because each step uses views found by the one before. setAdapter starts auto paging and builds
 * one dot per page, and each page selection then moves the selected drawable to the matching dot.
 * A touch on the pager cancels the timer until enableAutoPaging or setAdapter runs again.
 */
package il.co.calrivia.mcdonalds.base_view_pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

/**
 * This class represent a view that aggregate list of sub views and put it into cycle horizontal pager with indicators.
 */
public class BasePagerView extends RelativeLayout {

    /**
     * Fallback passed to getResourceId, so a dot drawable read from XML that resolves to nothing
     * holds this value and isPagerIndicatorValid then refuses to draw dots.
     */
    private static final int RESOURCE_NOT_SELECTED = -1;

    private ViewGroup pagerIndicatorLayout;

    private LoopViewPager loopViewPager;

    private int selectedDotResource;

    private int unSelectedDotResource;

    /**
     * Page position last reported by the pager's selection listener or set through setCurrentItem,
     * returned by getCurrentItem.
     */
    int currentItem = 0;

    int animationDuration;

    /**
     * Milliseconds between timer ticks, read only when enableAutoPaging builds a timer, so
     * setCountDownInterval affects timers started afterwards.
     */
    private long countDownInterval = 3000L;

    /**
     * The one timer that pages automatically; null while auto paging is off.
     */
    private CountDownTimer homePageSalesPagingTimer;

    public BasePagerView(final Context context) {
        super(context);
        init(null);
    }

    public BasePagerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BasePagerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(final AttributeSet attrs) {
        inflate(getContext(), R.layout.base_pager_view, this);
        initViewReference();
        initViewListeners();
        initAttributes(attrs);
    }

    private void initViewReference() {
        loopViewPager = (LoopViewPager) findViewById(R.id.loopPagerView);
        pagerIndicatorLayout = (ViewGroup) findViewById(R.id.indicatorLayout);
    }

    /**
     * Moves the dots to a container supplied by the caller instead of the inflated one and
     * rebuilds them there at once; later page selections update this container.
     */
    public void setPagerIndicatorLayout(final ViewGroup indicatorLayout){
        pagerIndicatorLayout = indicatorLayout;
        initPagerIndicators();
    }

    private void initViewListeners() {
        if (loopViewPager != null) {
            loopViewPager.setOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int realPosition) {
                    currentItem = realPosition;
                    if (isPagerIndicatorValid()) {
                        int indicatorPos = realPosition % pagerIndicatorLayout.getChildCount();
                        for (int i = 0; i < pagerIndicatorLayout.getChildCount(); i++) {
                            ((ImageView)pagerIndicatorLayout.getChildAt(i)).setImageResource(unSelectedDotResource);
                        }
                        ((ImageView)pagerIndicatorLayout.getChildAt(realPosition)).setImageResource(selectedDotResource);
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int state) {

                }
            });

            loopViewPager.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Any touch stops auto paging; returning false leaves the event to the pager,
                    // so swiping still works.
                    disableAutoPaging();
                    return false;
                }
            });
        }
    }

    private void initAttributes(final AttributeSet attrs) {
        // Construction from code passes null, so no attributes are read and the dot resources keep
        // their field defaults.
        if(attrs == null){
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BasePagerView);
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);

            switch (attr) {
                case 0:
                    int gapResourceId = typedArray.getResourceId(0, RESOURCE_NOT_SELECTED);
                    if (gapResourceId != RESOURCE_NOT_SELECTED) {
                        // Anchors the indicator container above the view whose id the attribute
                        // names, which works only while the container's params are RelativeLayout
                        // params.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)pagerIndicatorLayout.getLayoutParams();
                        layoutParams.addRule(ABOVE, gapResourceId);
                        pagerIndicatorLayout.setLayoutParams(layoutParams);
                    }
                    break;
                case 1:
                    // Inflates one of two layouts into this view, chosen by the time manager's
                    // isLTR result.
                    int extendedLayoutRes = App.getInstance().getTimeManager().isLTR() ? R.layout.fragment_main_screen_ltr : R.layout.fragment_main_screen;
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    layoutInflater.inflate(extendedLayoutRes, this);
                    break;
                case 2:
                    selectedDotResource = typedArray.getResourceId(2, RESOURCE_NOT_SELECTED);
                    break;
                case 3:
                    typedArray.getInteger(2, 0);
                    pagerIndicatorLayout.setVisibility(VISIBLE);
                    break;
                case 4:
                    unSelectedDotResource = typedArray.getResourceId(4, RESOURCE_NOT_SELECTED);
                    break;
            }
        }
        typedArray.recycle();
    }

    /**
     * Dots need both drawables, an adapter and at least two pages, so a single page shows no dots.
     */
    private boolean isPagerIndicatorValid(){
        return selectedDotResource != RESOURCE_NOT_SELECTED && unSelectedDotResource != RESOURCE_NOT_SELECTED && loopViewPager != null && loopViewPager.getAdapter() != null && loopViewPager.getAdapter().getCount() > 1;
    }

    public void setAdapter(final PagerAdapter adapter) {
        loopViewPager.setAdapter(adapter);
        // Starting the timer here means each new adapter restarts auto paging, even after a touch
        // stopped it.
        enableAutoPaging();
        initPagerIndicators();
    }

    public int getCurrentItem(){
        return currentItem;
    }

    public void setCurrentItem(final int position) {
        currentItem = position;
        loopViewPager.setCurrentItem(position, false);
    }

    private void initPagerIndicators() {
        if (isPagerIndicatorValid()) {
            pagerIndicatorLayout.removeAllViews();
            // One ImageView per adapter page, the first shown as selected to match position 0; the
            // old dots were removed just above, so repeated calls do not pile them up.
            for (int i = 0; i < loopViewPager.getAdapter().getCount(); i++) {
                ImageView spot = new ImageView(getContext());
                if (i == 0) {
                    spot.setImageResource(selectedDotResource);
                } else {
                    spot.setImageResource(unSelectedDotResource);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                //don't add margin for last spot
                if (i != loopViewPager.getAdapter().getCount() - 1) {
                    // A 2dp gap converted to pixels on the right of each dot; LinearLayout params
                    // match a LinearLayout indicator container.
                    lp.setMargins(0, 0, ScreenUtils.convertDpToPixel(getContext(), 2), 0);
                }
                spot.setLayoutParams(lp);
                pagerIndicatorLayout.addView(spot);
            }
        }
    }

    public void enableAutoPaging() {
        // Cancels any running timer first, so two timers never page the pager at once.
        disableAutoPaging();
        // The timer runs for 86,400,000 ms with a tick every countDownInterval ms; onFinish is
        // empty, so paging stops when it runs out.
        homePageSalesPagingTimer = new CountDownTimer(86400000L, countDownInterval) {
            @Override
            public void onTick(long l) {
                //skip the tick fired right when the counter starts
                if (l <= 86398000L) {
                    // With the default 3000 ms interval the first tick reports about 86,400,000 ms
                    // left and is skipped; the next reports about 86,397,000, at or under
                    // 86,398,000, and advances a page.
                    autoPageHomePageSalesPager();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        //on touch listener will stop auto paging on view touch
        homePageSalesPagingTimer.start();

    }

    private void autoPageHomePageSalesPager() {
        int position = loopViewPager.getCurrentItem();
        // The last page wraps back to page 0 with a smooth scroll; any other page advances by one.
        boolean isLastPage = position == loopViewPager.getAdapter().getCount() -1;
        if (isLastPage) {
            loopViewPager.setCurrentItem(0, true);
        } else {
            loopViewPager.setCurrentItem(position + 1, true);
        }
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public void disableAutoPaging() {
        if (homePageSalesPagingTimer != null) {
            homePageSalesPagingTimer.cancel();
            homePageSalesPagingTimer = null;
        }
    }

    public void setCountDownInterval(final long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setAnimationDuration(final int animationDuration) {
        this.animationDuration = animationDuration;
    }
}
