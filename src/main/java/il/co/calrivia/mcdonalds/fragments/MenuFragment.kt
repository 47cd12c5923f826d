/*
 * Shows a store menu as a horizontal strip of categories above a list of items, lets the user step
 * down into groups and subgroups and back up again, and offers text and voice search over the
 * menu. The position in the menu is held in currentCategory, currentGroup and currentSubGroup:
 * initItemsAdapter rebuilds the item list from them, a category click clears the lower two, item
 * clicks and search picks fill them in, and onBackPressed walks back up through
 * onBackHierarchyRestore or resetCurrents. Typed search text is debounced on itemSearchHandler
 * before the menu search manager is called. Voice search asks for the microphone permission, binds
 * a recognition service and runs two timeouts on vocalSearchHandler. Themed categories show an
 * animated GIF and play audio through a MediaPlayer and flags kept on the app's themed-categories
 * manager, so play state is shared with whatever else reads that manager.
 */
package il.co.calrivia.mcdonalds.fragments

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.speech.RecognitionListener
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.managers.PermissionManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.adapters.MenuCategoriesAdapter
import il.co.calrivia.mcdonalds.adapters.MenuItemsAdapter
import il.co.calrivia.mcdonalds.adapters.MenuSearchAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.bottom_sheets.CompensationExpiresSoonBottomSheet
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.FavoriteItem
import il.co.calrivia.mcdonalds.data.MenuCategory
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.PastSearchersTitleDataMenu
import il.co.calrivia.mcdonalds.data.PastSearchesDataMenu
import il.co.calrivia.mcdonalds.data.SavedOrderItem
import il.co.calrivia.mcdonalds.data.StoreMenu
import il.co.calrivia.mcdonalds.data.ThemedCategory
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView
import java.util.ArrayList

/**
 * The no-argument constructor is the primary one, so every property initializer runs first,
 * including storeMenu read from the app's store menu manager. The secondary constructors then
 * overwrite the menu and the position fields.
 */
class MenuFragment() : McBaseFragment() {

    private lateinit var rvMenuItems: RecyclerView
    /**
     * Created once per fragment instance and reused for every category, group and search pick; its
     * rows are swapped with setNewData, and it is reattached to rvMenuItems whenever a new layout
     * manager is installed.
     */
    private val menuItemsAdapter: MenuItemsAdapter = MenuItemsAdapter(ArrayList(), false)
    private lateinit var rvMenuCategories: RecyclerView
    /**
     * Assigned in initViews; initAdapters, initListeners, onResume and the post block in
     * onViewCreated all read it, so they depend on initViews having run with a non-null view, or
     * the lateinit access throws.
     */
    private lateinit var menuCategoriesAdapter: MenuCategoriesAdapter
    private var rvSearchResult: RecyclerView? = null
    private var rlMenuSearch: RelativeLayout? = null
    private var tvMcCoinsCategoryText: InManageTextView? = null

    private var nsvMenuItemsParent: NestedScrollView? = null
    internal var tvSubCategoryTitle: InManageTextView? = null

    var rlThemedCategory: RelativeLayout? = null
    var gifThemedCategory: ImageView? = null
    var tvStopPlayAudio: InManageTextView? = null
    var ivStopPlayAudio: ImageView? = null

    private var etSearchBar: InManageEditText? = null
    private var ivCloseSearch: ImageView? = null
    internal var ivMicSearch: ImageView? = null
    internal var rlNoSearchResult: RelativeLayout? = null
    private var rlMcMoneyCategoryHeader: RelativeLayout? = null
    private var tvUserMccoinsAmount: InManageTextView? = null

    /**
     * Read once in initViews; initLastSearches builds the past-search rows from this copy, so
     * searches made while the view is alive are not added to it here.
     */
    private var lastSearchesFromDisk: List<String>? = null

    private var tvNoResultSubtitle: InManageTextView? = null
    private var tvNoResultSearchBarText: InManageTextView? = null
    private var tvNoResultTitle: InManageTextView? = null

    private var btnNoSearchResult: InManageTextView? = null
    private var ivArrowOrMagnify: ImageView? = null
    /**
     * Starts as the app-wide menu at construction, is replaced by the menu passed to a secondary
     * constructor, and has its category list replaced whenever the categories live data emits.
     */
    private var storeMenu = app().storeMenuManager.storeMenu
    internal var menuSearchAdapter: MenuSearchAdapter? = null
    private val numOfVisibleItems = 4.5

    /**
     * Carries only the delayed menu search; each text change removes any pending callback first,
     * so only the last change within 300 ms reaches the search manager.
     */
    private val itemSearchHandler = Handler()

    /**
     * Carries both voice-search timeouts and the delayed hint reset; cancelVocalHandler and
     * stopVocalSearchFlow clear all of them at once because they remove every callback on this
     * handler.
     */
    private val vocalSearchHandler = Handler()
    /**
     * Set true when the microphone permission is granted and again in onReadyForSpeech, and set
     * false on a recognition result or in stopVocalSearchFlow; the mic button uses it to choose
     * between stopping and starting.
     */
    private var recordingInProgress = false
    /**
     * When false, the first tap on the sub category title resets to the top of the menu instead of
     * going back, and flips this to true so later taps behave as a back press.
     */
    private var shouldAllowTitleNavigation = true
    private var micAnimation: AnimationDrawable? = null
    private var speechRecognizer: SpeechRecognizer? = null
    private val selectedBottomTab = UnifiedMcActivity.NavigationTabEnum.TAB_MENU

    /**
     * The three fields form the current path: a category, optionally a group inside it, optionally
     * a subgroup inside the group. Clicking a category clears the lower two.
     */
    private var currentCategory: MenuCategory? = null
    private var currentGroup: MenuItem? = null
    private var currentSubGroup: MenuItem? = null
    /**
     * Falls back to the first category of storeMenu when none is set, so after resetCurrents
     * clears currentCategory the strip and items show menuCategories[0]; it is null only when the
     * menu or its list is null or empty.
     */
    private val getCurrentCategory: MenuCategory?
        get() = currentCategory ?: storeMenu?.menuCategories?.firstOrNull()

    /**
     * A constructor to create MenuFragment and set its params
     */
    constructor(
        storeMenu: StoreMenu,
        currentCategory: MenuCategory? = null,
        currentGroup: MenuItem? = null,
        currentSubGroup: MenuItem? = null
    ) : this() {
        // Assigned before currentCategory so the fallback below reads the menu just passed in: a
        // null category argument becomes the first category of that menu, not of the app-wide one.
        this.storeMenu = storeMenu
        this.currentCategory = currentCategory ?: getCurrentCategory
        this.currentGroup = currentGroup
        this.currentSubGroup = currentSubGroup
    }

    /**
     * Same as above, also sets whether the sub category title navigates back
     */
    constructor(
        storeMenu: StoreMenu,
        currentCategory: MenuCategory? = null,
        currentGroup: MenuItem? = null,
        currentSubGroup: MenuItem? = null,
        shouldAllowTitleNavigation: Boolean
    ) : this() {
        this.storeMenu = storeMenu
        this.currentCategory = currentCategory ?: getCurrentCategory
        this.currentGroup = currentGroup
        this.currentSubGroup = currentSubGroup
        // The only difference from the constructor above; passing false makes the first title tap
        // reset the menu rather than go back one level.
        this.shouldAllowTitleNavigation = shouldAllowTitleNavigation
    }

    var didShowFirstCategoryFromGd = false

    override fun getSelectedBottomTab(): UnifiedMcActivity.NavigationTabEnum {
        return selectedBottomTab
    }

