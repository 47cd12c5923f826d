/*
 * Shows a menu hierarchy as a stack of RecyclerView children inside this RelativeLayout, where the
 * last child is the level on screen. initBrowserWithCategoryItems clears the stack and inflates
 * the first list. Tapping a non-saleable item pushes its sub-items as a new child with a slide
 * animation, and goBack slides the top child out and removes it when the animation ends. goForward
 * pushes several levels without animation to reach a given item. selectedOrderType, menuItemIcons
 * and the recommended flag are read whenever a level is built, so they must be set before init or
 * push.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.adapters.BaseRecyclerAdapter;
import il.co.calrivia.mcdonalds.adapters.StoreMenuItemsAdapter;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.MenuItem;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Presents menu items as a stack of lists, one per navigation level
 */

public class StoreMenuBrowserView extends RelativeLayout {

    private static final String SPLIT = "_";

    /**
     * Passed to getMenuItems to choose which sub-items a level shows; read on every push and while
     * goForward walks the hierarchy.
     */
    private int selectedOrderType;

    /**
     * isFinal receives item.isSaleable(), so it is false when a tap has just pushed a deeper
     * level.
     */
    public interface OnStoreMenuItemClickedListener {
        public void onStoreMenuItemClicked(boolean isFinal, MenuItem selectedItem, int selectedItemPosition);
    }

    private Context context;

    /**
     * Loaded once per view in initAnimations and reused by every push and pop; their direction
     * depends on the layout direction.
     */
    private Animation pushInAnimation;
    private Animation pushOutAnimation;
    private Animation popInAnimation;
    private Animation popOutAnimation;

    /**
     * Must be set before any item is tapped, because the item click handler calls it directly.
     */
    private OnStoreMenuItemClickedListener itemClickedListener;

    /**
     * While true, lists keep the given order and the adapter is told to show recommendations; the
     * first tap clears it, so deeper levels are sorted normally.
     */
    private boolean isRecommended;

    /**
     * Handed to each adapter created after it is set.
     */
    private HashMap<String, String> menuItemIcons;

    /**
     * Every constructor stores the context and loads the animations; the context must be a
     * MainActivity, since building a level and sorting both cast it.
     */
    public StoreMenuBrowserView(Context context) {
        super(context);
        isRecommended = false;
        this.context = context;
        initAnimations();
    }

