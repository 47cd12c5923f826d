/*
 * Shows a horizontal row of coin tabs built from a list of tab models. After inflation the caller
 * must call initMcMoneyTabView, which stores the list, app, direction and listener and then
 * rebuilds the row. Each tab is inflated, sized, labelled, given a selection indicator and given a
 * click handler that reports its list index. Selection is not tracked here, so to move it the
 * caller calls initMcMoneyTabView again with the new position.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.McDonaldsMoneyTabs;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class McMoneyTabView extends RelativeLayout {

    private static final int DEFAULT_TAB_WIDTH_SIZE = 100;
    private static final int MAX_NUMBER_OF_TAB_FIT_FULL_SCREEN = 3;

    private LinearLayout llTabsContainer;
    private List<McDonaldsMoneyTabs> mcDonaldsMoneyTabs = new ArrayList<>();
    private BaseApplication app;
    private boolean isLTR;
    private OnTabClickListener onTabClickListener;

    public McMoneyTabView(Context a_context) {
        super(a_context);
        initLayout();
        initViews();
    }

    public McMoneyTabView(Context a_context, AttributeSet a_attrs) {
        super(a_context, a_attrs);
        initLayout();
        initViews();
    }

    public McMoneyTabView(Context a_context, AttributeSet a_attrs, int a_defStyle) {
        super(a_context, a_attrs, a_defStyle);
        initLayout();
        initViews();
    }

    private void initViews() {
        llTabsContainer = (LinearLayout) findViewById(R.id.llTabsContainer);
    }

    public void initMcMoneyTabView(BaseApplication app, List<McDonaldsMoneyTabs> mcDonaldsMoneyTabs, int selectedTabPosition,
                                   boolean isLTR, OnTabClickListener onTabClickListener) {
        this.mcDonaldsMoneyTabs = mcDonaldsMoneyTabs;
        this.app = app;
        this.onTabClickListener = onTabClickListener;
        this.isLTR = isLTR;
        drawTabViews(selectedTabPosition);
    }

    private void drawTabViews(final int selectedTabPosition) {

        // Position 0 logs the balance view event; any other position logs the history event.
        AnalyticsManager.getInstance((App) app).sendEventToAnalytics(selectedTabPosition == 0 ? "view_my_mccoins" : "view_my_mccoins_history", null, null ,null);

        llTabsContainer.removeAllViews();
        llTabsContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty list still yields a count of 1, so the width division below never divides by
        // zero; no tabs are added in that case.
        int numberOfTabs = 1;
        if (!mcDonaldsMoneyTabs.isEmpty()) {
            numberOfTabs = mcDonaldsMoneyTabs.size();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen width comes from the current activity held by the app, so one must be set when
        // this runs.
        app.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Up to three tabs split the screen width evenly, for example 1080 px / 3 = 360 px each.
        // With four or more tabs, each is a fixed 100 dp converted to pixels, so the row may be
        // wider than the screen.
        int tabWidthSize = numberOfTabs > MAX_NUMBER_OF_TAB_FIT_FULL_SCREEN
                ? ScreenUtils.convertDpToPixel(app, DEFAULT_TAB_WIDTH_SIZE) : (displayMetrics.widthPixels / numberOfTabs);
        LayoutInflater inflater = LayoutInflater.from(app);
        for (int i = 0; i < mcDonaldsMoneyTabs.size(); i++) {
            String tabTitle = mcDonaldsMoneyTabs.get(i).getTabTitle();
            View tabView = inflater.inflate(R.layout.view_order_details_tab_button, null, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidthSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabView.setLayoutParams(layoutParams);
            InmanageTextView textView = (InmanageTextView) tabView.findViewById(R.id.tvTabTitle);
            textView.setText(tabTitle);
            View selectionIndicator = tabView.findViewById(R.id.selectionIndicator);
            selectionIndicator.setVisibility(selectedTabPosition == i ? VISIBLE : GONE);
            // Copied to a final local so each click handler keeps its own index.
            final int tabIndex = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(tabIndex);
                    }
                }
            });
            // In right-to-left mode each tab is inserted at the front, which reverses the child
            // order so the first list entry ends up as the last child; the reported index is still
            // the list index.
            if (isLTR) {
                llTabsContainer.addView(tabView);
            } else {
                llTabsContainer.addView(tabView, 0);
            }
        }
    }

    /**
     * Initialize the widget by making an inflation of the default layout.
     */
    private void initLayout() {
        // Do not perform any action on preview mode.
        if (isInEditMode()) {
            // In the layout preview nothing is inflated, so the tab container stays null.
            return;
        }
        int layoutResource = getDefaultLayoutResource();
        inflate(getContext(), layoutResource, this);
    }

    /**
     * Here set the layout you wish to inflate by passing its ID. This layout MUST have a LinearLayout
     * with ID R.id.llTabsContainer.
     *
     * Subclasses can extend this to provide their own layout by passing their own layout resource.
     *
     * @return The default resource layout to be inflated.
     */
    protected int getDefaultLayoutResource() {
        return R.layout.view_mcmoney_tab;
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