    override fun getContentResource(): Int {
        return R.layout.fragment_menu
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        app().mainActivity?.setLastSelectedItemId(UnifiedMcActivity.NavigationTabEnum.TAB_MENU.getId())
        // Only when the current category has one of the ids -23, -22 or 999 and the general
        // declaration names a non-empty firstShownCategoryId does the fragment jump to that
        // category. For example, with current id "999" and firstShownCategoryId "5", the strip
        // scrolls to category "5" and clicks it.
        if (listOf("-23", "-22", "999").contains(getCurrentCategory?.id) && app().generalDeclaration?.firstShownCategoryId.isNullOrEmpty()
                .not()
        ) {
            // Posting waits until the strip has been laid out with the adapter data set in
            // initAdapters; before that there are no child views to scroll or click.
            rvMenuCategories.post {
                val category =
                    menuCategoriesAdapter.data.firstOrNull { it.id == app().generalDeclaration?.firstShownCategoryId }
                // When no category in the strip has the configured id, nothing happens and the
                // current category stays selected.
                category?.let {
                    // The category was taken from this same list, so indexOf finds it and the
                    // index is never -1 here.
                    val index = menuCategoriesAdapter.data.indexOf(it)
                    rvMenuCategories.scrollToPosition(index)
                    rvMenuCategories.post {
                        try {
                            // The view is looked up by adapter position once the scroll has laid
                            // it out. The catch keeps a failure from crashing view creation.
                            rvMenuCategories.findViewHolderForAdapterPosition(index)?.itemView
                                ?.performClick()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets didShowedExpiresSoon on the current order before showing the sheet; onResume's banner
     * branch and the category click listener check this flag and skip the sheet once it is set.
     */
    private fun showCompensationExpiresSoonMessage() {
        val compensationExpiresSoonBottomSheet = CompensationExpiresSoonBottomSheet()
        app().orderManager.currentOrder.didShowedExpiresSoon = true
        compensationExpiresSoonBottomSheet.show(true)
    }

    /**
     * When the view is null nothing is bound, which leaves the lateinit views and
     * menuCategoriesAdapter unset for every later callback.
     */
    override fun initViews(view: View?) {
        view?.let {
            rvMenuItems = it.findViewById(R.id.rvMenuItems)

            nsvMenuItemsParent = it.findViewById(R.id.nsvMenuItemsParent)
            rvMenuCategories = it.findViewById(R.id.rvMenuCategories)
            tvSubCategoryTitle = it.findViewById(R.id.tvSubCategoryTitle)

            menuCategoriesAdapter = MenuCategoriesAdapter(ArrayList(), numOfVisibleItems)
            // Needs both rvMenuItems and rvMenuCategories, so it must stay after their
            // findViewById calls above.
            determineCategoriesDirection()

            rlMenuSearch = it.findViewById(R.id.rlMenuSearch)
            etSearchBar = it.findViewById(R.id.etSearchBar)
            rvSearchResult = it.findViewById(R.id.rvSearchResults)
            ivCloseSearch = it.findViewById(R.id.ivCloseSearch)
            ivMicSearch = it.findViewById(R.id.ivMicSearch)
            rlNoSearchResult = it.findViewById(R.id.rlNoResult)

            tvNoResultTitle = it.findViewById(R.id.tvNoResultTitle)
            tvNoResultSubtitle = it.findViewById(R.id.tvNoResultSubTitle)
            tvNoResultSearchBarText = it.findViewById(R.id.tvNoResultSearchBarText)
            btnNoSearchResult = it.findViewById(R.id.btnNoSearchResultBack)
            ivArrowOrMagnify = it.findViewById(R.id.ivArrowOrMagnify)
            btnNoSearchResult?.isClickable = true
            lastSearchesFromDisk = app().menuSearchManager.fetchLastSearches()

            // The search row is hidden unless the general declaration explicitly enables it; a
            // missing general declaration counts as disabled.
            rlMenuSearch?.visibility =
                if (app().generalDeclaration?.shouldShowMenuSearch == true) View.VISIBLE else View.GONE
            // INVISIBLE rather than GONE keeps the mic's space in the row, so the search bar does
            // not resize when the mic is shown or hidden later by setIvMicSearchVisible or the
            // TextWatcher.
            ivMicSearch?.visibility =
                if (app().generalDeclaration?.shouldShowMenuSearchWithMic == true) View.VISIBLE else View.INVISIBLE
            // Plain single-line text with the keyboard's suggestion strip turned off.
            etSearchBar?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

            // Clearing the text runs the TextWatcher; these adapter calls do nothing while
            // menuSearchAdapter is still null.
            etSearchBar?.setText("")
            menuSearchAdapter?.setNewData(emptyList())
            menuSearchAdapter?.notifyDataSetChanged()
            rlMcMoneyCategoryHeader = it.findViewById(R.id.rlMcMoneyCategoryHeader)
            tvUserMccoinsAmount = it.findViewById(R.id.tvUserMccoinsAmount)
            tvMcCoinsCategoryText = it.findViewById(R.id.tvMcCoinsCategoryText)
            // Reads the position fields and the bound rvMenuItems and tvSubCategoryTitle, so it
            // must come after those views are found.
            initItemsAdapter()
            /* for themed category */
            rlThemedCategory = it.findViewById(R.id.rlThemedCategory)
            gifThemedCategory = it.findViewById(R.id.gifThemedCategory)
            tvStopPlayAudio = it.findViewById(R.id.tvStopPlayAudio)
            ivStopPlayAudio = it.findViewById(R.id.ivStopPlayAudio)
            // A tap on the themed banner toggles audio for each themed category whose categoryId,
            // turned into a string, equals the current category id; with no themed categories the
            // loop runs over an empty list.
            rlThemedCategory?.setOnClickListener {
                for (i in app().storeMenuManager.themedCategories ?: arrayListOf()) {
                    if("${i.categoryId}" == getCurrentCategory?.id) {
                        toggleAudioPlay(i)
                    }
                }
            }
            /* end themed category*/
        }
    }

    /**
     * Picks the deepest list available: the subgroup's items, else the group's, else the
     * category's, else an empty list. For example, with a group set and no subgroup, itemsArr is
     * currentGroup.menuItems.
     */
    private fun initItemsAdapter() {
        val itemsArr =
            currentSubGroup?.menuItems ?: currentGroup?.menuItems ?: (getCurrentCategory?.itemsArr
                ?: ArrayList())

        // The recommended category keeps whatever layout manager is already installed and only
        // marks the adapter before loading the rows.
        if (getCurrentCategory?.id == "999") { // Recommended
            menuItemsAdapter.isRecommended = true
            menuItemsAdapter.setNewData(itemsArr)
        } else if (getCurrentCategory?.id == "-23") {
            val item = app().storeMenuManager.storeMenuViewModel.buildUserLastOrdersCategory()
            // When the built category or its lastOrdersArr is null, the function returns here and
            // the adapter keeps its previous rows.
            menuItemsAdapter.setNewData(item?.lastOrdersArr ?: return)
        } else {
            // Every other category gets a fresh two-column grid.
            rvMenuItems.layoutManager = GridLayoutManager(app(), 2)
            if (getCurrentCategory?.id != "-22") {
                menuItemsAdapter.setNewData(itemsArr)
            } else {
                // Category -22 shows favoriteItemsArr; when that is null the previous rows stay.
                getCurrentCategory?.favoriteItemsArr?.let { menuItemsAdapter.setNewData(it) }
            }

            /* Restore */
            if (getCurrentCategory?.itemsArr == itemsArr) {
                // Reached when itemsArr is the category's own list, meaning no group is open;
                // otherwise the subtitle below shows the subgroup's title, or the group's when
                // there is no subgroup.
                tvSubCategoryTitle?.visibility = View.GONE
            } else {
                (currentSubGroup ?: currentGroup)?.let { group ->
                    updateSubTitleForGroupItem(
                        group.takeIf {
                            validHierarchyToRestore
                        } ?: group
                    )
                }
            }
        }
    }

    /**
     * True only when the subgroup and group are each null or available for the order type and the
     * current category is available for it. The order type is the manager's string parsed by
     * NumberUtils. onBackPressed uses this to choose between stepping up one level and resetting
     * to the top.
     */
    private val validHierarchyToRestore: Boolean
        get() {
            val order = NumberUtils.getNumberFromStringInteger(app().orderManager.orderType)
            return isGroupNullOrAvailableToRestore(
                currentSubGroup,
                order
            ) &&
                    isGroupNullOrAvailableToRestore(
                        currentGroup,
                        order
                    ) &&
                    getCurrentCategory?.isCategoryAvailableForSelectedOrderType(order) == true
        }

    /**
     * A missing level counts as available, so a path with only a category set is judged by the
     * category alone.
     */
    private fun isGroupNullOrAvailableToRestore(group: MenuItem?, orderType: Int): Boolean {
        return group == null || group.isAvailableForSelectedOrderType(orderType)
    }

    /**
     * Rebuilds the item list from the saved position after the base class refresh.
     */
    override fun refreshFragmentContent(params: Bundle?) {
        super.refreshFragmentContent(params)
        initItemsAdapter()
    }

    /**
     * Left-to-right only when the app language title equals the English title; any other language
     * makes both the strip and the item list right-to-left.
     */
    private fun determineCategoriesDirection() {
        val layoutDirection =
            if (app().languageManager.applicationLanguage.title == BaseLanguageManager.LanguageEnum.EN.title) {
                View.LAYOUT_DIRECTION_LTR
            } else {
                View.LAYOUT_DIRECTION_RTL
            }
        rvMenuCategories.layoutDirection = layoutDirection
        rvMenuItems.layoutDirection = layoutDirection
    }

    /**
     * Only pauses the shared player; the player is kept, so a later toggle resumes it with start()
     * instead of building a new one.
     */
    override fun onStop() {
        super.onStop()
        val player = app().themedCategoriesManager.mediaPlayer
        player?.pause()
    }

    /**
     * Wires the category strip, the item grid and the search result list to their adapters.
     */
    override fun initAdapters() {
        /* rvMenuCategories categories*/
        rvMenuCategories.layoutManager = LinearLayoutManager(app(), LinearLayoutManager.HORIZONTAL, false)
        rvMenuCategories.adapter = menuCategoriesAdapter

        // When the menu or its category list is null the strip stays empty and no category is
        // highlighted.
        storeMenu?.menuCategories?.let {
            menuCategoriesAdapter.setNewData(it)
            menuCategoriesAdapter.currentCategory = getCurrentCategory
        }
        // Starts every category as a grid; onResume and the category click listener switch to a
        // single column for category -23.
        rvMenuItems.layoutManager = GridLayoutManager(app(), 2)
        rvMenuItems.adapter = menuItemsAdapter

        /* Menu search */
        menuSearchAdapter = MenuSearchAdapter(ArrayList()).apply {
            // The object implements both listener interfaces; only the three-argument callback
            // from BaseRecyclerAdapter does anything, the AdapterView callbacks are empty.
            onItemSelectedListener = (object : AdapterView.OnItemSelectedListener,
                BaseRecyclerAdapter.OnItemSelectedListener<MenuSearchAdapter.MenuSearchAdapterData> {

                override fun onItemSelected(
                    componentData: MenuSearchAdapter.MenuSearchAdapterData,
                    position: Int,
                    view: View
                ) {
                    // Hides the keyboard using the tapped row's window token.
                    view?.let {
                        val im = app().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        im.hideSoftInputFromWindow(it.windowToken, 0)
                    }
                    // Resets the search UI before handling the pick: clears text, hides results
                    // and the no-result panel, and restores the magnifier and mic.
                    backPressToggleSearchResultsGone()
                    // A MenuItem result either adds the item or opens its group; a past-search row
                    // refills the search bar; any other row type, such as the past-searches title,
                    // does nothing.
                    if (componentData is MenuItem) {

                        app().menuSearchManager.isComingFromSearch = true
                        // Falls back to the item's title when it has no groupName.
                        val itemGroupNameFromMenu: String =
                            componentData.groupName ?: componentData.title
                        app().menuSearchManager.searchText = etSearchBar?.text.toString()
                        app().menuSearchManager.itemNameFromSearch = itemGroupNameFromMenu
                        // A singular item goes straight to the add request and additions picking;
                        // anything else opens its children in the grid like a group click.
                        if (componentData.isMenuItemSingular) {
                            app().storeMenuManager
                                .sendAddItemRequestAndLaunchAdditionsPicking(
                                    componentData,
                                    componentData.getFullGroup(componentData),
                                    false
                                )
                            tvSubCategoryTitle?.visibility = View.GONE
                        } else {
                            tvSubCategoryTitle?.visibility = View.VISIBLE
                            // The arrow follows reading direction: a title "Drinks" becomes
                            // "Drinks > " in left-to-right and " < Drinks" in right-to-left; an
                            // empty title leaves the subtitle blank.
                            val subTitle =
                                if (app().languageManager.isRTL) " < ${componentData.title}" else "${componentData.title} > "
                            tvSubCategoryTitle?.text = if (componentData.title.isNotEmpty()) subTitle else ""
                            // A non-zero g3 stores the pick as currentSubGroup; the pick becomes
                            // currentGroup only when no group is open yet, so the first level
                            // reached stays the group.
                            if (componentData.g3 != 0) currentSubGroup =
                                componentData
                            if (currentGroup == null) currentGroup =
                                componentData
                            // Shows the pick's children and scrolls to the top; the position
                            // fields were set just above so back navigation can restore the level.
                            setMenuPagingHierarchy(componentData)
                        }

                    } else if (componentData is PastSearchesDataMenu) {
                        // Setting the text runs the TextWatcher, which starts a debounced search
                        // for the past term; the cursor is moved to the end of it.
                        etSearchBar?.apply {
                            this.setText(componentData.pastSearchData)
                            this.setSelection(componentData.pastSearchData.length)
                        }
                    }
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // OnItemSelectedListener from AdapterView
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // ignore
                }

            })
        }
        // The search list is optional in the layout, so it is wired only when found.
        rvSearchResult?.let {
            it.layoutManager = LinearLayoutManager(app())

            it.adapter = menuSearchAdapter
        }
    }

    override fun onResume() {
        super.onResume()

        // The expiring compensation sheet is considered only when the manager wants it shown and
        // is not told to wait. Outside a banner flow it shows on every resume; from a banner it
        // shows only when the order came from add-to-tray and the sheet has not been shown yet.
        if (app().orderManager.shouldShowCompensationExpireMessage && !app().orderManager
                .shouldWaitToShowCompensationMessage
        ) {
            if (!app().orderManager.currentOrder.comeFromBanner) {
                showCompensationExpiresSoonMessage()
            } else if (app().orderManager.currentOrder.comeFromAddToTray
                && !app().orderManager.currentOrder.didShowedExpiresSoon
            ) {
                showCompensationExpiresSoonMessage()
            }
        }

        // A new pool on each resume means search rows are never recycled from holders made before
        // the pause.
        rvSearchResult?.setRecycledViewPool(RecyclerView.RecycledViewPool())
        // Re-highlights the current category, which may have changed through a click or a reset
        // while paused.
        menuCategoriesAdapter.currentCategory = getCurrentCategory

        // A new layout manager is created on every resume: a single column for category -23 and a
        // two-column grid for the rest.
        if (getCurrentCategory?.id == "-23")
            rvMenuItems.layoutManager = LinearLayoutManager(app())
        else {
            rvMenuItems.layoutManager = GridLayoutManager(app(), 2)
        }
        // Posted so the strip has laid out and the visible range is known when centering.
        rvMenuCategories.post {
            val item = menuCategoriesAdapter.data.indexOf(getCurrentCategory)
            val layoutManager = rvMenuCategories.layoutManager as LinearLayoutManager
            // Half the number of visible slots. For example, with positions 2 through 6 visible
            // the offset is 2, so current category 10 is scrolled to position 8 at the start edge
            // and sits near the middle.
            val offset =
                (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition()) / 2

            layoutManager.scrollToPositionWithOffset(item - offset, 0)
        }
        // The button reflects the shared play state; when no themed category is current the text
        // becomes null.
        if (app().themedCategoriesManager.isAudioPlaying) {
            tvStopPlayAudio?.text = app().themedCategoriesManager.currentThemedCategory?.musicOffBtnText
            ivStopPlayAudio?.setImageResource(R.drawable.volume_off)
        } else {
            tvStopPlayAudio?.text = app().themedCategoriesManager.currentThemedCategory?.musicOnBtnText
            ivStopPlayAudio?.setImageResource(R.drawable.volume_up)
        }
    }

    /**
     * Each emission of categories replaces the list in both the app-wide menu and this fragment's
     * menu, so both must be non-null when data arrives or the non-null assertions throw.
     */
    override fun initLiveData() {
        app().storeMenuManager.storeMenuViewModel.storeMenuCategoriesLiveData.observe(viewLifecycleOwner) {
            // The emitted list is cast to a mutable list, so the live data must hold a mutable
            // list.
            app().storeMenuManager.storeMenu!!.menuCategories = it as MutableList<MenuCategory>
            storeMenu!!.menuCategories = it
            // The strip and the item list get new layout managers and are reattached, so the
            // current category stays highlighted and category -23 keeps its single column.
            rvMenuCategories.layoutManager = LinearLayoutManager(app(), LinearLayoutManager.HORIZONTAL, false)
            rvMenuCategories.adapter = menuCategoriesAdapter

            storeMenu?.menuCategories?.let {
                menuCategoriesAdapter.setNewData(it)
                menuCategoriesAdapter.currentCategory = getCurrentCategory
            }
            if (getCurrentCategory?.id == "-23")
                rvMenuItems.layoutManager = LinearLayoutManager(app())
            else
                rvMenuItems.layoutManager = GridLayoutManager(app(), 2)

            rvMenuItems.adapter = menuItemsAdapter
        }
        // A stored coupon barcode is sent whenever live data is set up while the barcode is
        // non-empty.
        if (app().couponsManager.barcodeEntered.isNotEmpty())
            app().couponsManager.sendAddCouponRequest(app().couponsManager.barcodeEntered)
    }

    /**
     * Standard header with the menu icon, no center action and the two-line text from
     * getHeaderText.
     */
    override fun initHeader() {
        getHeader()?.initialize(
            McHeader.HeaderStyle.STANDARD,
            McHeader.IconActionType.MENU,
            McHeader.CenterActionType.GONE,
            null,
            SpannableString(getHeaderText()),
            null,
            null,
            null,
            null
        )
    }

    /**
     * Always shows the play label and the volume_up icon, whatever the current play state.
     */
    fun setAudioPlay(themedCategory: ThemedCategory) {
        tvStopPlayAudio?.text = themedCategory.musicOnBtnText
        ivStopPlayAudio?.setImageResource(R.drawable.volume_up)
    }

    /**
     * Three cases. When the shared flag says audio is playing, it pauses and shows play. Otherwise
     * a cached player that is not playing is resumed. In any other case a new player is built for
     * mediaServer plus the category's audioUrl and starts once prepared.
     */
    fun toggleAudioPlay(themedCategory: ThemedCategory) {

        if (app().themedCategoriesManager.isAudioPlaying) {
            tvStopPlayAudio?.text = themedCategory.musicOnBtnText
            ivStopPlayAudio?.setImageResource(R.drawable.volume_up)
            app().themedCategoriesManager.mediaPlayer?.pause()
            app().themedCategoriesManager.isAudioPlaying = false
        } else {
            val cachedMediaPlayer: MediaPlayer? = app().themedCategoriesManager.mediaPlayer
            // A cached player exists after an earlier build and a pause, such as a previous toggle
            // or onStop; after releaseMediaPlayer it is null and a new player is built.
            if (cachedMediaPlayer != null && !cachedMediaPlayer.isPlaying) {
                app().themedCategoriesManager.mediaPlayer?.start()
            } else {
                val mediaPlayer: MediaPlayer
                try {
                    mediaPlayer = MediaPlayer()
                    mediaPlayer.setDataSource(app().generalDeclaration?.mediaServer + themedCategory.audioUrl)
                    // prepareAsync returns at once, so playback starts only from this listener
                    // when preparation finishes.
                    mediaPlayer.setOnPreparedListener(MediaPlayer.OnPreparedListener { player: MediaPlayer ->
                        player.start() })
                    // A playback or preparation error clears the shared flag; the button text is
                    // not updated here.
                    mediaPlayer.setOnErrorListener(MediaPlayer.OnErrorListener { mp, what, extra ->
                        app().themedCategoriesManager.isAudioPlaying = false
                        false
                    })
                    mediaPlayer.prepareAsync()
                    // Stored on the shared manager so onStop, releaseMediaPlayer and later toggles
                    // act on this player.
                    app().themedCategoriesManager.mediaPlayer = mediaPlayer
                } catch (e: Exception) {
                    // A failure while building or preparing leaves the flag false and returns
                    // before the button changes, so it keeps offering play.
                    app().themedCategoriesManager.isAudioPlaying = false
                    return
                }
            }
            // The button and flag switch to playing right after the player is started or
            // preparation is queued, before any sound is heard.
            tvStopPlayAudio?.text = themedCategory.musicOffBtnText
            ivStopPlayAudio?.setImageResource(R.drawable.volume_off)
            app().themedCategoriesManager.isAudioPlaying = true
        }
    }

    /**
     * Releases the shared player and clears it, so the next toggle builds a new one.
     */
    fun releaseMediaPlayer() {
        app().themedCategoriesManager.mediaPlayer?.release()
        app().themedCategoriesManager.mediaPlayer = null
    }


    /**
     * isThemed decides whether the animation is loaded; the GIF view is made visible in either
     * case.
     */
    private fun setThemedCategoryVisibility(isThemed: Boolean, themedCategory: ThemedCategory) {
        if (app().themedCategoriesManager.isAudioPlaying) {
            tvStopPlayAudio?.text = themedCategory.musicOffBtnText
            ivStopPlayAudio?.setImageResource(R.drawable.volume_off)
        } else {
            tvStopPlayAudio?.text = themedCategory.musicOnBtnText
            ivStopPlayAudio?.setImageResource(R.drawable.volume_up)
        }
        gifThemedCategory?.visibility = View.VISIBLE
        val layoutParams: ViewGroup.LayoutParams?
        val imageServerUrl: String =
            app().generalDeclaration?.mediaServer + themedCategory.animationLink
        setAudioPlay(themedCategory)
        if (isThemed) {
            // Clearing the old drawable first keeps the previous category's animation from showing
            // while the new GIF loads.
            gifThemedCategory?.setImageDrawable(null)
            layoutParams = gifThemedCategory?.layoutParams
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            gifThemedCategory?.layoutParams = layoutParams
            gifThemedCategory?.let {
                // The GIF is requested at a fixed 1000 by 1800 pixel size and reported to
                // themedCategoryGifListener.
                Glide.with(app()).asGif().load(imageServerUrl)
                    .apply(RequestOptions().override(1000, 1800))
                    .listener(themedCategoryGifListener())
                    .into(it)
            }
        }
    }

    /**
     * Builds a two-line header. With a packing type on the current order it shows the translated
     * store line and the packing title in parentheses; otherwise it shows a translated greeting
     * with the user's first name, the delivery text and an address.
     */
    private fun getHeaderText(): String {
        val textToReturn: String

        if (app().orderManager.currentOrder.selectedPackingType != 0) {
            val selectedStore = app().storesManager.selectedStoreLiveData.getValue()
            val storeName = selectedStore?.name
            val hName: String? = storeName?.let {
                app().appManager.translations
                    .getTranslationWithReplacement("mobile_menu_header_eat_in_restaurant_name", it)
            }

            textToReturn = hName + "\n" + "(" + app().orderManager
                .selectedPackingType?.title + ")"
        } else {
            val user = app().userManager.user
            val hName: String? =
                user?.firstName?.let {
                    app().appManager.translations
                        .getTranslationWithReplacement("personal_area_user_name", it)
                }
            val toAdd = app().appManager.translations.getTranslation("order-from-delivery")
            // Prefers the address chosen on the current order, then the user's first saved
            // address, then an empty string.
            val currentAddress: String =
                app().orderManager.currentOrder.selectedSavedAddress?.address
                    // just take a saved address if existed
                    ?: user?.savedAddresses?.getOrNull(0)?.address ?: ""

            textToReturn = "$hName, $toAdd\n$currentAddress"
        }

        return textToReturn
    }

    /**
     * Does nothing when translations is null.
     */
    override fun initTexts(translations: Translations?) {
        translations?.let {
            etSearchBar?.hint = it.getTranslation("mobile_menu_search_place_holder_txt")
            // The coin line reads "prefix: amount" from the user's mcCoinsBalance at the time
            // texts are set.
            tvUserMccoinsAmount?.let { tv ->
                val prefix = translations.getTranslation("menu_add_item_mccoins_currency")
                val user = app().userManager.user
                val coinsAmount = user?.mcCoinsBalance
                tv.text = "$prefix: $coinsAmount"
            }
            // Header title and subtitle for the mcmoney category, on two lines.
            tvMcCoinsCategoryText?.text = translations.getTranslation("mcmoney_menu_header_title") + "\n" +
                    translations.getTranslation("mcmoney_menu_header_sub_title")
            tvUserMccoinsAmount?.setForceSpeedeeBold(true)
        }
    }

    override fun initListeners() {
        /*OnClicks*/
        menuCategoriesAdapter.onItemClickListener = (object : MenuCategoriesAdapter.OnItemClickListener {
            // Handles every category selection, whether tapped by the user or replayed by
            // performClick from onViewCreated and resetCurrents.
            override fun onItemClick(category: MenuCategory, position: Int) {
                // Updates the themed banner and audio for the new category before the item list
                // changes.
                checkThemedCategory(category)

                // Leaving for another category drops any pending upsale completion callback and
                // ends a compensation flow with its key cleared.
                app().storeMenuManager.onUpsaleCompletionListener = null

                if (app().storeMenuManager.isInCompensationFlow) {
                    app().storeMenuManager.isInCompensationFlow = false
                    app().storeMenuManager.compensationKey = ""
                }
                // notify Analytics
                val bundle = Bundle()
                // Logs a view_item_list event carrying the category title.
                bundle.putString("item_category", category.title)
                AnalyticsManager.getInstance()
                    .sendEventToAnalytics("view_item_list", bundle, null, null)
                // Recommended styling applies only to category "999", and the
                // rlMcMoneyCategoryHeader is shown only for category "1".
                menuItemsAdapter.isRecommended = category.id == "999"

                rlMcMoneyCategoryHeader?.visibility = if (category.id == "1") View.VISIBLE else View.GONE

                tvSubCategoryTitle?.visibility = View.GONE

                currentCategory = category

                // Category -23 uses a single column; every other category uses a two-column grid.
                rvMenuItems.layoutManager =
                    if (category.id == "-23") LinearLayoutManager(app()) else GridLayoutManager(
                        app(),
                        2
                    )

                // Every row of category -23 starts expanded.
                if (category.id == "-23") {
                    menuItemsAdapter.setAllItemsExpanded(true)
                }

                // Reattached after the layout manager change so the new manager takes the adapter.
                rvMenuItems.adapter = menuItemsAdapter
                // Category -22 shows favoriteItemsArr and every other category shows itemsArr; for
                // -23 those rows are then replaced by lastOrdersArr below.
                if (category.id != "-22") {
                    menuItemsAdapter.setNewData(category.itemsArr)
                } else {
                    menuItemsAdapter.setNewData(category.favoriteItemsArr)
                }
                if (category.id == "-23") {
                    menuItemsAdapter.setNewData(category.lastOrdersArr)
                }
                // Each new category starts at the top of the scroll view.
                nsvMenuItemsParent?.scrollTo(0, 0)
                // smooth scroll only to a valid position
                val currentMax = rvMenuCategories.adapter?.itemCount?.minus(1) ?: -1
                // Position must fall in 0..itemCount-1; with an empty strip currentMax is -1 and
                // no scroll is requested.
                if (position in 0..currentMax) {
                    rvMenuCategories.layoutManager?.smoothScrollToPosition(
                        rvMenuCategories,
                        RecyclerView.State(),
                        position
                    )
                }
                // Centers the chosen category after layout, with the same half-visible-range
                // offset as onResume. For example, with positions 0 through 4 visible the offset
                // is 2, so position 7 is scrolled to 5.
                rvMenuCategories.post {
                    val firstVisibleItemPosition =
                        (rvMenuCategories.layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
                    val layoutManager = rvMenuCategories.layoutManager as LinearLayoutManager
                    val offset =
                        (layoutManager.findLastVisibleItemPosition() - firstVisibleItemPosition) / 2
                    layoutManager.scrollToPositionWithOffset(position - offset, 0)
                }
                // A new category always starts at its top level, with no group or subgroup open.
                currentCategory = category
                currentGroup = null
                currentSubGroup = null
                // In a banner flow the expiring compensation sheet shows on the first category
                // click only; the sheet sets didShowedExpiresSoon, so later clicks skip it.
                if (app().orderManager.currentOrder.comeFromBanner && !app().orderManager
                        .currentOrder.didShowedExpiresSoon && app().orderManager
                        .shouldShowCompensationExpireMessage && !app().orderManager
                        .shouldWaitToShowCompensationMessage
                ) {
                    showCompensationExpiresSoonMessage()
                }
            }
        })


        // Tapping a favorite row sends an add-from-favorites request by the favorite's id.
        menuItemsAdapter.onFavoriteMenuItemClicked = (object : MenuItemsAdapter.OnFavoriteMenuItemClicked {
            override fun onFavoriteItemClicked(item: FavoriteItem) {
                app().favoritesManager.sendAddItemFromFavoritesRequest(item.id)
            }
        })

        // Without braces, the first else below binds to the inner mcmoney check and the second to
        // isMenuItemSingular. So a singular item either opens the mcmoney dialog or is added, and
        // a non-singular item opens as a group.
        menuItemsAdapter.onMenuItemClicked = (object : MenuItemsAdapter.OnMenuItemClicked {
            override fun onRegularItemClicked(item: MenuItem, position: Int, isRecommended: Boolean) {
                // notify Analytics
                if (isRecommended) {
                    // Only clicks on recommended items log view_recommended_item, with item_id
                    // when the item has an id.
                    val bundle = Bundle()

                    if (item.id != null) {
                        bundle.putString("item_id", item.id)
                    }

                    AnalyticsManager.getInstance()
                        .sendEventToAnalytics("view_recommended_item", bundle, null, null)
                }
                if (item.isMenuItemSingular)

                    // The dialog appears when the item's full group is a key in
                    // mcmoneyLinkedItemsMap and the user's non-empty balance, read as an integer,
                    // is at least the item's price. For example, a balance of "50" and a price of
                    // 30 open the dialog.
                    if ((
                                app().generalDeclaration?.mcmoneyLinkedItemsMap?.containsKey(
                                    item.getFullGroup(
                                        item
                                    )
                                ) == true
                                ) &&
                        (
                                app().userManager.user?.mcCoinsBalance?.isNotEmpty() == true &&
                                        app().userManager.user?.mcCoinsBalance?.toInt()!! >= item.price
                                )
                    ) {
                        val messageRaw = app().appManager.translations
                            .getTranslation("mcmoney_linked_item_popup_content")
                        // The [item_name] placeholder in the translated message is replaced with
                        // the item's groupName; without the placeholder the message is used as is.
                        val message = if (messageRaw.contains("[item_name]")) {
                            messageRaw.replace("[item_name]", item.groupName!!)
                        } else {
                            messageRaw
                        }

                        val okText =
                            app().appManager.translations
                                .getTranslation("mcmoney_linked_item_popup_btn_mc")
                        val cancelText =
                            app().appManager.translations
                                .getTranslation("mcmoney_linked_item_popup_btn_continue")

                        // The confirm button uses regularItemDialogOkListener with the
                        // linked-items map; the other button uses regularItemDialogCancelListener
                        // with the recommended flag. The dialog has an empty title.
                        val okButton: DialogButton =
                            DialogButton(okText, regularItemDialogOkListener(item, app().generalDeclaration?.mcmoneyLinkedItemsMap!!,this@MenuFragment))
                        val cancelButton: DialogButton =
                            DialogButton(cancelText, regularItemDialogCancelListener(this@MenuFragment, item, isRecommended))
                        app().dialogManager.showTwoChoiceDialog("", message, okButton, cancelButton)
                    } else {
                        // Adds the item and opens additions picking with its full group and the
                        // recommended flag, and hides the subtitle since no group is open.
                        app().storeMenuManager
                            .sendAddItemRequestAndLaunchAdditionsPicking(
                                item,
                                item.getFullGroup(item),
                                isRecommended
                            )
                        tvSubCategoryTitle?.visibility = View.GONE
                    }

                else {
                    // Shows the group's title, records the level the same way as a search pick,
                    // then shows the group's children.
                    updateSubTitleForGroupItem(item)
                    if (item.g3 != 0) currentSubGroup = item
                    if (currentGroup == null) currentGroup = item
                    setMenuPagingHierarchy(item)
                }
            }

            // Items from the coin category go to their own add request instead of the regular one.
            override fun onMcCoinItemClicked(item: MenuItem, position: Int) {
                app().storeMenuManager
                    .sendAddMcMoneyItemRequestAndLaunchAdditionPickingFragment(item)
            }
        })

        // Handles actions on the previous-order rows shown for category -23; the two favorite
        // callbacks are empty.
        menuItemsAdapter.myOrderItemClickListener = (object : MenuItemsAdapter.MyOrderItemClickListener {
            // Opens the cancel sheet for the order and logs a CancelOrder event.
            override fun onCancelOrderClicked(clickedOrder: Order, position: Int) {
                app().previousOrdersManager.showCancelOrderBottomSheet(clickedOrder)
                app().analyticsManager.googleAnalytics
                    .reportEvent("Previous Orders", "Order_Pay2Collect", "CancelOrder", "")
            }

            override fun onFavoriteBtnClicked(
                order: Order, orderItem: SavedOrderItem,
                onFavStateChanged: () -> Unit
            ) { // unused here
            }

            override fun onOrderItemAddedToFavorites(order: Order, mealKey: String, favoriteId: String) { // unused here
            }

            // Reorders the order's item; mealKey is null when no orderItem is given.
            override fun onAddFromCurrentOrder(order: Order, orderItem: SavedOrderItem?, isPrevOrderMyOrdersButton: Boolean) {
                app().previousOrdersManager
                    .orderItemFromLastOrders(order.orderIdForServer, orderItem?.mealKey, isPrevOrderMyOrdersButton)
            }

            // Delivery and future-delivery orders open the delivery tracker unless their status is
            // "4" or "6". Pickup orders with status "2" open the order status screen, other
            // pickups that are not taken and not status "4" open the restaurant tracker, and
            // anything else is ignored.
            override fun onOrderClicked(order: Order, position: Int, isLastOrderButton: Boolean) {
                when {
                    order.isDelivery() || order.isOrderIsFutureDelivery() -> {
                        if (order.orderStatus == "4" || order.orderStatus == "6" || order.orderStatus == "4") {
                            return
                        }

                        // The game validity check is requested just before pushing either tracker,
                        // never before the order status screen.
                        app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(order.orderIdForServer)
                        this@MenuFragment.app().currentActivity?.pushFragment(
                            TrackerDeliveryFragment(order), PushFragmentOption(true, false, false)
                        )
                    }
                    order.isStorePickup() -> {
                        when {
                            order.orderStatus == "2" -> {
                                this@MenuFragment.app().currentActivity?.pushFragment(
                                    OrderStatusFragment(order), PushFragmentOption(true, false, false)
                                )
                            }
                            !order.isOrderTaken() && order.orderStatus != "4" -> {
                                app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(order.orderIdForServer)
                                this@MenuFragment.app().currentActivity?.pushFragment(
                                    TrackerRestaurantFragment(order), PushFragmentOption(true, false, false)
                                )
                            }
                            else -> { /* Do nothing */
                            }
                        }
                    }
                    else -> { /*Do nothing */
                    }
                }
            }
        })

        // Tapping the subtitle goes back one level through onBackPressed, unless the fragment was
        // built with title navigation off.
        tvSubCategoryTitle?.setOnClickListener {
            // check if title nav is allowed here
            if (shouldAllowTitleNavigation) {
                onBackPressed()
            } else {
                shouldAllowTitleNavigation = true
                resetCurrents()
            }
        }
        // One button both starts and stops voice search, depending on recordingInProgress.
        ivMicSearch?.setOnClickListener {
            // updateUi for vocal search
            if (recordingInProgress) {
                stopVocalSearchFlow()
            } else {
                initSpeechRecognizer()
            }
        }
        // The icon shows the arrow only after toggleSearchVisible, so comparing its drawable state
        // with the magnifier's tells whether a search is open. Tapping the magnifier does nothing.
        ivArrowOrMagnify?.setOnClickListener {
            // check if the someone was searching using the search bar and clicked on the yellow arrow
            // reset all search fields and hide search views
            if (ivArrowOrMagnify?.drawable?.constantState != resources.getDrawable(R.drawable.ic_search_button).constantState) { // check if the iv equals the yellow arrow

                ivCloseSearch?.visibility = View.GONE
                rvSearchResult?.visibility = View.GONE
                etSearchBar?.hint =
                    app().appManager.translations
                        .getTranslation("mobile_menu_search_place_holder_txt")
                etSearchBar?.setText("")
                ivArrowOrMagnify?.setImageResource(R.drawable.ic_search_button)

                // The no-result panel is hidden too, so an empty search does not leave it on
                // screen.
                if (rlNoSearchResult != null && rlNoSearchResult?.visibility == View.VISIBLE)
                    rlNoSearchResult?.visibility = View.GONE

                // Also clears the search text kept in menuSearchManager and restores the mic when
                // enabled.
                closeSearchViews()
                setIvMicSearchVisible()
            }
        }

        // Clears the search text and restores the placeholder; the results list itself is not
        // hidden here.
        ivCloseSearch?.setOnClickListener {
            closeSearchViews()
            // toggle no results gone if visible
            if (rlNoSearchResult != null && rlNoSearchResult?.visibility == View.VISIBLE) {
                // The placeholder hint is restored only when the no-result panel was showing.
                rlNoSearchResult?.visibility = View.GONE
                etSearchBar?.hint =
                    app().appManager.translations
                        .getTranslation("mobile_menu_search_place_holder_txt")
            }
        }

        // Leaves a failed search: clears the bar, hides the results and the panel, and shows the
        // magnifier and mic again.
        btnNoSearchResult?.setOnClickListener {
            backPressToggleSearchResultsGone()
            rlNoSearchResult?.visibility = View.GONE
            ivArrowOrMagnify?.setImageResource(R.drawable.ic_search_button)
            etSearchBar?.hint =
                app().appManager.translations
                    .getTranslation("mobile_menu_search_place_holder_txt")
            setIvMicSearchVisible()
        }
        /*OnClicks*/

/*OnTouchListeners*/
        etSearchBar?.setOnTouchListener { view: View, motionEvent: MotionEvent ->
            // on Click
            if (motionEvent.action == MotionEvent.ACTION_UP && !view.hasFocus()) {
                // A lift on an unfocused bar becomes a click, so the first tap opens the results
                // and past searches. Returning false lets the bar still take focus and place the
                // cursor.
                view.performClick()
            }
            false
        }

        // Shows the results list and fills it with past searches when that feature is enabled.
        etSearchBar?.setOnClickListener {
            rvSearchResult?.visibility = View.VISIBLE
            initLastSearches()
        }

        // Done, or an Enter key-down, hides the keyboard and consumes the action; any other action
        // is passed on.
        etSearchBar?.setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE
                || keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER
                        && keyEvent.action == KeyEvent.ACTION_DOWN
            ) {
                // Uses the fragment's root view for the window token.
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view?.windowToken, 0)

                return@OnEditorActionListener true
            }
            false
        })
/*OnTouchListeners*/

/*TextWatchers*/
        etSearchBar?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // ignore
            }

            // Non-empty text shows the close button and results and hides the mic. Empty text
            // strips search results, keeps past-search rows and then reloads past searches from
            // the copy read in initViews.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    ivCloseSearch?.visibility = View.VISIBLE
                    rvSearchResult?.visibility = View.VISIBLE
                    ivMicSearch?.visibility = View.INVISIBLE
                } else {
                    menuSearchAdapter?.setNewData(
                        removeSearchResultFromAdapter(
                            menuSearchAdapter?.data
                        )
                    )
                    menuSearchAdapter?.notifyDataSetChanged()
                    initLastSearches()
                }
            }

            // Empty text only strips results. Non-empty text logs an event, shows the arrow and
            // results list, and queues the search 300 ms later.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isEmpty()) {
                    menuSearchAdapter?.setNewData(
                        removeSearchResultFromAdapter(
                            menuSearchAdapter?.data
                        )
                    )
                    menuSearchAdapter?.notifyDataSetChanged()
                    return
                }
                // A menu_search_text event is sent for every change of non-empty text, not only
                // for the text finally searched.
                val bundle = Bundle()
                bundle.putString("search", s.toString())
                AnalyticsManager.getInstance()
                    .sendEventToAnalytics("menu_search_text", bundle, null, null)
                // Dropping the queued search means quick typing searches once. For example, typing
                // three letters within 300 ms sends one search for the three-letter text.
                itemSearchHandler.removeCallbacksAndMessages(null)
                toggleSearchVisible()

