/*
 * Shows the store's ordering menu as a row of category tabs above a browser of items, plus a
 * favorites list, a text search and a voice search that fills the search bar. In full mode,
 * initView builds the tabs from the store menu; each tab click loads that category into
 * storeMenuBrowser and records it as the order's selected item. In partial mode, a category list
 * passed in the arguments goes straight into the browser with no tabs. Typing in the search bar
 * runs a debounced menu search that swaps the result list or the no-result panel into view. Item
 * clicks, from the browser or from search results, go through onStoreMenuItemClicked, which
 * chooses between the Mcmoney picker and the regular additions picker.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.FavoriteItemsAdapter;
import il.co.calrivia.mcdonalds.adapters.MenuSearchAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.custom_views.StoreMenuBrowserView;
import il.co.calrivia.mcdonalds.custom_views.StoreMenuTabButton;
import il.co.calrivia.mcdonalds.data.FavoriteItem;
import il.co.calrivia.mcdonalds.data.McmoneyLinkedItem;
import il.co.calrivia.mcdonalds.data.MenuItem;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.PastSearchersTitleDataMenu;
import il.co.calrivia.mcdonalds.data.PastSearchesDataMenu;
import il.co.calrivia.mcdonalds.data.StoreMenu;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.managers.CouponManager;
import il.co.calrivia.mcdonalds.managers.MenuSearchManager;
import il.co.calrivia.mcdonalds.managers.OrderManager;
import il.co.calrivia.mcdonalds.managers.PermissionManager;
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoritesResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.FavoritesItemsTranslate;
import li.co.inmanage.mcdonalds.translate.MenuSearchTranslate;
import li.co.inmanage.mcdonalds.translate.MissingMicPermissionTranslate;

public class StoreMenuFragment extends McdonaldsBaseFragment implements StoreMenuBrowserView.OnStoreMenuItemClickedListener {

    /**
     * Argument key for an optional screen title; a non-empty title is shown in the title bar and
     * hides the tab strip.
     */
    public static String TITLE_KEY = "title";
    public static final String STORE_MENU_KEY = "storeMenuKey";
    /**
     * Argument key that switches the fragment into partial mode, where STORE_MENU_KEY carries a
     * serializable list of categories instead of the full store menu.
     */
    public static final String IS_PARTIAL_KEY = "isPartial";
    public static final String ITEM_NAME_FROM_SEARCH = "itemNameFromSearch";
    public static final String IS_COMING_FROM_SEARCH = "isComingFromSearch";
    public static final String SEARCH_TEXT_KEY = "searchText";
    public static final String IS_COMING_FROM_RECOMMENDED_CATEGORY = "isComingFromRecommended";
    private static final String GA_CATEGORY_NAME = "Order_Start2Tray";
    private static final String GA_MENU_CATEGORY_ACTION = "MenuCategory";
    private static final String GA_SELECT_PRODUCT_ACTION = "SelectProduct";
    private static final String GA_SCREEN_NAME = "Menu";
    private static final String FAVORITE_CATEGORY = "favoriteCategory";
    /**
     * Push-bundle key whose value is compared with AdditionsPickerFragment's simple name in
     * recoverSearches to detect a return from that screen.
     */
    public static final String IS_RETURNING_FROM_ADD_ITEM = "returningFromAddItem";
    private StoreMenuBrowserView storeMenuBrowser;
    private ListView lvFavorites;
    private ImageView ivCloseSearch;
    private Order order;
    private StoreMenu storeMenu;
    private LinearLayout tabsScrollableLayoutView;
    private HorizontalScrollView horizontalScrollView;
    private View.OnClickListener onTabClickedListner;
    /**
     * True in partial mode; storeMenu then stays null, so initTabs builds no tabs and onStart
     * skips search recovery.
     */
    private boolean isPartialNoTabsMenu = false;
    private LinearLayout categoryTitleLayout;
    private View containerLvFavorite;
    /**
     * Tab index of the Mcmoney category counted from the strip's start side; written only by
     * getStartingMenuPosition and read in getTabViewByCategoryId.
     */
    private int mcmoneyCategoryPosition;
    private CouponManager.OnUpsaleHandleListener onUpsaleHandleListener;
    private RelativeLayout rlMenuSearch;
    private LinearLayout llStoreMenu;
    private EditText etSearchBar;
    private ImageView ivMicSearch;
    private RelativeLayout rlNoSearchResult;
    private InmanageTextView tvNoResultTitle;
    private InmanageTextView tvNoResultSubtitle;
    private InmanageTextView tvNoResultSearchBarText;
    private ContinueButtonView btnNoSearchResult;
    private ImageView ivArrowOrMagnify;
    private RecyclerView rvSearchResult;
    private MenuSearchAdapter menuSearchAdapter;
    private MenuSearchTranslate menuSearchTranslate;
    private List<String> lastSearchesFromDisk;
    /**
     * Guards storeMenu.addCategory for the Mcmoney category so it is added at most once per
     * fragment instance, even though initTabs runs on every view creation.
     */
    private boolean isViewAdded = false;
    /**
     * Debounce handler for text search: each edit drops the pending search and posts a new one.
     */
    private Handler itemSearchHandler = new Handler();
    /**
     * True from permission grant or onReadyForSpeech until results arrive or the flow is stopped;
     * the mic button uses it to toggle between starting and stopping.
     */
    private boolean recordingInProgress = false;
    /**
     * Class-wide handler for voice-search timeouts; cancelVocalHandler clears every callback
     * queued on it, including the hint reset posted by resetSearchBar.
     */
    private static Handler vocalSearchHandler = new Handler();
    /**
     * Set to 0 by getStartingMenuPosition whenever the recommended tab is shown.
     */
    private int recommendedCategoryPosition;
    private SpeechRecognizer speechRecognizer;
    private AnimationDrawable micAnimation;
    /**
     * Set by the tab listener when the clicked category's id is "999"; it changes how the last
     * state is restored and adds a flag to the push bundle on item clicks.
     */
    private boolean isSelectedCategoryRec = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window for the soft keyboard, so the search results list is
        // laid out above the keyboard instead of being covered by it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initLayout(inflater, container);
        menuSearchTranslate = getTranslators().getMenuSearchTranslate();

        order = app().getCurrentSessionData().getCurrentOrder();
        storeMenuBrowser = view.findViewById(R.id.listViewsContainer);
        // The browser needs the pickup channel before any category is loaded, because item lists
        // are filtered by order type.
        storeMenuBrowser.setSelectedOrderType(order.getPickupChannelInt());
        storeMenuBrowser.setMenuItemIcons(app().getCurrentSessionData().getGeneralDeclarationResponse().getMenuItemIcons());
        storeMenuBrowser.setItemClickedListener(this);

        // getArguments() must be non-null here; callers always pass a Bundle to this fragment.
        isPartialNoTabsMenu = getArguments().getBoolean(IS_PARTIAL_KEY, false);
        if (isPartialNoTabsMenu) {
            // In partial mode the browser's navigation stack is cleared and filled directly from
            // the passed list, and the push bundle is flagged so later screens know where they
            // came from.
            ArrayList categoryArrayList = (ArrayList) getArguments().getSerializable(StoreMenuFragment.STORE_MENU_KEY);
            storeMenuBrowser.clearNavigationStack();
            storeMenuBrowser.initBrowserWithCategoryItems(categoryArrayList);
            getPushBundle().putBoolean("isComingFromPartialStoreMenu", true);
        } else {
            // Only the full mode keeps a store menu; initTabs returns early when this is null.
            storeMenu = app().getStoreMenuManager().getStoreMenu();
        }

        // initView must run after storeMenu is set, because it builds the tabs from it.
        initView(view);

        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Chooses between the two mirrored layouts based on the app's text direction.
        if (app().getTimeManager().isLTR()) {
            return inflater.inflate(R.layout.fragment_items_menu_ltr, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_items_menu, container, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Partial mode has nothing to restore, so it only dismisses the loading dialog; full mode
        // restores the tab, browser position or search text.
        if (isPartialNoTabsMenu) {
            DialogHelper.hideProgressDialog(activity(), "STORE_MENU_DIALOG");
        } else {
            recoverSearches();
        }
    }

    private void recoverSearches() {
        // Refreshes the stored search history each time the fragment starts, since searches may
        // have been saved while it was hidden.
        lastSearchesFromDisk = app().getMenuSearchManager().fetchLastSearches();
        // Checks run in priority order: return from the tray, return from the additions picker, a
        // saved search text, and finally a plain restore of the last tab and browser position.
        if (getPushBundle().getBoolean("isComingFromMyTrayFragmentKey")) {
            restoreFragmentByParam("isComingFromMyTrayFragmentKey");
        } else if (getPushBundle().getString(IS_RETURNING_FROM_ADD_ITEM) != null &&
                getPushBundle().getString(IS_RETURNING_FROM_ADD_ITEM).equals(AdditionsPickerFragment.class.getSimpleName())) {
            restoreFragmentByParam(IS_RETURNING_FROM_ADD_ITEM);
        } else if (getPushBundle().getString("searchText") != null && !getPushBundle().getString("searchText").isEmpty()) {
            // Putting the saved text back into the bar fires the TextWatcher, which runs the
            // search again and shows the results.
            etSearchBar.setText(getPushBundle().getString("searchText"));
            DialogHelper.hideProgressDialog(app().getCurrentActivity(), "STORE_MENU_DIALOG");
        } else {
            restoreToLastStateStoreMenuBrwoser();
        }
    }

    /**
     * Restores the browser and closes the search views; the tray flag is removed so it applies
     * only once, while the add-item flag is left in the bundle.
     */
    private void restoreFragmentByParam(String isComingFromMyTrayFragmentKey) {
        if (!isComingFromMyTrayFragmentKey.equals(IS_RETURNING_FROM_ADD_ITEM)) {
            getPushBundle().remove(isComingFromMyTrayFragmentKey);
        }
        restoreToLastStateStoreMenuBrwoser();
        closeSearchViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the results list a new, empty view pool on each resume, so holders cached before
        // the pause are not reused.
        rvSearchResult.setRecycledViewPool(new RecyclerView.RecycledViewPool());
    }

    private void restoreToLastStateStoreMenuBrwoser() {
        // Reload last browser position and selected tab.
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogHelper.hideProgressDialog(activity(), "STORE_MENU_DIALOG");
                // The selected item is read before performClick because the tab listener
                // overwrites the order's selected item with the tab's category.
                final MenuItem selectedMenuItem = order.getSelectedMenuItem();

                final StoreMenuTabButton storeMenuTabButton = restoreSelectedStoreMenuTab(selectedMenuItem);

                if (storeMenuTabButton != null) {
                    // Clicking the tab reloads that category into the browser; goForward then
                    // reopens the deeper item that was selected, except when the selected category
                    // is the "999" one.
                    storeMenuTabButton.performClick();
                    if (selectedMenuItem != null && !isSelectedCategoryRec) {
                        storeMenuBrowser.goForward(selectedMenuItem);
                    }
                }
            }
        }, 100);
    }

    /**
     * Finds the tab to reopen: the recommended tab when isSelectedCategoryRec is set, otherwise
     * the tab of the selected item's category, falling back to a default index when none is found.
     */
    private StoreMenuTabButton restoreSelectedStoreMenuTab(MenuItem selectedMenuItem) {
        boolean isLTR = app().getTimeManager().isLTR();
        StoreMenuTabButton storeMenuTabButton;

        if (isSelectedCategoryRec) {
            storeMenuTabButton = getTabViewByCategoryId(storeMenu.getStoreRecommendedAsMenuItem(), isLTR);

        } else {

            // With no selected item the category is null, so getTabViewByCategoryId returns its
            // default tab.
            MenuItem category = selectedMenuItem == null ? null : selectedMenuItem.getCategory(selectedMenuItem);
            storeMenuTabButton = getTabViewByCategoryId(category, isLTR);

            // getTabViewByCategoryId returns null only when its default index is outside the strip
            // and no tab matches, for example when the strip is still empty.
            if (storeMenuTabButton == null) {
                int defaultItemIndex = getStartingMenuPosition();
                if (isLTR) {
                    // count from the last tab
                    storeMenuTabButton = (StoreMenuTabButton) tabsScrollableLayoutView.getChildAt(tabsScrollableLayoutView.getChildCount() - 1 - defaultItemIndex);
                } else {
                    // count from the first tab
                    storeMenuTabButton = (StoreMenuTabButton) tabsScrollableLayoutView.getChildAt(defaultItemIndex);
                }
            }

        }

        return storeMenuTabButton;
    }

    /**
     * Computes the default tab index and, as side effects, the Mcmoney and recommended positions.
     * Example: favorites present gives 1; a Mcmoney category with 2 or more items makes it 2 and
     * sets mcmoneyCategoryPosition to 2; if the recommended category is shown with items, the
     * result is reset to 0.
     */
    private int getStartingMenuPosition() {
        int startingPosition = 0;
        if (hasFavoritesItems()) {
            startingPosition++;
        }

        // The Mcmoney tab counts only when its category holds more than one item for this order
        // type, the same rule initTabs uses when adding it.
        if (app().getCurrentSessionData().getUser().hasMcmoneyMenuCategory() && getMcmoneyMenuCategoryButton().getMenuItems(order.getPickupChannelInt()).size() > 1) {
            startingPosition++;
            mcmoneyCategoryPosition = startingPosition;
        }

        // The null checks allow partial mode (no storeMenu) and a missing general declaration
        // response without failing.
        if (storeMenu != null && storeMenu.getStoreRecommendedAsMenuItem() != null && storeMenu.getStoreRecommendedAsMenuItem().getMenuItems().size() > 0 &&
                app().getCurrentSessionData().getGeneralDeclarationResponse() != null && app().getCurrentSessionData().getGeneralDeclarationResponse().shouldShowRecommended()) {
            startingPosition = 0;
            recommendedCategoryPosition = startingPosition;
        }

        return startingPosition;
    }

    /**
     * Matches tabs by reference to the category object stored as each tab's tag, so a category
     * equal in value but a different instance is not found. The favorites tab's tag is a String
     * and never matches a MenuItem.
     */
    private StoreMenuTabButton getTabViewByCategoryId(MenuItem category, boolean isLTR) {

        // Example for the default: with 6 tabs and a default index of 1, LTR picks child 1 and RTL
        // picks child 4 (6 - 1 - 1), mirroring the reversed tab order in RTL.
        int defaultItemIndex = getStartingMenuPosition();
        // A Mcmoney item's default is the Mcmoney tab, so it is still found even if the reference
        // lookup below fails.
        if (category != null && category.isMcmoneyItem()) {
            defaultItemIndex = mcmoneyCategoryPosition;
        }
        int selectButtonIndex;
        if (isLTR) {
            // get first tab
            selectButtonIndex = defaultItemIndex;
        } else {
            // get last tab
            selectButtonIndex = tabsScrollableLayoutView.getChildCount() - 1 - defaultItemIndex;
        }

        // getChildAt returns null for an index outside the strip, and that null becomes the result
        // if no tab matches.
        StoreMenuTabButton defaultStoreMenuTabButton = (StoreMenuTabButton) tabsScrollableLayoutView.getChildAt(selectButtonIndex);

        for (int i = 0; i < tabsScrollableLayoutView.getChildCount(); i++) {
            StoreMenuTabButton child = (StoreMenuTabButton) tabsScrollableLayoutView.getChildAt(i);
            if (child.getTag() == category) {
                return child;
            }
        }

        return defaultStoreMenuTabButton;
    }

    /**
     * Binds all views and chooses what is visible first, then builds favorites, tabs, the search
     * adapter, listeners and texts, in that order.
     */
    private void initView(View view) {
        categoryTitleLayout = getLinearLayout(view, R.id.categoryTitleLayout);
        TextView tvTitle = getTextView(view, R.id.tvTitle);
        View titleLayout = getView(view, R.id.titleLayout);
        tabsScrollableLayoutView = getLinearLayout(view, R.id.tabsScrollView);
        horizontalScrollView = getHorizontalScrollView(view, R.id.tabsHorizontalScrollView);
        containerLvFavorite = getView(view, R.id.listView);

        // A missing title argument becomes "", which shows the tab strip and hides the title bar.
        String title = getStoreMenuTitle();
        tvTitle.setText(title);
        titleLayout.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        horizontalScrollView.setVisibility(title.isEmpty() ? View.VISIBLE : View.GONE);

        lvFavorites = view.findViewById(R.id.listView);
        containerLvFavorite.setVisibility(View.GONE);
        // In full mode the browser stays hidden until a tab click shows it.
        storeMenuBrowser.setVisibility(isPartialNoTabsMenu ? View.VISIBLE : View.GONE);

        // menu search
        rlMenuSearch = view.findViewById(R.id.rlMenuSearch);
        // The fields outlive the view, so when the view is rebuilt the old search bar text and old
        // results are cleared before the new views are bound.
        if (etSearchBar != null) {
            etSearchBar.setText("");
        }
        if (menuSearchAdapter != null) {
            menuSearchAdapter.setNewData(new ArrayList<>());
            menuSearchAdapter.notifyDataSetChanged();
        }
        etSearchBar = view.findViewById(R.id.etSearchBar);
        rvSearchResult = view.findViewById(R.id.rvSearchResults);
        llStoreMenu = view.findViewById(R.id.llStoreMenu);
        ivCloseSearch = view.findViewById(R.id.ivCloseSearch);
        ivMicSearch = view.findViewById(R.id.ivMicSearch);
        rlNoSearchResult = view.findViewById(R.id.rlNoResult);
        tvNoResultTitle = view.findViewById(R.id.tvNoResultTitle);
        tvNoResultSubtitle = view.findViewById(R.id.tvNoResultSubTitle);
        tvNoResultSearchBarText = view.findViewById(R.id.tvNoResultSearchBarText);
        btnNoSearchResult = view.findViewById(R.id.btnNoSearchResultBack);
        ivArrowOrMagnify = view.findViewById(R.id.ivArrowOrMagnify);
        btnNoSearchResult.setClickable(true);
        // Reloads the stored search history so initLastSearches works even before onStart runs.
        lastSearchesFromDisk = app().getMenuSearchManager().fetchLastSearches();
        // Both the whole search bar and the mic button are switched on or off by flags from the
        // general declaration response.
        if (app().getCurrentSessionData().getGeneralDeclarationResponse().shouldShowMenuSearch()) {
            rlMenuSearch.setVisibility(View.VISIBLE);
        } else {
            rlMenuSearch.setVisibility(View.GONE);
        }
        if (app().getCurrentSessionData().getGeneralDeclarationResponse().shouldShowMenuSearchWithMic()) {
            ivMicSearch.setVisibility(View.VISIBLE);
        }else{
            ivMicSearch.setVisibility(View.GONE);
        }

        // initTabs must run before initAdapters and initListeners finish only because each works
        // on its own views; the real order rule is inside initTabs, where the tab listener is
        // created before any button is added.
        initFavoritesAdapter();
        initTabs();
        initAdapters();
        initListeners();
        initTexts();
    }

    /**
     * Creates a fresh, empty search adapter on every view creation and binds it to the results
     * list.
     */
    private void initAdapters() {
        menuSearchAdapter = new MenuSearchAdapter(app(), new ArrayList<>());
        // A menu-item row is handled like a browser click, after saving the flag, item name and
        // current search text to the push bundle so the search can be restored later. A
        // past-search row is copied into the bar, which starts a new search.
        menuSearchAdapter.setOnItemSelectedListener((item, position, view) -> {
            if (item instanceof MenuItem) {
                getPushBundle().putBoolean(IS_COMING_FROM_SEARCH, true);
                // Prefers the group name and falls back to the title when the item has none.
                String fullItemName = ((MenuItem) item).getGroupName() != null ? ((MenuItem) item).getGroupName() : ((MenuItem) item).getTitle();
                getPushBundle().putString(ITEM_NAME_FROM_SEARCH, fullItemName);
                getPushBundle().putString("searchText", etSearchBar.getText().toString());
                onStoreMenuItemClicked(((MenuItem) item).isSaleable(), ((MenuItem) item), position);
            } else if (item instanceof PastSearchesDataMenu) {
                // Clearing first makes the watcher see a change even when the chosen past search
                // equals the current text.
                etSearchBar.setText("");
                etSearchBar.setText(((PastSearchesDataMenu) item).getPastSearchData());
                // Moves the cursor to the end of the inserted text.
                etSearchBar.setSelection(etSearchBar.getText().length());
            }
        });
        rvSearchResult.setLayoutManager(new LinearLayoutManager(app()));
        rvSearchResult.addItemDecoration(new DividerItemDecoration(rvSearchResult.getContext(), DividerItemDecoration.VERTICAL));
        rvSearchResult.setAdapter(menuSearchAdapter);
    }

    /**
     * Shows the past searches only when the feature is on and at least one is stored; otherwise
     * the adapter keeps its current rows.
     */
    private void initLastSearches() {
        if (app().getCurrentSessionData().getGeneralDeclarationResponse().isShowLastSearchesActive() && lastSearchesFromDisk.size() > 0) {
            List<MenuSearchAdapter.MenuSearchAdapterData> dataToAdapter = new ArrayList<>();
            // The list starts with one title row, then one row per stored search, in stored order.
            dataToAdapter.add(0, new PastSearchersTitleDataMenu(menuSearchTranslate.getMobileMenuSearchLastSearches()));
            for (String searchData : lastSearchesFromDisk) {
                dataToAdapter.add(new PastSearchesDataMenu(searchData));
            }
            menuSearchAdapter.setNewData(dataToAdapter);
            menuSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the no-results panel and the search hint from the translation provider.
     */
    private void initTexts() {
        menuSearchTranslate = getTranslators().getMenuSearchTranslate();
        tvNoResultSubtitle.setText(menuSearchTranslate.getMobileMenuSearchNoResultsSubtitle());
        btnNoSearchResult.setText(menuSearchTranslate.getMobileMenuSearchNoResultsBtn());
        etSearchBar.setHint(menuSearchTranslate.getMobileMenuSearchPlaceHolderTxt());
    }

    private void initListeners() {
        // The mic button toggles: it stops a recording in progress, otherwise it asks for the
        // microphone permission and starts one.
        ivMicSearch.setOnClickListener(v -> {
            if (recordingInProgress) {
                stopVocalSearchFlow();
            } else {
                initSpeechRecognizer();
            }
        });

        ivArrowOrMagnify.setOnClickListener(view -> {
            // The icon doubles as a back button: while a search is shown it displays an arrow (set
            // in toggleSearchVisible), and clicking it resets the search. While it shows the
            // magnifier, a click does nothing.
            if (!(ivArrowOrMagnify.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_search_button).getConstantState())){
                ivCloseSearch.setVisibility(View.GONE);
                rvSearchResult.setVisibility(View.GONE);
                etSearchBar.setHint(menuSearchTranslate.getMobileMenuSearchPlaceHolderTxt());
                etSearchBar.setText("");
                ivArrowOrMagnify.setImageResource(R.drawable.ic_search_button);
                if (rlNoSearchResult.getVisibility() == View.VISIBLE) {
                    rlNoSearchResult.setVisibility(View.GONE);
                }
                closeSearchViews();
                setIvMicSearchVisible();
            }
        });

        // The close button clears the search and restores the menu; the hint is reset only when
        // the no-results panel was showing.
        ivCloseSearch.setOnClickListener(v -> {
            closeSearchViews();
            if (rlNoSearchResult.getVisibility() == View.VISIBLE) {
                rlNoSearchResult.setVisibility(View.GONE);
                etSearchBar.setHint(menuSearchTranslate.getMobileMenuSearchPlaceHolderTxt());
            }
        });

        // The no-results button returns to the menu the same way the back key does.
        btnNoSearchResult.setOnClickListener(v -> {
            backPressToggleSearchResultsGone();
            rlNoSearchResult.setVisibility(View.GONE);
            ivArrowOrMagnify.setImageResource(R.drawable.ic_search_button);
            etSearchBar.setHint(menuSearchTranslate.getMobileMenuSearchPlaceHolderTxt());
            setIvMicSearchVisible();

        });

        // An EditText that is not focused takes the first tap for focus and does not fire its
        // click listener, so performClick is called on ACTION_UP to show the results and past
        // searches on that first tap.
        etSearchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.performClick();
                    }
                }
                // Returns false so the EditText still handles the touch itself, including focus
                // and cursor placement.
                return false;
            }
        });


        // Opening the search shows the results list and fills it with the past searches.
        etSearchBar.setOnClickListener(view -> {
            rvSearchResult.setVisibility(View.VISIBLE);
            initLastSearches();
        });

        etSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Non-empty text shows the close button and results and hides the mic; empty text
                // strips the search hits and shows the past searches again.
                if (sequence.length() > 0) {
                    ivCloseSearch.setVisibility(View.VISIBLE);
                    rvSearchResult.setVisibility(View.VISIBLE);
                    ivMicSearch.setVisibility(View.GONE);
                } else {
                    menuSearchAdapter.setNewData(removeSearchResultFromAdapter(menuSearchAdapter.getData()));
                    menuSearchAdapter.notifyDataSetChanged();
                    initLastSearches();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied bar keeps only the past-search rows; any text starts a debounced
                // search.
                if (editable.toString().isEmpty()) {
                    menuSearchAdapter.setNewData(removeSearchResultFromAdapter(menuSearchAdapter.getData()));
                    menuSearchAdapter.notifyDataSetChanged();
                } else {
                    Bundle menuSearchParams = new Bundle();
                    menuSearchParams.putString("search", editable.toString());
                    // Each edit sends an analytics event with the full current text, including
                    // every intermediate state while typing.
                    AnalyticsManager.getInstance(app()).sendEventToAnalytics("menu_search_text", menuSearchParams, null, null);
                    // Cancels the search still waiting from the previous edit, so typing "cola"
                    // quickly runs one search instead of four.
                    itemSearchHandler.removeCallbacksAndMessages(null);
                    toggleSearchVisible();
                    itemSearchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Searches the menu for the current text within the order's pickup
                            // channel; the callback fills the results or shows the no-results
                            // panel.
                            app().getMenuSearchManager().searchItemInMenu(editable.toString(), order.getPickupChannelInt(), new MenuSearchManager.SearchResultCallback() {
                                @Override
                                public void onSearchFinished(List<MenuSearchAdapter.MenuSearchAdapterData> searchResult) {
                                    if (searchResult != null && searchResult.size() > 0) {
                                        menuSearchAdapter.setNewData(searchResult);
                                        menuSearchAdapter.notifyDataSetChanged();
                                        rlNoSearchResult.setVisibility(View.GONE);
                                        ivMicSearch.setVisibility(View.GONE);
                                    } else {
                                        // An empty result list shows the no-results panel only
                                        // when the bar still holds text.
                                        if (searchResult.size() == 0 && editable.toString().length() > 0) {
                                            showNoResultsView(editable.toString());
                                        }
                                    }
                                }
                            });
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Returns a new list holding only the past-search title and entries from the adapter data,
     * dropping search hits. A null or empty input gives an empty list.
     */
    private List<MenuSearchAdapter.MenuSearchAdapterData> removeSearchResultFromAdapter(List<MenuSearchAdapter.MenuSearchAdapterData> menuData) {
        // Removal works on the copy while iterating the original, so the loop isn't disturbed.
        List<MenuSearchAdapter.MenuSearchAdapterData> result = new ArrayList<>(menuData);
        if (menuData != null && menuData.size() > 0) {
            for (MenuSearchAdapter.MenuSearchAdapterData item : menuData) {
                if (item instanceof PastSearchesDataMenu || item instanceof PastSearchersTitleDataMenu) {

                } else {
                    result.remove(item);
                }

            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Builds the favorites adapter only for a user who has favorites; otherwise the list view is
     * left as it is.
     */
    private void initFavoritesAdapter() {
        User user = app().getCurrentSessionData().getUser();
        if (user.hasFavoriteItems()) {
            boolean isLTR = app().getTimeManager().isLTR();
            FavoritesItemsTranslate favoriteTranslate = getTranslators().getFavoritesItemsTranslate();
            int rowLayout = isLTR ? R.layout.favorite_items_single_row_ltr : R.layout.favorite_items_single_row;
            // The row layout follows the text direction, like the fragment's own layout.
            FavoriteItemsAdapter adapter = new FavoriteItemsAdapter(app(), rowLayout, user.getFavoriteItems(), favoriteTranslate, false);
            adapter.setListView(lvFavorites);
            adapter.setOnAddToTrayClickedListener(new FavoriteItemsAdapter.OnAddToTrayClickedListener() {
                @Override
                public void onAddToTrayClicked(int position) {
                    // The favorite is looked up by position in the user's current list, so the
                    // adapter's positions must match that list's order.
                    User user = app().getCurrentSessionData().getUser();
                    List<FavoriteItem> items = user.getFavoriteItems();
                    FavoriteItem clickedFavorite = items.get(position);
                    sendAddFromFavorite(clickedFavorite);
                }
            });
        }
    }

    private void sendAddFromFavorite(FavoriteItem clickedFavorite) {
        // Asks the order manager to load the favorite by its id; both result callbacks are empty,
        // so the fragment does not react to the outcome.
        app().getOrderManager().sendLoadFavoriteRequest(clickedFavorite.getId(), new OrderManager.OnGetItemListener() {
            @Override
            public void onGetItem(AddItemResponse response) {

            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse response) {

            }
        });
    }

    private String getStoreMenuTitle() {
        String title = getArguments().getString(TITLE_KEY);
        return title == null ? "" : title;
    }

    /**
     * Builds the tab strip. In LTR the order is recommended, favorites, then categories; in RTL it
     * is the reversed categories, favorites, then recommended, so the special tabs sit at the
     * start side either way.
     */
    private void initTabs() {
        if (storeMenu == null) {
            // Partial mode has no store menu and therefore no tabs.
            return; // no menu
        }
        // The shared tab listener must exist before addButton attaches it to each button.
        initOnTabClickedListner();
        int orderType = order.getPickupChannelInt();

        // The Mcmoney category is added to the store menu only when the user is logged in and it
        // holds more than one item for this order type.
        if (!isViewAdded && hasMcmoneyMenuCategory() && getMcmoneyMenuCategoryButton().getMenuItems(orderType).size() > 1) {
            // add the McMoney menu category only once
            isViewAdded = true;
            storeMenu.addCategory(getMcmoneyMenuCategoryButton());
        }
        List<MenuItem> categories = storeMenu.getCategories(orderType);

        boolean isLTR = app().getTimeManager().isLTR();
        // Example: categories [A, B, C] become [C, B, A] in RTL, so after layout the first
        // category appears at the right.
        categories = createSortedCategories(categories, isLTR);

        // Place recommend menu category
        if (isLTR) {
            addRecommendedMenuItemsButton();
        }

        // place favorites items category
        if (isLTR) {
            addFavoriteMenuItemsButton();
        }

        initCategories(orderType, categories);

        if (!isLTR) {
            addFavoriteMenuItemsButton();
        }

        // Place recommend menu category
        if (!isLTR) {
            addRecommendedMenuItemsButton();
        }


    }

    /**
     * Adds one tab per usable category. A category is skipped when it is null, has no id, has the
     * id "999", or has no items for this order type.
     */
    private void initCategories(int orderType, List<MenuItem> categories) {
        for (MenuItem category : categories) {
            if (category != null && category.getId() != null && !category.getId().equals("999") && !category.getMenuItems(orderType).isEmpty()) {
                // build new tab
                List<MenuItem> categoryItem = new ArrayList<>();
                for (MenuItem item : category.getMenuItems(orderType)) {
                    // An item is kept if it has no sub-items at all, or at least one sub-item for
                    // this order type; a category left with no kept items gets no tab.
                    if (item.getMenuItems() == null || item.getMenuItems().isEmpty() || !item.getMenuItems(orderType).isEmpty()) {
                        categoryItem.add(item);
                    }
                }
                if (categoryItem.isEmpty()) {
                    continue;
                }
                String imageUrl = category.getThumbnailUrl() != null ? category.getThumbnailUrl() : category.getImageUrl(); // even if null, we at least show the title of the category
                // The category object is the tab's tag; the tab listener and
                // getTabViewByCategoryId both rely on it.
                addButton(category.getTitle(), imageUrl).setTag(category);
            }
        }
    }

    /**
     * Adds the recommended tab only when the declaration enables it and the store menu has a
     * recommended item; the item is registered as a category even when it has no items and so gets
     * no tab.
     */
    private void addRecommendedMenuItemsButton() {

        if (app().getCurrentSessionData().getGeneralDeclarationResponse().shouldShowRecommended() && storeMenu.getStoreRecommendedAsMenuItem() != null) {
            storeMenu.addCategory(storeMenu.getStoreRecommendedAsMenuItem());
            // Copies the recommended items before checking that there are any.
            List<MenuItem> categoryItem = new ArrayList<>(storeMenu.getStoreRecommendedAsMenuItem().getMenuItems());
            if (categoryItem.isEmpty()) {
                return;
            }

            // Prefers the thumbnail image and falls back to the full image URL.
            String imageUrl = storeMenu.getStoreRecommendedAsMenuItem().getThumbnailUrl() != null ? storeMenu.getStoreRecommendedAsMenuItem().getThumbnailUrl() : storeMenu.getStoreRecommendedAsMenuItem().getImageUrl(); // even if null, we at least show the title of the category
            addButton(storeMenu.getStoreRecommendedAsMenuItem().getTitle(), imageUrl).setTag(storeMenu.getStoreRecommendedAsMenuItem());

        }

    }

    private MenuItem getMcmoneyMenuCategoryButton() {
        return app().getCurrentSessionData().getUser().getMcmoneyMenuCategory();
    }

    private void addFavoriteMenuItemsButton() {
        // The favorites tab is tagged with the FAVORITE_CATEGORY string, which the tab listener
        // checks to show the favorites list instead of the browser.
        if (hasFavoritesItems()) {
            addButton(getTranslators().getStoreMenuTranslate().getFavoriteTitle(), app().getGeneralDeclarationResponse().getFavoriteItemsCategoryIcon()).setTag(FAVORITE_CATEGORY);
        }
    }

    /**
     * Returns a new list in display order: unchanged for LTR, reversed for RTL.
     */
    private ArrayList<MenuItem> createSortedCategories(List<MenuItem> categories, boolean isLTR) {
        ArrayList<MenuItem> sortedCategories = new ArrayList<>();
        if (!isLTR) {
            for (int i = categories.size() - 1; i >= 0; i--) { // for RTL reverse categories
                sortedCategories.add(categories.get(i));
            }
        } else {
            sortedCategories.addAll(categories);
        }

        return sortedCategories;
    }

    private void initOnTabClickedListner() {
        // One listener serves every tab. A category tab loads its items into the browser and
        // becomes the selected item; the favorites tab only swaps which list is visible. Both
        // report analytics and center the tab.
        onTabClickedListner = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MenuItem clickedMenuItem;
                MenuItem selectedMenuItem = order.getSelectedMenuItem();
                final StoreMenuTabButton storeMenuTabButton = (StoreMenuTabButton) v;
                boolean isFavoriteCategoryClicked = v.getTag().equals(FAVORITE_CATEGORY);

                if (!isFavoriteCategoryClicked) { // show the clicked category's items
                    clickedMenuItem = (MenuItem) v.getTag();
                    // On the first load there is no selected item yet, so the clicked category is
                    // used to find the starting position.
                    if (selectedMenuItem == null) { // when first loading menu, set selected menu item
                        selectedMenuItem = clickedMenuItem;
                    }

                    int orderType = order.getPickupChannelInt();
                    List<MenuItem> categoryItems = storeMenu.getCategoryItems(clickedMenuItem.getId(), orderType);
                    // Iterates a copy so items can be removed from categoryItems inside the loop;
                    // removed items have sub-items but none for this order type.
                    List<MenuItem> categoryItemsCopy = new ArrayList<>(categoryItems);
                    if (!categoryItemsCopy.isEmpty()) {
                        for (MenuItem item : categoryItemsCopy) {
                            if ((item.getMenuItems() != null && !item.getMenuItems().isEmpty()) && (item.getMenuItems(orderType).isEmpty())) {
                                categoryItems.remove(item);
                            }
                        }
                    }
                    // Finds where the browser should open: the selected item's index, or the index
                    // of its nearest ancestor found in the list, or -1.
                    int startClickedIndex = getSelectedCategoryPosition(categoryItems, selectedMenuItem);

                    // A category with the id "999" uses the three-argument browser init and sets
                    // isSelectedCategoryRec; any other category clears it.
                    if (clickedMenuItem.getId().equals("999")) {
                        isSelectedCategoryRec = true;
                        storeMenuBrowser.initBrowserWithCategoryItems(categoryItems, startClickedIndex, true);
                    } else {
                        isSelectedCategoryRec = false;
                        storeMenuBrowser.initBrowserWithCategoryItems(categoryItems, startClickedIndex);
                    }
                    // Recording the category as selected is why restoreToLastStateStoreMenuBrwoser
                    // reads the previous selection before clicking.
                    order.setSelectedMenuItem(clickedMenuItem);
                }

                containerLvFavorite.setVisibility(isFavoriteCategoryClicked ? View.VISIBLE : View.GONE);
                storeMenuBrowser.setVisibility(isFavoriteCategoryClicked ? View.GONE : View.VISIBLE);


                // Analytics use the previous selection, or the clicked category on the first load.
                if (selectedMenuItem != null) {
                    String itemCategory = selectedMenuItem.getTitle();
                    if (itemCategory != null) {
                        //Add analytics event for listing items/categories
                        Bundle event = new Bundle();
                        event.putString("item_category", itemCategory);
                        AnalyticsManager.getInstance(app()).sendEventToAnalytics("view_item_list", event, null, null);
                    }
                }
                getGoogleAnalyticsManager().reportEvent(GA_SCREEN_NAME, GA_CATEGORY_NAME, GA_MENU_CATEGORY_ACTION, storeMenuTabButton.getText());

                // Posted so the tab has its final position and width before scrolling. Example:
                // left 400, width 200, strip width 1000 gives 400 + 100 - 500 = 0.
                horizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // scroll to the view center
                        int scrollTo = v.getLeft() + (v.getWidth() / 2) - (horizontalScrollView.getWidth() / 2);
                        horizontalScrollView.scrollTo(scrollTo, 0);
                    }
                });
            }
        };
    }

    /**
     * Walks up the parent chain until an ancestor is found in the list; returns -1 when none is.
     * selectedMenuItem must not be null.
     */
    private int getSelectedCategoryPosition(List<MenuItem> items, MenuItem selectedMenuItem) {
        int indexInItems = items.indexOf(selectedMenuItem);
        if (indexInItems == -1 && selectedMenuItem.getParentMenuItem() != null) {
            indexInItems = getSelectedCategoryPosition(items, selectedMenuItem.getParentMenuItem());
        }
        return indexInItems;
    }

    /**
     * Creates a tab with an image URL and appends it to the strip with the shared listener.
     */
    private StoreMenuTabButton addButton(String title, String imageUrl) {
        StoreMenuTabButton menuTabButton = new StoreMenuTabButton(getActivity(), tabsScrollableLayoutView, title, imageUrl);
        addButton(menuTabButton);
        return menuTabButton;
    }

    /**
     * Same as the URL version but with a drawable resource icon, used for the favorites tab.
     */
    private StoreMenuTabButton addButton(String title, int icon) {
        StoreMenuTabButton menuTabButton = new StoreMenuTabButton(getActivity(), tabsScrollableLayoutView, title, icon);
        addButton(menuTabButton);
        return menuTabButton;
    }

    /**
     * Appends the button at the end of the strip, so the order of addButton calls sets the tab
     * order.
     */
    private void addButton(final StoreMenuTabButton button) {
        tabsScrollableLayoutView.addView(button);
        button.setOnClickListener(onTabClickedListner);

        // Sizing is posted because the title layout's width is 0 until layout runs. Example: a
        // width of 1080 px gives tabs 240 px wide, about 4.5 tabs per screen.
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                params.width = (int) (categoryTitleLayout.getWidth() / 4.5);
                // no side margins between the tabs
                params.rightMargin = 0;
                params.leftMargin = 0;
                button.setLayoutParams(params);
            }
        });

    }

    @Override
    public void onStoreMenuItemClicked(boolean isSaleable, final MenuItem menuItemClicked, int position) {

        String fullItemName = menuItemClicked.getFullGroup(menuItemClicked);

        // Partial mode does not change the order's selected item, so returning to the full menu
        // reopens the previous position.
        if (!isPartialNoTabsMenu) {
            order.setSelectedMenuItem(menuItemClicked);
        }
        // The flag is set for the "999" category and removed otherwise, so a stale value from an
        // earlier click does not leak into the next screen.
        if (isSelectedCategoryRec) {
            getPushBundle().putBoolean(IS_COMING_FROM_RECOMMENDED_CATEGORY, true);
        } else if (getPushBundle().containsKey(IS_COMING_FROM_RECOMMENDED_CATEGORY)) {
            getPushBundle().remove(IS_COMING_FROM_RECOMMENDED_CATEGORY);
        }
        // A Mcmoney item always opens the Mcmoney picker with its own MEIT number, whether or not
        // it is saleable; a non-Mcmoney item that isn't saleable opens nothing and only reports
        // analytics.
        if (menuItemClicked.isMcmoneyItem()) {
            app().getOrderManager().launchMcmoneyAdditionsPickerFragment(menuItemClicked, menuItemClicked.getMEITNumber(), onUpsaleHandleListener);
        } else if (isSaleable) {
            HashMap<String, McmoneyLinkedItem> mcmoneyLinkedItemHashMap = app().getCurrentSessionData().getGeneralDeclarationResponse().getMcmoneyLinkedItemsMap();
            // The choice dialog appears only when the item's full group name is in the
            // linked-items map and the balance left after the cart covers the linked Mcmoney
            // price.
            if (mcmoneyLinkedItemHashMap.containsKey(fullItemName) && isThereEnoughMcMoney(mcmoneyLinkedItemHashMap.get(fullItemName).getMcmoneyPrice())) {

                String content = getTranslators().getMcmoneyTranslate().getMcmoneyLinkedItemPopupContent();
                // Replaces the [item_name] placeholder with the item's group name.
                if (content.contains("[item_name]")) {
                    content = content.replace("[item_name]", menuItemClicked.getGroupName());
                }
                String yesMc = getTranslators().getMcmoneyTranslate().getMcmoneyLinkedItemBtnMc();
                String noRegular = getTranslators().getMcmoneyTranslate().getMcmoneyLinkedItemBtnContinue();
                DialogHelper.showTwoChoiceAlert(app(), "", content, yesMc, noRegular, new DialogHelper.OnAlertClickListener() {
                    @Override
                    public void onAlertClickListener(boolean isPositiveButton) {
                        if (isPositiveButton) {
                            // The positive button opens the Mcmoney picker with the linked entry's
                            // MEIT number; the negative button opens the regular picker.
                            app().getOrderManager().launchMcmoneyAdditionsPickerFragment(menuItemClicked, mcmoneyLinkedItemHashMap.get(fullItemName).getMeitNumber(), onUpsaleHandleListener);
                        } else {
                            app().getOrderManager().launchAdditionsPickerFragment(menuItemClicked, fullItemName, null, onUpsaleHandleListener);
                        }
                    }
                });
            } else {
                app().getOrderManager().launchAdditionsPickerFragment(menuItemClicked, fullItemName, null, onUpsaleHandleListener);
            }
        }

        // GoogleAnalytic report
        getGoogleAnalyticsManager().reportEvent(GA_SCREEN_NAME, GA_CATEGORY_NAME, GA_SELECT_PRODUCT_ACTION, menuItemClicked.getTitle());
    }

    /**
     * Compares the balance left after the cart's Mcmoney total with the price. Example: balance
     * 50, cart 30 and price 25 give 20, which is less than 25, so the result is false; with no
     * cart the whole balance is compared.
     */
    private boolean isThereEnoughMcMoney(double mcmoneyPrice) {
        double mcMoneyBalance = NumberUtils.getDoubleFromString((app().getCurrentSessionData().getUser().getMcMoneyBalance()));
        if (order.getCart() != null) {
            return mcMoneyBalance - order.getCart().getTotalMcmoney() >= mcmoneyPrice;
        } else {
            return mcMoneyBalance >= mcmoneyPrice;

        }
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    private boolean hasFavoritesItems() {
        User user = app().getCurrentSessionData().getUser();
        // All three conditions must hold: logged in, the favorites flag set, and a non-empty
        // favorites list.
        return app().isUserLoggedIn() && user.hasFavoriteItems() && !user.getFavoriteItems().isEmpty();
    }

    private boolean hasMcmoneyMenuCategory() {
        User user = app().getCurrentSessionData().getUser();
        return app().isUserLoggedIn() && user.hasMcmoneyMenuCategory();
    }

    public void setOnUpsaleHandleListener(CouponManager.OnUpsaleHandleListener onUpsaleHandleListener) {
        this.onUpsaleHandleListener = onUpsaleHandleListener;
    }

    @Override
    public void refreshFragment() {
        // Fetches favorites from the server and, on success, sorts the returned list and rebuilds
        // the favorites adapter, keeping the list near its previous scroll position. Failures are
        // ignored.
        app().getOrderManager().sendGetFavoritesRequest(new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                GetUserFavoritesResponse response = (GetUserFavoritesResponse) responseObject;

                // sort favorites
                List<FavoriteItem> favorites = response.getFavorites();
                Collections.sort(favorites);

                // refresh list of items in user favorites
                int topItemPosition = lvFavorites.getFirstVisiblePosition();
                initFavoritesAdapter();
                lvFavorites.smoothScrollToPosition(topItemPosition);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse response) {

            }
        });
    }

    @Override
    public boolean onBackPressed() {
        LoggingHelper.entering();
        if (app().getCurrentSessionData().getGeneralDeclarationResponse().shouldShowMenuSearch()) {
            // Focus is cleared whenever search is enabled, even when the press is handled by the
            // browser or the base class.
            etSearchBar.clearFocus();
            if (rvSearchResult.getVisibility() == View.VISIBLE || rlNoSearchResult.getVisibility() == View.VISIBLE) {
                backPressToggleSearchResultsGone();
                return true;
            }
        }
        if (storeMenuBrowser.canGoBack()) {
            storeMenuBrowser.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Resets every search view to its idle state, restores the browser's last tab and position,
     * and shows the mic again if it is enabled.
     */
    private void backPressToggleSearchResultsGone() {
        etSearchBar.clearFocus();
        ivCloseSearch.setVisibility(View.GONE);
        rvSearchResult.setVisibility(View.GONE);
        etSearchBar.setText("");
        etSearchBar.setHint(menuSearchTranslate.getMobileMenuSearchPlaceHolderTxt());
        rlNoSearchResult.setVisibility(View.GONE);
        restoreToLastStateStoreMenuBrwoser();
        setIvMicSearchVisible();
    }

    private void toggleSearchVisible() {
        // Swaps the magnifier for an arrow chosen by text direction; the arrow-or-magnify listener
        // checks this icon to know a search is open.
        ivArrowOrMagnify.setImageResource(app().getTimeManager().isLTR() ? R.drawable.yellow_arrow : R.drawable.yellow_arrow_ltr);
        rvSearchResult.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the cursor, clears the text and icon, shows the mic again and reopens the last tab and
     * browser position.
     */
    private void closeSearchViews() {
        etSearchBar.setCursorVisible(false);
        ivCloseSearch.setVisibility(View.GONE);
        etSearchBar.setHint(menuSearchTranslate.getMobileMenuSearchPlaceHolderTxt());
        etSearchBar.setText("");
        getPushBundle().putString("search", "");
        ivArrowOrMagnify.setImageResource(R.drawable.ic_search_button);
        setIvMicSearchVisible();
        restoreToLastStateStoreMenuBrwoser();
    }

    /**
     * Fills the no-results title by replacing the [X] placeholder with the searched text and
     * bolding part of it via the search manager.
     */
    private void showNoResultsView(String textSearched) {
        rlNoSearchResult.setVisibility(View.VISIBLE);
        String noResultsTxt = menuSearchTranslate.getMobileMenuSearchNoResultsTitle().replace("[X]", textSearched);
        tvNoResultTitle.setText(app().getMenuSearchManager().showTextPartlyBold(noResultsTxt, textSearched));
        tvNoResultSearchBarText.setText("");
        etSearchBar.setHint(menuSearchTranslate.getMobileMenuSearchPlaceHolderTxt());
    }


    /**
     * Starts the mic animation and the first timeout, given in seconds by the declaration
     * response. Example: 5 gives a 5000 ms delay. If the bar is still empty when it fires, the
     * second timeout starts and a timeout hint is shown.
     */
    private void startVocalHandler() {
        // Clears every callback queued on the shared handler, so only one timer chain runs.
        cancelVocalHandler();
        initMicAnimation();
        vocalSearchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!recordingInProgress) {
                    vocalSearchHandler.removeCallbacksAndMessages(this);
                }
                // Any recognized text ends the timeout chain here; only an empty bar starts the
                // second timeout.
                if (etSearchBar.getText().length() > 0) {
                } else {
                    restartVocalHandler();
                    etSearchBar.setHint(menuSearchTranslate.getMobileSearchMicTimeout());
                }
            }
        }, app().getCurrentSessionData().getGeneralDeclarationResponse().getVocalSearchTimeslot() * 1000);
    }

    private void cancelVocalHandler() {
        vocalSearchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Second timeout: if recording is still in progress when it fires, an error hint is shown, a
     * placeholder reset is scheduled and the mic animation stops.
     */
    private void restartVocalHandler() {
        cancelVocalHandler();
        vocalSearchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!recordingInProgress) {
                    vocalSearchHandler.removeCallbacksAndMessages(this);
                } else {
                    etSearchBar.setHint(menuSearchTranslate.getMobileSearchMicError());
                    resetSearchBar();
                    stopMicAnimation();
                }
            }
        }, app().getCurrentSessionData().getGeneralDeclarationResponse().getVocalSearchSecondTimeslot() * 1000);
    }

    /**
     * Schedules the placeholder hint to return after the failure display time, in seconds from the
     * declaration response.
     */
    private void resetSearchBar() {
        vocalSearchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                etSearchBar.setHint(menuSearchTranslate.getMobileMenuSearchPlaceHolderTxt());
            }
        }, app().getCurrentSessionData().getGeneralDeclarationResponse().getSearchRecordingFailTime() * 1000);
    }

    /**
     * Ends a recording started by the mic button: stops the animation, releases the recognizer,
     * drops every pending voice timer and restores the hint.
     */
    private void stopVocalSearchFlow() {
        stopMicAnimation();
        recordingInProgress = false;
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        vocalSearchHandler.removeCallbacksAndMessages(null);
        etSearchBar.setHint(menuSearchTranslate.getMobileMenuSearchPlaceHolderTxt());
    }

    /**
     * Shows the mic only when the declaration response enables it; it never hides it.
     */
    private void setIvMicSearchVisible() {
        if (app().getCurrentSessionData().getGeneralDeclarationResponse().shouldShowMenuSearchWithMic()) {
            ivMicSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The microphone_recording drawable must be an animation-list, since the cast to
     * AnimationDrawable fails for any other drawable.
     */
    private void initMicAnimation() {
        ivMicSearch.setImageResource(R.drawable.microphone_recording);
        micAnimation = (AnimationDrawable) ivMicSearch.getDrawable();
        micAnimation.start();
    }

    /**
     * Stops the animation when one was started and always resets the icon to the static
     * microphone.
     */
    private void stopMicAnimation() {
        if (micAnimation != null) {
            micAnimation.stop();
        }
        ivMicSearch.setImageResource(R.drawable.ic_microphone);
    }

    /**
     * Asks for RECORD_AUDIO and starts listening once it is granted; a denial shows a dialog that
     * links to the app settings.
     */
    private void initSpeechRecognizer() {
        app().getPermissionManager().requirePermissions(new PermissionManager.RequirePermissionsResultListener() {
            @Override
            public void onPermissionsGranted() {
                recordingInProgress = true;
                performSpeechToText();
            }

            @Override
            public void onPermissionsDenied(List<String> deniedPermissions) {
                showMissingPermissionDialog();
            }

            @Override
            public void onShowPermissionRationale(List<String> deniedPermissions) {
                // When a rationale is due, the same listener asks for the permission again, so a
                // later grant still starts listening.
                app().getPermissionManager().requirePermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, true);
            }

            @Override
            public void onPermissionDeniedAllTheTime(String permission) {
                showMissingPermissionDialog();
            }
        }, new String[]{Manifest.permission.RECORD_AUDIO}, true);
    }

    /**
     * Two-choice dialog whose confirm button opens this app's details page in the system settings,
     * where the microphone permission can be turned on; cancel does nothing.
     */
    private void showMissingPermissionDialog() {
        MissingMicPermissionTranslate translates = getTranslators().getMissingMicPermissionTranslate();

        DialogButton missingPermission = new DialogButton(translates.getMobilePopUpMicPermissionConfirm(),
                translates.getMobilePopUpMicPermissionCancel(), true, new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", app().getPackageName(), null));
                startActivity(intent);
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {
            }
        });

        DialogHelper.showTwoChoiceDialog(app(), "", translates.getMobilePopUpMicPermissionTitle(), missingPermission);
    }

    /**
     * returns the first available VoiceRecognitionService, or null if none can be bound
     */
    public static String getAvailableVoiceRecognitionService(Activity activity) {
        // Walks the installed recognition services and returns the first one that binds, as a
        // "package/class" string.
        PackageManager packManager = activity.getPackageManager();

        List<ResolveInfo> intActivities = packManager.queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);

        String serviceString = null;
        for (ResolveInfo resInfo : intActivities) {
            // The "package/class" form is what ComponentName.unflattenFromString parses back into
            // a component.
            serviceString = resInfo.serviceInfo.packageName + "/" + resInfo.serviceInfo.name;
            final ServiceConnection conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            };
            final Intent serviceIntent = new Intent(RecognitionService.SERVICE_INTERFACE);
            ComponentName serviceComponent = ComponentName.unflattenFromString(serviceString);
            if (serviceComponent == null) {
                serviceString = null;
                continue;
            }
            serviceIntent.setComponent(serviceComponent);
            try {
                // A successful bind proves the service is usable; it is unbound at once and the
                // loop stops. A failed bind or a SecurityException resets the result and tries the
                // next service.
                if (!activity.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
                    serviceString = null;
                    continue;
                }
                activity.unbindService(conn);
            } catch (SecurityException ex) {
                ex.printStackTrace();
                serviceString = null;
                continue;
            }
            break;
        }
        // Null when no service is installed or none could be bound.
        return serviceString;
    }


    /**
     * initializes a SpeechRecognizer
     */
    public void initSpeechRecognition(Activity activity) {
        // Leaves speechRecognizer unchanged when no service binds; onPause sets it to null, so
        // after a pause performSpeechToText sees null and gives up.
        String recognizer = getAvailableVoiceRecognitionService(activity);
        if (recognizer == null) {
            return;
        }
        // Creates the recognizer bound to the specific service found above rather than to the
        // system default.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity, ComponentName.unflattenFromString(recognizer));
    }

    /**
     * Starts listening and puts the recognized speech into the search bar.
     */
    private void performSpeechToText() {
        // Creates the recognizer and starts listening; if no recognizer could be made, the
        // recording flag is cleared so the next mic click starts over.
        initSpeechRecognition(activity());
        if (speechRecognizer == null) {
            recordingInProgress = false;
            return;
        }

        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form language model in the app's current locale language, suited to short search
        // phrases.
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, app().getTimeManager().getLocaleLanguage());

        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                // The timeout chain starts only once the recognizer is ready, and the bar is
                // cleared so the first timeout can tell whether any text arrived.
                recordingInProgress = true;
                etSearchBar.setHint(menuSearchTranslate.getMobileSearchMicListening());
                startVocalHandler();
                etSearchBar.setText("");
            }

            @Override
            public void onBeginningOfSpeech() {
                etSearchBar.setHint(menuSearchTranslate.getMobileSearchMicListening());
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
            }

            @Override
            public void onResults(Bundle results) {
                stopMicAnimation();
                // Only the top result is used; the search manager rewrites it before it goes into
                // the bar, where the TextWatcher runs the search.
                ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // A null or empty result list throws here and is caught, which skips clearing the
                // flag, cancelling the timers and destroying the recognizer.
                try {
                    etSearchBar.setText(app().getMenuSearchManager().replaceValuesWithKeys(result.get(0)));
                    recordingInProgress = false;
                    cancelVocalHandler();
                    speechRecognizer.destroy();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        // Recognition runs asynchronously; results come back through the listener set above.
        speechRecognizer.startListening(speechIntent);

    }

    @Override
    public void onPause() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = null;
        super.onPause();
    }
}