    public StoreMenuBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        isRecommended = false;
        this.context = context;
        initAnimations();
    }

    public StoreMenuBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isRecommended = false;
        this.context = context;
        initAnimations();
    }

    public void initBrowserWithCategoryItems(List<MenuItem> items) {
        initBrowserWithCategoryItems(items, 0);
    }

    /**
     * Resets the recommended flag and replaces the whole stack with a single level scrolled to
     * selectedPosition.
     */
    public void initBrowserWithCategoryItems(List<MenuItem> items, int selectedPosition) {
        setRecommended(false);
        clearNavigationStack();
        initItemsListView(items, selectedPosition);
    }

    public void initBrowserWithCategoryItems(List<MenuItem> items, int selectedPosition, boolean isRecommended) {
        setRecommended(isRecommended);
        clearNavigationStack();
        initItemsListView(items, selectedPosition);
    }

    /**
     * Removes every level at once, including a list that is still animating.
     */
    public void clearNavigationStack() {
        removeAllViews();
    }

    private void push(List<MenuItem> items, boolean shuoldAnimation) {
        push(items, 0, shuoldAnimation);
    }

    /**
     * initItemsListView appends the new list as the last child, so the previous level sits at
     * childCount - 2; it needs an existing level below. When animated, pushOutAnimation's end
     * listener hides that level; otherwise it is hidden at once.
     */
    private void push(List<MenuItem> items, int selectionPostion, boolean shuoldAnimation) {

        initItemsListView(items, selectionPostion);

        if (shuoldAnimation) {
            getChildAt(getChildCount() - 2).startAnimation(pushOutAnimation);
            getChildAt(getChildCount() - 1).startAnimation(pushInAnimation);
        } else {
            getChildAt(getChildCount() - 2).setVisibility(INVISIBLE);
        }
    }

    /**
     * Reveals the level below and animates both lists; the top child is removed only when
     * popOutAnimation ends, so the child count stays the same until then.
     */
    private void pop() {
        getChildAt(getChildCount() - 2).setVisibility(VISIBLE);
        getChildAt(getChildCount() - 2).startAnimation(popInAnimation);
        getChildAt(getChildCount() - 1).startAnimation(popOutAnimation);
    }

    /**
     * Sorts the items, inflates a list into this view, attaches an adapter whose row layout
     * follows the layout direction, wires tap handling and scrolls to selectedPostion.
     */
    private RecyclerView initItemsListView(List<MenuItem> menuItems, int selectedPostion) {

        List<MenuItem> itemsList = menuItems;

        //Order the items by the user's purchase history, unless showing recommendations
        if(!isRecommended) {
            itemsList = attemptToSortItemsByUserPurchaseHistory(itemsList);
        }

        // Inflate and get views
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.store_menu_listview, this, true);
        // Inflating with attachToRoot true returns this view, not the list, so the new list is
        // fetched as the last child.
        RecyclerView list = (RecyclerView) getChildAt(getChildCount() - 1);

        // Setup the Adapter
        int rowResId = App.getInstance().getTimeManager().isLTR() ? R.layout.store_menu_item_row_ltr : R.layout.store_menu_item_row;
        StoreMenuItemsAdapter adapter = new StoreMenuItemsAdapter(
                ((MainActivity) context).app(),
                rowResId,
                itemsList,
                menuItemIcons,
                isRecommended
        );

        adapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener<MenuItem>() {
            @Override
            public void onItemSelected(MenuItem item, int position, View v) {

                // A tap on a recommended item logs an analytics event, adding the item id only
                // when it exists, then clears the flag so the pushed level is sorted by history.
                if(isRecommended) {
                    Bundle params = new Bundle();
                    if(item.getId() != null) {
                        params.putString("item_id", item.getId());
                    }

                    App.getInstance().getAnalyticsManager().sendEventToAnalytics("view_recommended_item", params, null, null);
                    setRecommended(false);
                }

                // Header items do nothing. A non-saleable item pushes its sub-items before the
                // listener runs; a saleable one only notifies the listener.
                if (!item.isMcmoneyHeaderItem()) {
                    if (!item.isSaleable()) {
                        push(item.getMenuItems(selectedOrderType), true);
                    }
                    itemClickedListener.onStoreMenuItemClicked(item.isSaleable(), item, position);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Add divider between each item
        DividerItemDecoration mDividerItemDecoration = new
                DividerItemDecoration(list.getContext(), layoutManager.getOrientation());
        list.addItemDecoration(mDividerItemDecoration);
        // set layout mananger
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.scrollToPosition(selectedPostion);

        return list;
    }

    /**
     * For a logged-in user with a purchase history, stores each item's count on the item and sorts
     * a new list by it. Otherwise the passed list itself is sorted in place by MenuItem's natural
     * order.
     */
    private List<MenuItem> attemptToSortItemsByUserPurchaseHistory(List<MenuItem> itemsList) {
        LoggingHelper.entering();
        User user = ((MainActivity) context).app().getCurrentSessionData().getUser();
        if (user.isLoggedIn() && user.hasItemsPurchaseHistory()) {
            HashMap<String, String> itemsPurchaseHistory = user.getItemsPurchaseHistory();
            ArrayList<MenuItem> sortedItems = new ArrayList<>();
            for (MenuItem i : itemsList) {
                i.setPurchaseCount(getPurchaseCount(itemsPurchaseHistory, i));
                sortedItems.add(i);
            }
            sortByPurchaseCount(sortedItems);
            return sortedItems;
        }

        // sort according to the items' natural order
        Collections.sort(itemsList);
        return itemsList;
    }

    /**
     * The history maps item ids to counts stored as strings. Example: with {"12":"3"}, item "12"
     * gives 3 and item "7" gives 0; a null map gives 0.
     */
    private int getPurchaseCount(HashMap<String, String> itemsPurchaseHistory, MenuItem i) {
        if (itemsPurchaseHistory == null) {
            return 0;
        }

        boolean itemExistsInHistory = itemsPurchaseHistory.containsKey(i.getId());
        int itemPurchaseCount = NumberUtils.getNumberFromStringInteger(itemsPurchaseHistory.get(i.getId()));
        return itemExistsInHistory ? itemPurchaseCount : 0;
    }

    /**
     * Orders by purchase count descending, then sortOrder ascending, then id. Example: A(count 3,
     * order 5), B(count 3, order 2), C(count 0) sorts to B, A, C.
     */
    private void sortByPurchaseCount(ArrayList<MenuItem> sortedItems) {
        Collections.sort(sortedItems, new Comparator<MenuItem>() {
            @Override
            public int compare(MenuItem c1, MenuItem c2) {
                // compare purchase count
                int x = c2.getPurchaseCount() - c1.getPurchaseCount();

                if (x == 0) {
                    // compare sort order
                    x = c1.getSortOrder() - c2.getSortOrder();

                    if (x == 0) {
                        // compare ids
                        x = c1.getId().compareTo(c2.getId());
                    }
                }

                return x;
            }
        });
    }

    /**
     * In left-to-right layouts a push slides the new list in from the right and the old one out to
     * the left, and a pop does the reverse; right-to-left layouts mirror both.
     */
    private void initAnimations() {
        boolean isLTR = App.getInstance().getTimeManager().isLTR();

        // Push animations
        int pushInAnimationRes = isLTR ? R.anim.slide_in_right : R.anim.slide_in_left;
        pushInAnimation = AnimationUtils.loadAnimation(context, pushInAnimationRes);
        int pushOutAnimationRes = isLTR ? R.anim.slide_out_left : R.anim.slide_out_right;
        pushOutAnimation = AnimationUtils.loadAnimation(context, pushOutAnimationRes);
        pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The level below may no longer exist if the stack was cleared during the
                // animation, and getChildAt then returns null.
                if (StoreMenuBrowserView.this.getChildAt(StoreMenuBrowserView.this.getChildCount() - 2) != null) {
                    StoreMenuBrowserView.this.getChildAt(StoreMenuBrowserView.this.getChildCount() - 2).setVisibility(INVISIBLE);
                }
            }
        });

        // Pop animations
        int popInAnimationRes = isLTR ? R.anim.slide_in_left : R.anim.slide_in_right;
        popInAnimation = AnimationUtils.loadAnimation(context, popInAnimationRes);
        int popOutAnimationRes = isLTR ? R.anim.slide_out_right : R.anim.slide_out_left;
        popOutAnimation = AnimationUtils.loadAnimation(context, popOutAnimationRes);
        popOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Completes pop by removing the list that slid out, which is the last child.
                StoreMenuBrowserView.this.removeViewAt(StoreMenuBrowserView.this.getChildCount() - 1);
            }
        });
    }

    /**
     * True while more than one level exists; during a pop animation the count has not dropped yet.
     */
    public boolean canGoBack() {
        LoggingHelper.entering();
        return getChildCount() > 1;
    }

    public void goBack() {
        pop();
    }

    /**
     * Only non-saleable items have a deeper level to open.
     */
    public boolean canGoForward(MenuItem meunItem) {
        return !meunItem.isSaleable();
    }

    /**
     * Starts at the item's root category and descends one level per loop, choosing the child whose
     * group code is on the item's path. Example for root → B → C with C as the item: the first
     * pass moves to B and pushes B's children with C preselected; the second moves to C, pushes
     * C's children if any, and stops.
     */
    public void goForward(MenuItem menuItem) {

        // Find root category
        MenuItem category = menuItem.getCategory(menuItem);
        // menu itme hierarcy code
        List<String> fullGroupCodeASList = menuItem.getFullGroupCodeASList();

        // Auto navigate to selected item
        while (!menuItem.equals(category)) {
            category = getChildItemByGroupCode(fullGroupCodeASList, category);
            List<MenuItem> menuItems = category.getMenuItems(selectedOrderType);
            if (!menuItems.isEmpty()) {
                push(menuItems, menuItems.indexOf(getChildItemByGroupCode(fullGroupCodeASList, category)), false);
            }
        }
    }

    /**
     * Returns the first child whose group code appears anywhere in the path, or null when none
     * matches.
     */
    private MenuItem getChildItemByGroupCode(List<String> groupCodeAsPath, MenuItem parentMenuItem) {
        for (MenuItem i : parentMenuItem.getMenuItems(selectedOrderType)) {
            if (groupCodeAsPath.contains(i.getGroupCode())) {
                return i;
            }
        }
        return null;
    }

    public OnStoreMenuItemClickedListener getItemClickedListener() {
        return itemClickedListener;
    }

    public void setItemClickedListener(OnStoreMenuItemClickedListener itemClickedListener) {
        this.itemClickedListener = itemClickedListener;
    }

    public int getSelectedOrderType() {
        return selectedOrderType;
    }

    public void setSelectedOrderType(int selectedOrderType) {
        this.selectedOrderType = selectedOrderType;
    }

    public HashMap<String, String> getMenuItemIcons() {
        return menuItemIcons;
    }

    /**
     * Affects only levels built afterwards.
     */
    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    public void setMenuItemIcons(HashMap<String, String> menuItemIcons) {
        this.menuItemIcons = menuItemIcons;
    }
}
