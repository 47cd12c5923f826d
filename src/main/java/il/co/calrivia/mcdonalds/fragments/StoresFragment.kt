/*
 * Shows a searchable list of stores with horizontal feature chips for filtering. Search text and
 * feature selection live in the activity-scoped StoreSearchViewModel, and the filtered stores and
 * features come back through its LiveData into two adapters. Two order-manager flags,
 * isComingFromOrderFlow and didChooseStore, are mirrored into fields. They decide the header icon,
 * what back does, and whether tapping a store sets it for ordering or opens its details. initViews
 * must run before initAdapters and initListeners, because those methods work on the views and
 * adapters it creates; without it the null-safe calls do nothing.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.adapters.StoreFeaturesAdapter
import il.co.calrivia.mcdonalds.adapters.StoresListAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.StoreFeature
import il.co.calrivia.mcdonalds.utils.CenterLayoutManager
import il.co.calrivia.mcdonalds.viewmodels.StoreSearchViewModel
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView
import java.util.ArrayList

class StoresFragment : McBaseFragment() {
    private val numOfVisibleItems = 6.4

    /**
     * Scoped to the activity, so the search text and feature selection outlive this fragment's
     * view and are shared with other fragments of the same activity.
     */
    private val storeSearchViewModel by activityViewModels<StoreSearchViewModel>()

    private var ivCloseSearch: ImageView? = null
    private var etSearchBar: InManageEditText? = null
    private var ivSearchIcon: ImageView? = null
    private var rvStores: RecyclerView? = null

    private var filterBy: InManageTextView? = null
    private var tvClearFilters: InManageTextView? = null
    private var rvFeatures: RecyclerView? = null

    private var storesListAdapter: StoresListAdapter? = null
    private var storeFeaturesAdapter: StoreFeaturesAdapter? = null
    /**
     * Set from outside before the view is created. clickMcDriveFeature consumes it once and resets
     * it to false, except when the feature adapter is null, in which case the early return leaves
     * it true.
     */
    var shouldShowMcDriveStores: Boolean = false
    private var didComeFromDineInFlow: Boolean = false
    private var didChooseStore: Boolean = false

    /**
     * A null LiveData value counts as not enrolled.
     */
    private fun isOrderFlowEnrolled() = app().orderManager.isOrderFlowEnrolled.value == true

    override fun getContentResource(): Int =
        R.layout.fragment_stores

    override fun getSelectedBottomTab(): UnifiedMcActivity.NavigationTabEnum =
        UnifiedMcActivity.NavigationTabEnum.TAB_STORES

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posting defers the McDrive auto-click until the view has been attached and the queued
        // init work has run.
        view.post {
            clickMcDriveFeature()
        }
    }

    /**
     * Waits for a layout pass plus 300 ms so the feature list can be populated. It then scrolls to
     * the McDrive chip and, 200 ms later, clicks its item view, which goes through the adapter's
     * onItemSelectedListener like a real tap. If the view holder is not bound by then, nothing is
     * clicked and no retry happens.
     */
    private fun clickMcDriveFeature() {
        if (shouldShowMcDriveStores) {
            rvFeatures?.post {
                rvFeatures?.postDelayed({
                    val featuresList = storeFeaturesAdapter?.data ?: return@postDelayed
                    // feature code 1 is the McDrive feature
                    var positionOfMcDrive: Int =
                        featuresList.indexOfFirst {
                            it.featureCode == 1
                        }
                    // An already selected chip is left alone, because a click would toggle it off
                    // again.
                    if (positionOfMcDrive != -1 && !featuresList[positionOfMcDrive].isSelected) {
                        rvFeatures?.smoothScrollToPosition(positionOfMcDrive)

                        rvFeatures?.postDelayed({
                            rvFeatures?.findViewHolderForAdapterPosition(positionOfMcDrive)
                                ?.itemView?.performClick()
                        }, 200)
                    }
                    shouldShowMcDriveStores = false
                }, 300)
            }
        }
    }

    /**
     * Called again from the isComingFromOrderFlow observer, so the icon switches between BACK and
     * MENU whenever that flag changes.
     */
    override fun initHeader() {
        getHeader()?.initialize(
            McHeader.HeaderStyle.STANDARD,
            if (didComeFromDineInFlow)
                McHeader.IconActionType.BACK
            else
                McHeader.IconActionType.MENU,
            McHeader.CenterActionType.GONE, null,
            null, null,
            object : McHeader.OnActionListener {
                override fun onActionIconClicked(iconActionType: McHeader.IconActionType) {
                    // Resets both order-flow flags before leaving. Setting isComingFromOrderFlow
                    // to false fires the observer in initLiveData, which rebuilds this header with
                    // the MENU icon. onBackPressed repeats this logic.
                    if (didComeFromDineInFlow) {
                        app().orderManager.didChooseStore.value = false
                        app().mainActivity?.changeBottomNavigationTab(
                            UnifiedMcActivity.NavigationTabEnum.TAB_MAIN
                        )
                        app().orderManager.isComingFromOrderFlow.value = false
                    } else {
                        app().mainActivity?.changeBottomNavigationTab(
                            UnifiedMcActivity.NavigationTabEnum.TAB_MAIN
                        )
                    }
                    super.onActionIconClicked(iconActionType)
                }
            }
        )
    }

    override fun initViews(rootView: View?) {
        rootView ?: return

        app().mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_STORES)

        ivCloseSearch = rootView.findViewById(R.id.ivCloseSearch)
        etSearchBar = rootView.findViewById(R.id.etSearchBar)
        ivSearchIcon = rootView.findViewById(R.id.ivSearchIcon)
        rvStores = rootView.findViewById(R.id.rvStores)

        filterBy = rootView.findViewById(R.id.filterBy)
        tvClearFilters = rootView.findViewById(R.id.tvClearFilters)
        rvFeatures = rootView.findViewById(R.id.rvFeatures)


        // Both adapters start empty and are filled only by the LiveData observers in initLiveData.
        storesListAdapter = StoresListAdapter(mutableListOf())
        storeFeaturesAdapter = StoreFeaturesAdapter(mutableListOf(), numOfVisibleItems)

        etSearchBar?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    override fun initTexts(translations: Translations?) {
        translations ?: return

        etSearchBar?.apply {
            hint = translations.getTranslation("mobile_restaurants_search")
            // Restores the search text kept in the view model, and shows the clear icon only when
            // that text is non-empty.
            setText(storeSearchViewModel.searchText)

            ivCloseSearch?.visibility =
                if (storeSearchViewModel.searchText.isNotEmpty()) View.VISIBLE else View.GONE
        }

        filterBy?.text = translations.getTranslation("mobile_restaurants_filter_by")
        tvClearFilters?.text = translations.getTranslation("mobile_restaurants_clear_filters")
        tvClearFilters?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
    }

    override fun onResume() {
        super.onResume()
        // The search is kept only while enrolled in the order flow with packing selection
        // unfinished. For example, enrolled=true and finished=false skips the reset, while
        // enrolled=false always clears. Clearing the edit text also fires the TextWatcher, which
        // hides the close icon.
        if (!isOrderFlowEnrolled() || isOrderFlowEnrolled() && app().orderManager.finishedPackingTypeSelection) {
            storeSearchViewModel.updateSearchText("")
            etSearchBar?.setText("")
            storeSearchViewModel.removeFeaturesSelection()
            app().orderManager.finishedPackingTypeSelection = false
        }
    }

    override fun initListeners() {
        etSearchBar?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each keystroke is pushed to the view model, which owns the filtering; this method
            // only toggles the clear icon.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val newSearchText = s.toString()
                storeSearchViewModel.updateSearchText(newSearchText)
                ivCloseSearch?.visibility = if (newSearchText.isNotEmpty()) View.VISIBLE else View.GONE
            }

        })

        // The Done action or an Enter key-down hides the keyboard and consumes the event. Anything
        // else returns false so default handling continues.
        etSearchBar?.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view?.windowToken, 0)
                return@setOnEditorActionListener true
            }
            false
        }

        storesListAdapter?.onItemClickListener = object : StoresListAdapter.OnStoreClicked {
            override fun onStoreDetailsClicked(store: Store) {
                // The extra true argument is passed only while in the dine-in flow before a store
                // has been chosen.
                if (didComeFromDineInFlow && !didChooseStore) {
                    app().storesManager.attemptLaunchStoreDetailsFragment(store, true)
                } else {
                    app().storesManager.attemptLaunchStoreDetailsFragment(store)
                }
            }

            override fun onStoreSelected(store: Store) {
                // The favorites check only sends an analytics event and does not change which
                // branch below runs.
                if (app().storesManager.favoriteStoresId != null && !app()
                        .storesManager.favoriteStoresId.isEmpty()
                ) {
                    val isFromFavoriteList = app()
                        .storesManager.favoriteStoresId.contains(store.storeIndex)
                    if (isFromFavoriteList) AnalyticsManager.getInstance()
                        .sendEventToAnalytics("move_to_my_favorite_branch", null, null, null)
                }

                // && binds tighter than ||, so this reads as (dine-in flow and no store chosen) or
                // any active order.
                if (didComeFromDineInFlow && !didChooseStore || app().orderManager.hasActiveOrders()) {
                    // Delivery and future-delivery orders are both passed as true to
                    // getOpenCloseMessage.
                    val storeIsFutureDelivery: Boolean =
                        app().orderManager.currentOrder.isDelivery() || app().orderManager.currentOrder.isOrderIsFutureDelivery()
                    // A non-null open/close message means the store needs confirmation through a
                    // dialog. Otherwise the store is set right away with the "menu" target.
                    if (store.getOpenCloseMessage(app(), storeIsFutureDelivery) != null) {
                        app().currentActivity?.hideKeyboard(view)
                        showStoreAlertMessage(store, store.getOpenCloseMessage(app(), storeIsFutureDelivery)!!)
                    } else {
                        app().analyticsManager.googleAnalytics.reportEvent(
                            "Restaurants List", "Order_Start2Tray", "Filter",
                            store.name
                        )
                        app().currentActivity?.hideKeyboard(view)
                        app().storesManager.sendSetStoreRequest(store, "menu")
                    }
                } else {
                    app().storesManager.attemptLaunchStoreDetailsFragment(store)
                }
            }

        }

        tvClearFilters?.setOnClickListener {
            storeSearchViewModel.removeFeaturesSelection()
        }

        ivCloseSearch?.setOnClickListener {
            storeSearchViewModel.updateSearchText("")
            etSearchBar?.setText("")
        }

    }

    /**
     * Continue hides the keyboard, sets the store with "menu" and clears the search text in the
     * view model, though not in the edit text. The change-branch button has no action of its own.
     */
    private fun showStoreAlertMessage(store: Store, message: String) {
        val aOkOnClickListener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                app().currentActivity?.hideKeyboard(view)
                app().storesManager.sendSetStoreRequest(store, "menu")
                storeSearchViewModel.updateSearchText("")
            }
        val okButton = DialogButton(
            app().appManager.translations.getTranslation("mobile_alert_btn_continue"),
            aOkOnClickListener
        )

        val aChangeOnClickListener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
            }
        val changeButton = DialogButton(app().appManager.translations.getTranslation("mobile_alert_btn_change_branch"), aChangeOnClickListener)

        app().dialogManager.showTwoChoiceDialog("", message, okButton, changeButton)

    }

    override fun initAdapters() {
        rvStores?.let {
            it.layoutManager = LinearLayoutManager(app(), RecyclerView.VERTICAL, false)
            it.adapter = storesListAdapter
        }


        // Tapping a chip centres it through smoothScrollToPosition and toggles it in the view
        // model. The chip list redraws only when storeFeaturesAdapter's observer receives the new
        // features.
        rvFeatures?.let {
            it.layoutManager =
                CenterLayoutManager(
                    app(),
                    RecyclerView.HORIZONTAL,
                    false
                )
            it.adapter = storeFeaturesAdapter
            storeFeaturesAdapter?.onItemSelectedListener =
                object : BaseRecyclerAdapter.OnItemSelectedListener<StoreFeature> {
                    override fun onItemSelected(item: StoreFeature, position: Int, v: View) {

                        it.smoothScrollToPosition(position)
                        storeSearchViewModel.toggleStoreFeatureSelection(item)
                    }
                }
        }

        // English puts the scrollbar on the left; every other language puts it on the right.
        if (app().languageManager.applicationLanguage.id == BaseLanguageManager.LanguageEnum.EN.id) {
            rvStores?.verticalScrollbarPosition = View.SCROLLBAR_POSITION_LEFT
        } else {
            rvStores?.verticalScrollbarPosition = View.SCROLLBAR_POSITION_RIGHT
        }
    }

    override fun initLiveData() {

        // Copying into a new ArrayList keeps the adapter from holding the view model's own list
        // instance.
        storeSearchViewModel.storeFeaturesLiveData.observe(viewLifecycleOwner) { features ->
            storeFeaturesAdapter?.setNewData(ArrayList(features))
        }

        storeSearchViewModel.filteredStoresLiveData.observe(viewLifecycleOwner) { stores ->
            storesListAdapter?.setNewData(ArrayList(stores))
        }

        // The !! throws if the LiveData ever holds null.
        app().orderManager.didChooseStore.observe(viewLifecycleOwner) {
            didChooseStore = it!!
        }
        app().orderManager.isComingFromOrderFlow.observe(viewLifecycleOwner) {
            didComeFromDineInFlow = it!!
            initHeader()
        }
    }

    /**
     * Always returns true, so back is consumed here. It performs the same flag reset and tab
     * switch as the header icon.
     */
    override fun onBackPressed(): Boolean {
        if (didComeFromDineInFlow) {
            app().orderManager.didChooseStore.value = false
            app().mainActivity?.changeBottomNavigationTab(
                UnifiedMcActivity.NavigationTabEnum.TAB_MAIN
            )
            app().orderManager.isComingFromOrderFlow.value = false
        } else {
            app().mainActivity?.changeBottomNavigationTab(
                UnifiedMcActivity.NavigationTabEnum.TAB_MAIN
            )
        }
        return true
    }
}