                itemSearchHandler.postDelayed({
                    // s.toString() is called inside the delayed block, when it runs; results go to
                    // menuSearchResultCallback together with the current order's pickup channel.
                    app().menuSearchManager.searchItemInMenu(
                        s.toString(),
                        app().orderManager.currentOrder.getPickupChannelInt(),
                        menuSearchResultCallback(this@MenuFragment, s)
                    )
                }, 300)
            }
        })
        /*TextWatchers*/
    }

    /**
     * Walks the themed categories in order. Each non-matching entry met before a match hides the
     * banner and releases the shared player; a match shows the banner, records the category and
     * returns. For example, with themed ids 5 and 7, choosing 7 hides and releases for 5, then
     * shows 7. With no themed categories nothing changes.
     */
    private fun checkThemedCategory(category: MenuCategory) {
        for (i in app().storeMenuManager.themedCategories ?: arrayListOf()) {
            if ("${i.categoryId}" == category.id) {
                rlThemedCategory?.visibility = View.VISIBLE
                app().themedCategoriesManager.isComingFromThemedCategory = true
                app().themedCategoriesManager.currentThemedCategory = i
                setThemedCategoryVisibility(true, i)
                return
            } else {
                gifThemedCategory?.visibility = View.GONE
                app().themedCategoriesManager.isComingFromThemedCategory = false
                app().themedCategoriesManager.currentThemedCategory = null
                rlThemedCategory?.visibility = View.GONE
                releaseMediaPlayer()
            }
        }

    }

    /**
     * A null item hides the subtitle; otherwise it is shown with the same direction-aware arrow
     * format as search picks.
     */
    private fun updateSubTitleForGroupItem(item: MenuItem?) {
        tvSubCategoryTitle?.visibility = if (item != null) View.VISIBLE else View.GONE
        item?.let {
            val subTitle =
                if (app().languageManager.isRTL) " < ${it.title}" else "${it.title} > "
            tvSubCategoryTitle?.text = if (it.title.isNotEmpty()) subTitle else ""
        }
    }

    /**
     * Runs only when the feature flag is on and at least one past search was loaded; otherwise the
     * adapter keeps its rows.
     */
    private fun initLastSearches() {
        if (app().generalDeclaration?.showLastSearchesActive == true) {
            lastSearchesFromDisk?.let {
                // add last searches to adapter
                if (lastSearchesFromDisk!!.isNotEmpty()) {
                    // A title row goes first, followed by one row per past search in stored order.
                    // The list replaces all adapter rows, including any search results.
                    val pastSearches: ArrayList<MenuSearchAdapter.MenuSearchAdapterData> =
                        ArrayList()
                    pastSearches.add(
                        0,
                        PastSearchersTitleDataMenu(
                            app().appManager.translations
                                .getTranslation("mobile_menu_search_last_searches")
                        )
                    )

                    // add an entry for each last search
                    for (s: String in lastSearchesFromDisk!!) {
                        pastSearches.add(PastSearchesDataMenu(s))
                    }
                    menuSearchAdapter?.setNewData(pastSearches)
                    menuSearchAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Keeps only the past-search entries of the given search adapter data.
     */
    private fun removeSearchResultFromAdapter(list: MutableList<MenuSearchAdapter.MenuSearchAdapterData>?): ArrayList<MenuSearchAdapter.MenuSearchAdapterData> {
        // Keeps past-search rows and their title row in order and drops every other row. Null or
        // empty input gives an empty list. A new list is always returned and the input is not
        // changed.
        val filteredList: ArrayList<MenuSearchAdapter.MenuSearchAdapterData> =
            ArrayList()
        if (!list.isNullOrEmpty()) {
            // iterate through all data, removing non-past searches
            for (dataModel: MenuSearchAdapter.MenuSearchAdapterData in list) {
                if (dataModel is PastSearchesDataMenu || dataModel is PastSearchersTitleDataMenu) {
                    filteredList.add(dataModel)
                }
            }
        }
        return filteredList
    }

    /**
     * Shows the item's children and scrolls to the top; it does not change the position fields, so
     * callers set them first.
     */
    fun setMenuPagingHierarchy(item: MenuItem) {
        menuItemsAdapter.setNewData(item.menuItems)
        nsvMenuItemsParent?.scrollTo(0, 0)
    }

    /**
     * Steps up one level. With a subgroup open it shows the group's items, scrolls to the subgroup
     * and keeps the group open. Otherwise, with a group open, it shows the category's items,
     * scrolls to the group and closes it. With neither open it only hides the subtitle.
     */
    private fun onBackHierarchyRestore() {
        currentSubGroup?.let {
            currentGroup?.let { upperGroup ->
                upperGroup.menuItems?.let { items ->
                    menuItemsAdapter.setNewData(items)

                    // Scroll the next level of the menu to the upper tree item
                    val position = items.indexOf(it)
                    // A subgroup missing from the group's list gives -1 and no scroll.
                    if (position >= 0) rvMenuItems.layoutManager?.scrollToPosition(position)
                }
            }
            // The subtitle becomes the group's bare title, without the arrow format, and stays
            // visible because of the return below.
            tvSubCategoryTitle?.text = currentGroup?.title
            currentSubGroup = null
            return
        }

        currentGroup?.let { group ->
            getCurrentCategory?.itemsArr?.let { items ->
                menuItemsAdapter.setNewData(items)

                // Scroll the next level of the menu to the upper tree item
                val position = items.indexOf(group)
                // The group path scrolls two rows past the group's index; for example, a group at
                // index 4 scrolls to 6.
                if (position >= 0) rvMenuItems.layoutManager?.scrollToPosition(position + 2)
            }
            currentGroup = null
        }
        tvSubCategoryTitle?.visibility = View.GONE
    }

    /**
     * Resets the search UI to its closed state. Setting empty text runs the TextWatcher, which
     * reloads past searches into the hidden list.
     */
    private fun backPressToggleSearchResultsGone() {
        etSearchBar?.clearFocus()
        ivCloseSearch?.visibility = View.GONE
        rvSearchResult?.visibility = View.GONE
        etSearchBar?.setText("")
        etSearchBar?.hint = app().appManager.translations
            .getTranslation("mobile_menu_search_place_holder_txt")
        rlNoSearchResult?.visibility = View.GONE
        ivArrowOrMagnify?.setImageResource(R.drawable.ic_search_button)
        setIvMicSearchVisible()
    }

    /**
     * The arrow drawable, mirrored for right-to-left, is how the ivArrowOrMagnify click listener
     * knows a search is open; the bar must be bound or the non-null assertion throws.
     */
    private fun toggleSearchVisible() {
        ImageUtils.setImageWithDirection(
            ivArrowOrMagnify!!, R.drawable.yellow_arrow_ltr, app().languageManager.isRTL
        )
        rvSearchResult?.visibility = View.VISIBLE
    }

    /**
     * Clears the bar and the search text stored in menuSearchManager, hides the cursor and the
     * close button, and restores the magnifier and mic. The results list visibility is left to the
     * caller.
     */
    private fun closeSearchViews() {
        // reset search
        etSearchBar?.isCursorVisible = false
        ivCloseSearch?.visibility = View.GONE
        etSearchBar?.hint =
            app().appManager.translations
                .getTranslation("mobile_menu_search_place_holder_txt")
        etSearchBar?.setText("")
        app().menuSearchManager.searchText = ""
        ivArrowOrMagnify?.setImageResource(R.drawable.ic_search_button)
        setIvMicSearchVisible()
    }

    /**
     * Drops result rows, shows the no-result panel and puts the search text into the title in
     * bold. For example, a title with [X] and the search "xyz" shows "xyz" in place of [X]. The
     * subtitle is set and then hidden.
     */
    internal fun showNoResultsView(searchText: String) {
        // handle no results view using menu search adapter
        menuSearchAdapter?.setNewData(removeSearchResultFromAdapter(menuSearchAdapter?.data))
        // replace text partly bold this part
        rlNoSearchResult?.visibility = View.VISIBLE
        val tempNoText =
            app().appManager.translations
                .getTranslation("mobile_menu_search_no_results_title")
                .replace("[X]", searchText)
        tvNoResultTitle?.text =
            app().menuSearchManager.showTextPartlyBold(tempNoText, searchText)
        tvNoResultSearchBarText?.text = ""
        etSearchBar?.hint =
            app().appManager.translations
                .getTranslation("mobile_menu_search_place_holder_txt")
        btnNoSearchResult?.text =
            app().appManager.translations
                .getTranslation("mobile_menu_search_no_results_btn")
        tvNoResultSubtitle?.text =
            app().appManager.translations
                .getTranslation("mobile_menu_search_no_results_subtitle")
        tvNoResultSubtitle?.visibility = View.GONE
    }

    /**
     * The first voice timeout fires after vocalSearchTimeslot seconds; for example, 5 gives 5000
     * ms. If the bar is still empty then, it shows the timeout hint and starts the second timeout.
     */
    private fun startVocalHandler() {
        // Any earlier timeout is cleared before the mic starts animating.
        cancelVocalHandler()
        initMicAnimation()
        var t = object : Runnable {
            override fun run() {
                if (!recordingInProgress)
                    vocalSearchHandler.removeCallbacksAndMessages(this)
                val textSize: Int = etSearchBar?.text?.length!!
                if (textSize <= 0) {
                    // restart action element for second handler
                    restartVocalHandler()
                    etSearchBar?.hint =
                        app().appManager.translations
                            .getTranslation("mobile_search_mic_timeout")
                }

            }
        }
        // vocalSearchTimeslot must be set in the general declaration, or the non-null assertion
        // throws.
        vocalSearchHandler.postDelayed(
            t,
            app().generalDeclaration?.vocalSearchTimeslot!! * 1000L
        )
    }

    private fun cancelVocalHandler() {
        vocalSearchHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The second timeout fires after vocalSearchSecondTimeslot seconds. If recording is still
     * marked in progress, it shows the error hint, queues the placeholder reset and stops the mic
     * animation.
     */
    private fun restartVocalHandler() {
        cancelVocalHandler()
        var t = object : Runnable {
            override fun run() {
                if (!recordingInProgress)
                    vocalSearchHandler.removeCallbacksAndMessages(this)
                else {
                    etSearchBar?.hint =
                        app().appManager.translations
                            .getTranslation("mobile_search_mic_error")
                    resetSearchBar()
                    stopMicAnimation()
                }
            }
        }
        vocalSearchHandler.postDelayed(
            t,
            app().generalDeclaration?.vocalSearchSecondTimeslot!! * 1000L
        )
    }

    /**
     * Restores the placeholder after searchRecordingFailTime seconds. It runs on
     * vocalSearchHandler, so cancelVocalHandler and stopVocalSearchFlow also cancel it.
     */
    private fun resetSearchBar() {
        vocalSearchHandler.postDelayed(
            {
                etSearchBar?.hint =
                    app().appManager.translations
                        .getTranslation("mobile_menu_search_place_holder_txt")
            },
            app().generalDeclaration?.searchRecordingFailTime!! * 1000L
        )
    }

    /**
     * Clears the whole path and returns to the first category, because getCurrentCategory falls
     * back to menuCategories[0]. The item list is rebuilt and the strip is highlighted before that
     * category's view is clicked.
     */
    private fun resetCurrents() {
        currentCategory = null
        currentGroup = null
        currentSubGroup = null
        tvSubCategoryTitle?.text = ""
        tvSubCategoryTitle?.visibility = View.GONE
        initItemsAdapter()
        menuCategoriesAdapter.currentCategory = getCurrentCategory
        rvMenuCategories.post {
            // Usually 0, the first category, since currentCategory was just cleared.
            val index = menuCategoriesAdapter.data.indexOf(getCurrentCategory)
            rvMenuCategories.scrollToPosition(index)
            // As in onViewCreated, the view is looked up by adapter position after the scroll. The
            // click replays the whole category selection in onItemClick, including the analytics
            // event and the layout manager swap.
            rvMenuCategories.post {
                rvMenuCategories.findViewHolderForAdapterPosition(index)?.itemView?.performClick()
            }
        }
    }


    /**
     * Ends voice search from the mic button: stops the animation, clears the flag, destroys the
     * recognizer, cancels every timeout and restores the placeholder.
     */
    private fun stopVocalSearchFlow() {
        stopMicAnimation()
        recordingInProgress = false
        speechRecognizer?.destroy()
        vocalSearchHandler.removeCallbacksAndMessages(null)
        etSearchBar?.hint =
            app().appManager
                .translations.getTranslation("mobile_menu_search_place_holder_txt")
    }

    /**
     * Only ever shows the mic; when the flag is off the mic keeps its current visibility.
     */
    private fun setIvMicSearchVisible() {
        val visible = app().generalDeclaration?.shouldShowMenuSearchWithMic
        if (visible == true) ivMicSearch?.visibility = View.VISIBLE
    }

    /**
     * initMicAnimation
     * This method is used to start the recording animation on the mic icon
     */
    private fun initMicAnimation() {
        ivMicSearch?.setImageResource(R.drawable.microphone_recording)
        // The recording drawable must be an AnimationDrawable and the mic view must be bound, or
        // the cast throws.
        micAnimation = ivMicSearch?.drawable as AnimationDrawable
        micAnimation?.start()
    }

    /**
     * stopMicAnimation
     * This method is used to stop the mic animation
     */
    private fun stopMicAnimation() {
        // Puts back the static microphone icon after stopping the animation.
        micAnimation?.stop()
        ivMicSearch?.setImageResource(R.drawable.ic_microphone)
    }

    /**
     * initSpeechRecognizer
     * This method is to enable speech to search for android devices
     */
    private fun initSpeechRecognizer() {
        // Asks for RECORD_AUDIO. A grant marks recording as started and begins recognition. A
        // rationale request asks again with this same listener, and a denial, once or permanently,
        // shows the settings dialog.
        app().permissionManager.requirePermissions(object : PermissionManager.RequirePermissionsResultListener {
            override fun onPermissionsGranted() {
                recordingInProgress = true
                performSpeechToText()
            }
            override fun onPermissionsDenied(deniedPermissions: List<String>) {
                showMissingPermissionDialog()
            }
            override fun onShowPermissionRationale(permissions: List<String>) {
                app().permissionManager.requirePermissions(
                    this,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    true
                )
            }
            override fun onPermissionDeniedAllTheTime(permission: String) {
                showMissingPermissionDialog()
            }
        }, arrayOf(Manifest.permission.RECORD_AUDIO), true)
    }

    /**
     * showMissingPermissionDialog
     * This method is used show popup for case we couldn't get microphone permission
     */
    private fun showMissingPermissionDialog() {
        // Show dialog
        val settingsButton = DialogButton(
            app().appManager.translations
                .getTranslation("mobile_popup_microphone_permission_confirm"),
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package URI for this app makes the settings intent open this app's details
                // screen, where the permission can be granted.
                intent.data = Uri.fromParts("package", app().packageName, null)
                startActivity(intent)
            }
        )
        // The cancel button uses missingPermissionCancelListener. The dialog has a translated
        // title and an empty message.
        val cancelButton = DialogButton(
            app().appManager.translations
                .getTranslation("mobile_popup_microphone_permission_cancel"),
            missingPermissionCancelListener()
        )
        app().dialogManager.showTwoChoiceDialog(
            app().appManager.translations
                .getTranslation("mobile_popup_microphone_permission_title"), "", settingsButton,
            cancelButton
        )
    }

    /**
     * getAvailableVoiceRecognitionService
     * This method will allow us to search available services
     */
    fun getAvailableVoiceRecognitionService(activity: Activity?): String? {
        // Returns the first recognition service that this activity can bind to, as a
        // "package/name" string. A null activity or no matching services gives null.
        val pm = activity?.packageManager
        val resolveInfos =
            pm?.queryIntentServices(Intent(RecognitionService.SERVICE_INTERFACE), 0)
        if (resolveInfos != null) {
            for (ri in resolveInfos) {
                // Built in the flattened form that ComponentName.unflattenFromString reads back.
                val serviceComponent = ri.serviceInfo.packageName + "/" + ri.serviceInfo.name
                val sc: ServiceConnection = voiceRecognitionServiceConnection()
                val componentName = ComponentName.unflattenFromString(serviceComponent)
                if (componentName != null) {
                    try {
                        // A successful bind is undone at once; binding only tests that the service
                        // accepts this app. A SecurityException skips to the next service.
                        if (activity
                                ?.bindService(
                                    Intent(RecognitionService.SERVICE_INTERFACE).setComponent(
                                        componentName
                                    ), sc, Context.BIND_AUTO_CREATE
                                ) == true
                        ) {
                            activity?.unbindService(sc)
                            return serviceComponent
                        }
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return null
    }

    /**
     * initSpeechRecognition
     * This method is to totally init the speech recognition with our vocal search
     */
    fun initSpeechRecognition(activity: Activity?) {
        // When no service can be bound, speechRecognizer keeps its previous value.
        val availableRecognition = getAvailableVoiceRecognitionService(activity)
        if (availableRecognition != null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(
                activity,
                ComponentName.unflattenFromString(availableRecognition)
            )
        }
    }

    /**
     * performSpeechToText
     * This method is to handle speech recognizer from android
     */
    private fun performSpeechToText() {
        // Builds a new recognizer on each start, then asks for free-form speech in the app
        // language's title.
        this.initSpeechRecognition(activity() as Activity?)
        val speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            app().languageManager.applicationLanguage.title
        )

        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            // Once the recognizer is ready it marks recording, shows the listening hint, starts
            // the first timeout and clears the bar. Clearing the bar runs the TextWatcher, which
            // shows past searches.
            override fun onReadyForSpeech(bundle: Bundle) {
                // start speech
                recordingInProgress = true
                etSearchBar?.hint =
                    app().appManager.translations
                        .getTranslation("mobile_search_mic_listening")
                startVocalHandler() // start the listening timeout handler
                etSearchBar?.setText("")
            }

            override fun onBeginningOfSpeech() {
                etSearchBar?.hint =
                    app().appManager.translations
                        .getTranslation("mobile_search_mic_listening")
            }

            override fun onRmsChanged(v: Float) {
                // dB changed event
            }

            override fun onBufferReceived(bytes: ByteArray) {
                // The sound bytes
            }

            override fun onEndOfSpeech() {}
            override fun onError(i: Int) {

            }

            // Stops the animation and puts the first recognized phrase, after
            // replaceValuesWithKeys, into the bar. That runs the TextWatcher and its debounced
            // search; recording is then ended, timeouts are cancelled and the recognizer is
            // destroyed.
            override fun onResults(bundle: Bundle) {
                stopMicAnimation()
                val s: MutableList<String>? = bundle.getStringArrayList(
                    SpeechRecognizer.RESULTS_RECOGNITION
                )
                try {
                    etSearchBar?.setText(app().menuSearchManager.replaceValuesWithKeys(s!![0]))
                    recordingInProgress = false
                    cancelVocalHandler()
                    speechRecognizer?.destroy()
                } catch (e: Exception) {
                    // A missing or empty result list lands here, leaving recordingInProgress, the
                    // timeouts and the recognizer as they were.
                    e.printStackTrace()
                }
            }

            override fun onPartialResults(bundle: Bundle) {
            }

            override fun onEvent(i: Int, bundle: Bundle) {

            }
        })
        // Starts listening only when a recognizer was created above.
        speechRecognizer?.startListening(speechRecognizerIntent)
    }

    /**
     * The recognizer is destroyed and cleared on every pause, so the next voice search builds a
     * new one.
     */
    override fun onPause() {
        speechRecognizer?.destroy()
        speechRecognizer = null
        super.onPause()
    }

    /**
     * onBackPressed
     * Restores the previous menu level and hides the search results if shown
     */
    override fun onBackPressed(): Boolean {

        // Going back always ends a compensation flow and clears its key.
        if(app().storeMenuManager.isInCompensationFlow) {
            app().storeMenuManager.isInCompensationFlow = false
            app().storeMenuManager.compensationKey = ""
        }

        // A valid path steps up one level; otherwise the fragment resets to the first category.
        // For example, at a category's top level with no group open the path is valid and only the
        // subtitle is hidden.
        if (validHierarchyToRestore) {
            onBackHierarchyRestore()
        } else {
            resetCurrents()
        }

        // show back or hide base on feature flag for item search
        if (app().generalDeclaration?.shouldShowMenuSearch == true) {
            // hide views
            etSearchBar?.clearFocus()
            // Open search results or an open no-result panel are closed as well, but only when
            // menu search is enabled.
            if ((rvSearchResult != null && rvSearchResult?.visibility == View.VISIBLE)
                || (rlNoSearchResult != null && rlNoSearchResult?.visibility == View.VISIBLE)
            ) {
                backPressToggleSearchResultsGone()
            }
        }

        // Returns true on every path, so this fragment always handles the back press itself.
        return true
    }
}
