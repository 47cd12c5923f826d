/*
 * Holds the loaded menu and drives menu navigation and the add-to-cart flow as one process-wide
 * instance. It pushes MenuFragment and AdditionsPickerFragment screens on the current activity and
 * queues server requests whose callbacks feed ItemPickerViewModel. Each add or get request returns
 * an AddItemResponse, which is stored as the current response and in a map keyed by itemKey before
 * the additions picker is pushed; sendAddAdditionalItemRequest and sendVerifyItemRequest then work
 * on such a stored response, and a successful verify replaces the order's cart and logs analytics.
 * The group-string methods resolve an underscore-separated path against the menu, open the menu
 * screen at the deepest match and, when the path ends on a plain item, start the add flow.
 * initStoreMenuResponse must run first, because every group-string method returns without doing
 * anything while storeMenu is null.
 */
package il.co.calrivia.mcdonalds.managers

import android.os.Bundle
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.data.CartItem
import il.co.calrivia.mcdonalds.data.MenuCategory
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.data.RecommendedCategory
import il.co.calrivia.mcdonalds.data.SizeOption
import il.co.calrivia.mcdonalds.data.StoreMenu
import il.co.calrivia.mcdonalds.data.TemplateItem
import il.co.calrivia.mcdonalds.data.ThemedCategory
import il.co.calrivia.mcdonalds.fragments.AdditionsPickerFragment
import il.co.calrivia.mcdonalds.fragments.MenuFragment
import il.co.calrivia.mcdonalds.server_request_data.AddAdditionalItemRequestData
import il.co.calrivia.mcdonalds.server_request_data.AddItemRequestData
import il.co.calrivia.mcdonalds.server_request_data.AddMcMoneyRequestData
import il.co.calrivia.mcdonalds.server_request_data.GetItemServerRequestData
import il.co.calrivia.mcdonalds.server_request_data.VerifyItemRequestData
import il.co.calrivia.mcdonalds.server_requests.AddAdditionalItemRequest
import il.co.calrivia.mcdonalds.server_requests.AddItemRequest
import il.co.calrivia.mcdonalds.server_requests.AddMcMoneyItemServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetItemServerRequest
import il.co.calrivia.mcdonalds.server_requests.VerifyItemRequest
import il.co.calrivia.mcdonalds.server_responses.AddAdditionalItemResponse
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.mcdonalds.server_responses.VerifyItemResponse
import il.co.calrivia.mcdonalds.viewmodels.ItemPickerViewModel
import il.co.calrivia.mcdonalds.viewmodels.StoreMenuViewModel
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import java.util.LinkedList
import org.json.JSONObject

/**
 * The private constructor means instances come only from the companion holder; the rest of the app
 * reaches this object as app().storeMenuManager, as the calls below do.
 */
class StoreMenuManager private constructor() : McBaseManager() {

    /**
     * Passes the private constructor reference to SingletonHolder, so the holder is the only code
     * that can create an instance.
     */
    companion object : SingletonHolder<StoreMenuManager>(::StoreMenuManager)

    /**
     * Both view models are built once in init and live as long as the singleton, so their LiveData
     * survives across pushed screens; pushAdditionsPickingFragment resets the picker view model on
     * every push.
     */
    val storeMenuViewModel: StoreMenuViewModel
    val itemPickerViewModel: ItemPickerViewModel

    /**
     * Assigned by initStoreMenuResponse; while it is null, every pushItemFragmentByGroupString
     * variant returns without doing anything.
     */
    var storeMenu: StoreMenu? = null
    var storeMenuRecommendedCategory: RecommendedCategory? = null
    /**
     * Written together with storeMenu and storeMenuResponse in initStoreMenuResponse.
     */
    var storeMenuRecommendedCategoryStrings: List<String>? = null

    /**
     * Raw JSON of the menu, kept next to the parsed StoreMenu it was built from.
     */
    var storeMenuResponse: JSONObject? = null

    var themedCategories: List<ThemedCategory>? = null

    /**
     * Called only through completeUpsaleFlow; while it is null, the completion result is dropped.
     */
    var onUpsaleCompletionListener: OnUpsaleCompletionListener? = null
    var isInCompensationFlow = false

    var compensationKey = ""

    init {
        storeMenuViewModel = StoreMenuViewModel()
        itemPickerViewModel = ItemPickerViewModel()
    }

    /**
     * Passes on whether the upsale flow ended with an item added; nothing happens if no listener
     * is set.
     */
    fun completeUpsaleFlow(wasItemAdded: Boolean) {
        onUpsaleCompletionListener?.onUpsaleFlowComplete(wasItemAdded)
    }

    /**
     * Pushes a MenuFragment onto the back stack with animation and keeps the existing fragments.
     * Category, group and subgroup are handed to the fragment as given, nulls included. If there
     * is no current activity, nothing is pushed.
     */
    fun launchStoreMenuFragment(
        storeMenu: StoreMenu,
        currentCategory: MenuCategory? = null,
        currentGroup: MenuItem? = null,
        currentSubGroup: MenuItem? = null
    ) {
        app().currentActivity?.pushFragment(
            MenuFragment(
                storeMenu,
                currentCategory,
                currentGroup,
                currentSubGroup
            ), PushFragmentOption(
                shouldAddToBackStack = true,
                shouldAnimate = true,
                shouldClearFragmentsBackstack = false
            )
        )
    }

    /**
     * Same push as the overload above, but also passes shouldAllowTitleNavigation as the
     * fragment's fifth argument. The leading Boolean is what makes Kotlin pick this overload; the
     * titled upsale flow calls it with false.
     */
    fun launchStoreMenuFragment(
        shouldAllowTitleNavigation: Boolean,
        storeMenu: StoreMenu,
        currentCategory: MenuCategory? = null,
        currentGroup: MenuItem? = null,
        currentSubGroup: MenuItem? = null
    ) {
        app().currentActivity?.pushFragment(
            MenuFragment(
                storeMenu,
                currentCategory,
                currentGroup,
                currentSubGroup,
                shouldAllowTitleNavigation
            ), PushFragmentOption(
                shouldAddToBackStack = true,
                shouldAnimate = true,
                shouldClearFragmentsBackstack = false
            )
        )
    }

    /**
     * Replaces the JSON, the parsed menu and the recommended category strings in one call.
     * storeMenuRecommendedCategory and themedCategories are left unchanged.
     */
    fun initStoreMenuResponse(
        storeMenuJsonObject: JSONObject,
        storeMenu: StoreMenu,
        storeMenuRecommendedCategoryStrings: List<String>
    ) {
        storeMenuResponse = storeMenuJsonObject
        this.storeMenu = storeMenu
        this.storeMenuRecommendedCategoryStrings = storeMenuRecommendedCategoryStrings
    }

    /**
     * Builds a fresh picker, sets its edit flag, resets the picker view model, and wires every
     * fragment callback straight to that view model. isRecommended is captured by the listener and
     * affects only onAddToTrayClick.
     */
    fun pushAdditionsPickingFragment(isEditMode: Boolean, isRecommended: Boolean) {
        val fragment = AdditionsPickerFragment().apply {
            isEdit = isEditMode
            itemPickerViewModel.reset()
            onActionListener = object : AdditionsPickerFragment.OnActionListener {
                // The isEdit given here comes from the fragment at click time, not from the
                // isEditMode used to build it.
                override fun onAddToTrayClick(amount: Int, isEdit: Boolean) {
                    itemPickerViewModel.onAddToTrayClick(amount, isEdit, isRecommended)
                }

                override fun onMainItemClick(amount: Int) {
                    itemPickerViewModel.onMainItemClick(amount)
                }

                override fun onPersonalChooseLayoutClick() {
                    itemPickerViewModel.onPersonalChooseLayoutClick()
                }

                override fun onAdditionItemClick(templateItem: TemplateItem) {
                    itemPickerViewModel.onAdditionItemClick(templateItem)
                }
            }
        }
        app().currentActivity?.pushFragment(
            fragment, PushFragmentOption(
                shouldAddToBackStack = true, shouldAnimate = true,
                shouldClearFragmentsBackstack = false
            )
        )
    }

    /**
     * Queues a request built from the item and its MEITNumber. On success the response is recorded
     * like the other add flows, and the picker is pushed in non-edit, non-recommended mode. A
     * failed request pushes no picker.
     */
    fun sendAddMcMoneyItemRequestAndLaunchAdditionPickingFragment(item: MenuItem) {
        val addMcMoneyItemServerRequest = AddMcMoneyItemServerRequest(
            item
            ,
            object : OnServerRequestDoneListener<AddMcMoneyItemServerRequest, AddItemResponse> {
                override fun onFailure(
                    requestName: String,
                    baseServerRequest: AddMcMoneyItemServerRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                }

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: AddMcMoneyItemServerRequest,
                    baseResponse: AddItemResponse
                ) {
                    // setValue updates the current response at once, so observers see it before
                    // the picker is pushed below.
                    itemPickerViewModel.addItemResponseLiveData.value = baseResponse
                    // Reuses the existing map or starts a LinkedHashMap. Because entries are keyed
                    // by itemKey, adding key "A" twice replaces the first response, and "A" keeps
                    // its original insertion position.
                    val map = itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value
                        ?: LinkedHashMap()
                    map[baseResponse.itemKey] = baseResponse
                    // Uses postValue here, so the map update reaches observers on a later
                    // main-thread pass, unlike the setValue used by the other add flows.
                    itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.postValue(map)
                    pushAdditionsPickingFragment(false, false)
                }

            }, AddMcMoneyRequestData(item.MEITNumber)
        )

        app().requestManager.addToRequestQueue(addMcMoneyItemServerRequest)
    }

    /**
     * Sends AddItemRequest with the group string and menu item, then records the response under
     * its itemKey and pushes the picker. The picker is in non-edit mode and carries the caller's
     * isRecommended. A failed request pushes no picker.
     */
    fun sendAddItemRequestAndLaunchAdditionsPicking(
        menuItem: MenuItem,
        groupString: String,
        isRecommended: Boolean
    ) {
        val addItemRequest = AddItemRequest(
            object : OnServerRequestDoneListener<AddItemRequest, AddItemResponse> {
                override fun onFailure(
                    requestName: String,
                    baseServerRequest: AddItemRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                }

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: AddItemRequest,
                    baseResponse: AddItemResponse
                ) {
                    itemPickerViewModel.addItemResponseLiveData.value = baseResponse
                    val map = itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value
                        ?: LinkedHashMap()
                    map[baseResponse.itemKey] = baseResponse
                    itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value = map
                    pushAdditionsPickingFragment(false, isRecommended)
                }

            }
            , AddItemRequestData(groupString, menuItem), menuItem
        )
        app().requestManager.addToRequestQueue(addItemRequest)
    }

    /**
     * Success handling is the same as sendAddItemRequestAndLaunchAdditionsPicking. Only onSuccess
     * is overridden here, so a failure goes to the listener interface's default onFailure.
     */
    fun sendAddItemRequestAndLaunchAdditionsPickingCompensation(
        menuItem: MenuItem,
        groupString: String,
        isRecommended: Boolean
    ) {
        val addItemRequest = AddItemRequest(
            object : OnServerRequestDoneListener<AddItemRequest, AddItemResponse> {

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: AddItemRequest,
                    baseResponse: AddItemResponse
                ) {
                    itemPickerViewModel.addItemResponseLiveData.value = baseResponse
                    val map = itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value
                        ?: LinkedHashMap()
                    map[baseResponse.itemKey] = baseResponse
                    itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value = map
                    pushAdditionsPickingFragment(false, isRecommended)
                }

            }
            , AddItemRequestData(groupString, menuItem), menuItem
        )
        app().requestManager.addToRequestQueue(addItemRequest)
    }

    /**
     * Three outcomes. If itemKey equals the user's soldierOrderItemKey, it returns at once. If the
     * key is already cached, it only tags the cached response with compensationKey and returns,
     * with no request and no picker. Otherwise it fetches the item and pushes the picker.
     */
    fun sendGetItemRequestAndLaunchAdditionsPicking(
        itemKey: String,
        label: String,
        compensationKey: String
    ) {
        // Read before the request is sent. The success callback writes into this same map
        // instance, which is either the one already held by the LiveData or a new LinkedHashMap.
        val map = itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value
            ?: LinkedHashMap()

        if (itemKey == app().userManager.soldierOrderItemKey) {
            return
        }
        if (map.containsKey(itemKey)) {
            // The key was just found, so this tags the cached response in place. Observers are not
            // notified, because the LiveData is not set again.
            map[itemKey]!!.compensationItemKey = compensationKey
            return
        }

        val getItemRequest = GetItemServerRequest(GetItemServerRequestData(itemKey, label),
            object : OnServerRequestDoneListener<GetItemServerRequest, AddItemResponse> {

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GetItemServerRequest,
                    baseResponse: AddItemResponse
                ) {
                    itemPickerViewModel.addItemResponseLiveData.value = baseResponse
                    // The compensation key is set before the response goes into the map, so the
                    // cached entry carries it from the start.
                    baseResponse.compensationItemKey = compensationKey
                    map[baseResponse.itemKey] = baseResponse
                    itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value = map

                    pushAdditionsPickingFragment(false, false)
                }

            })
        app().requestManager.addToRequestQueue(getItemRequest)
    }

    /**
     * Sends the response's bundles and condiments, using empty lists when they are null. The
     * request runs with the error dialog and progress bar off and with the accept-cookie header
     * added. Failures use the interface's default onFailure.
     */
    fun sendAddAdditionalItemRequest(
        addItemResponse: AddItemResponse,
        isShowProgressBar: Boolean = false,
        onAdditionalItemAddedResponse: (AddAdditionalItemResponse) -> Unit
    ) {
        val addMainItemServerRequest = AddAdditionalItemRequest(
            AddAdditionalItemRequestData(
                addItemResponse.itemKey,
                addItemResponse.bundles ?: emptyList(),
                addItemResponse.condiments ?: emptyList()
            ),
            RequestOptions(
                shouldShowErrorDialog = false,
                showProgressBar = false,
                shouldAddToRequestAcceptCookieHeader = true
            ),
            object :
                OnServerRequestDoneListener<AddAdditionalItemRequest, AddAdditionalItemResponse> {

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: AddAdditionalItemRequest,
                    baseResponse: AddAdditionalItemResponse
                ) {
                    // Posts how many size options came back. app().storeMenuManager is this
                    // singleton, so this is the same picker view model.
                    app().storeMenuManager.itemPickerViewModel.sizeOptionLiveData.postValue(baseResponse.sizeOptions.size)
                    // Merges the new data into the caller's AddItemResponse in place before the
                    // callback runs, so the callback sees the updated object.
                    addItemResponse.updateFromAdditionalItemResponse(baseResponse)
                    onAdditionalItemAddedResponse.invoke(baseResponse)
                }

            } as OnServerRequestDoneListener<AddAdditionalItemRequest, AddAdditionalItemResponse>
        )
        app().requestManager.addToRequestQueue(addMainItemServerRequest)
    }

    /**
     * Confirms the picked amount and size for the item key. If sizeOption is null, Kotlin's
     * nullable toString sends the text "null" as the size key.
     */
    fun sendVerifyItemRequest(
        amount: Int, sizeOption: SizeOption?,
        addItemResponse: AddItemResponse,
        onVerifyItemSuccess: () -> Unit
    ) {
        val verifyItemRequest = VerifyItemRequest(
            VerifyItemRequestData(
                addItemResponse.itemKey,
                amount,
                sizeOption?.sizeKey.toString()
            ),
            object : OnServerRequestDoneListener<VerifyItemRequest, VerifyItemResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: VerifyItemRequest,
                    baseResponse: VerifyItemResponse
                ) {
                    // On success the steps run in this order: close any open bottom sheet, replace
                    // the order's cart, log the chosen size, log add_to_cart, and only then call
                    // onVerifyItemSuccess.
                    app().bottomSheetManager.dismissBottomSheetIfShown()
                    // The cart is set twice: setValue updates at once, and postValue queues the
                    // same cart for a later main-thread pass.
                    app().orderManager.currentOrder.cart.value = baseResponse.cart
                    app().orderManager.currentOrder.cart.postValue(baseResponse.cart)
                    // The select_size event is sent only when a size was chosen, carrying that
                    // size's title.
                    sizeOption?.let {
                        val bundle = Bundle().apply {
                            putString("select_size", it.title)
                        }
                        AnalyticsManager.getInstance()
                            .sendEventToAnalytics("select_size", bundle, null, null)
                    }

                    val bundle = Bundle().apply {
                        putString("item_info_quantity", "$amount")
                        putString(
                            "item_info_item_category",
                            addItemResponse.addedMenuItem!!.groupName
                        )
                        putString(
                            "item_info_item_name",
                            addItemResponse.addedMenuItem!!.MEITName
                        )
                        putString("item_info_item_id", addItemResponse.itemKey)
                        putString("item_info_price", "${addItemResponse.addedMenuItem?.price}")
                        putString("item_info_currency", "ILS")
                    }
                    AnalyticsManager.getInstance()
                        .sendEventToAnalytics("add_to_cart", bundle, null, null)

                    onVerifyItemSuccess.invoke()

                }


                override fun onFailure(
                    requestName: String,
                    baseServerRequest: VerifyItemRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    // Leaves failure handling entirely to the listener interface's default
                    // implementation.
                    super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }

            }
        )
        app().requestManager.addToRequestQueue(verifyItemRequest)
    }

    // The group string holds the category id followed by the item group codes, separated by "_"
    fun pushItemFragmentByGroupString(
        groupStr: String
    ) {
        // For "12_345_678", the category must have id "12", and findMenuItemByGroupCode resolves
        // the remaining codes into a path list. The match counts as unavailable when that list has
        // fewer than 2 entries (3 parts minus 1). A match that is too short, or a category that is
        // missing, shows the not-found message and opens a category. A single plain item opens its
        // category and starts the add flow. Otherwise the menu opens at the first group, and if
        // the last entry is a plain item it is added too.
        app().storeMenuManager.storeMenu?.let { sm ->
            val splittedGroupStr = groupStr.split("_")
            if (splittedGroupStr.isEmpty()) {
                app().storeMenuManager.launchStoreMenuFragment(storeMenu = sm)
            } else {
                val orderType = app().orderManager.currentOrder.getPickupChannelInt()
                // A category that exists but is unavailable for the current pickup channel is
                // treated as missing, so it also triggers the not-found message.
                val selectedCategory = sm.menuCategories.firstOrNull { menuCategory ->
                    if (menuCategory.id == splittedGroupStr.first()) {
                        true
                    } else {
                        false
                    }
                }?.takeIf { menuCategory ->
                    menuCategory.isCategoryAvailableForSelectedOrderType(orderType)
                }
                val selectedItem: LinkedList<MenuItem>? =
                    if (selectedCategory != null && selectedCategory.itemsArr != null) sm.findMenuItemByGroupCode(
                        selectedCategory.itemsArr!!,
                        splittedGroupStr,
                        orderType
                    ) else null
                // The path is too short when fewer items resolved than there are codes after the
                // category id. For "12" alone the threshold is 0, so an empty result opens the
                // category without the message.
                val isItemUnavailableInCurrentMenu =
                    (selectedItem?.size ?: 0) < (splittedGroupStr.size - 1)

                if (selectedItem?.isEmpty() != false || isItemUnavailableInCurrentMenu) {
                    if (selectedCategory == null || isItemUnavailableInCurrentMenu) {
                        showItemNotFoundBottomSheet()
                    }
                    // Falls back to the first category when the lookup failed, so menuCategories
                    // must not be empty in that case.
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory ?: sm.menuCategories[0]
                    )
                } else if (selectedItem.size == 1 && !selectedItem.first.isGroupItem()) {
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory
                    )
                    app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPicking(
                        selectedItem.first,
                        groupStr,
                        false
                    )
                } else {
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory,
                        currentGroup = selectedItem.first,
                        currentSubGroup = selectedItem.takeIf { i -> i.size > 1 }
                            ?.getOrNull(1)?.takeIf { gi -> gi.isGroupItem() }
                    )
                    // Only a plain last entry starts the add flow; if the path ends on a group,
                    // the menu is simply opened there.
                    if (!selectedItem.last.isGroupItem()) {
                        app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPicking(
                            selectedItem.last,
                            groupStr,
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Works like pushItemFragmentByGroupString, with these differences. Categories come from
     * menuCategoriesFull and are not filtered by pickup channel. The compensation add flow is
     * used. shouldWaitToShowCompensationMessage is set to true only when a single plain item is
     * added, and to false on the not-found and group paths.
     */
    fun pushItemFragmentByGroupStringCompensation(
        compensationGroupStr: String
    ) {
        app().storeMenuManager.storeMenu?.let { sm ->
            val splittedGroupStr = compensationGroupStr.split("_")
            if (splittedGroupStr.isEmpty()) {
                app().storeMenuManager.launchStoreMenuFragment(storeMenu = sm)
            } else {
                val orderType = app().orderManager.currentOrder.getPickupChannelInt()

                val selectedCategory = sm.menuCategoriesFull.firstOrNull { menuCategory ->
                    if (menuCategory.id == splittedGroupStr.first()) {
                        true
                    } else {
                        false
                    }
                }
                val selectedItem: LinkedList<MenuItem>? =
                    if (selectedCategory != null && selectedCategory.itemsArr != null) sm.findMenuItemByGroupCode(
                        selectedCategory.itemsArr!!,
                        splittedGroupStr,
                        orderType
                    ) else null
                val isItemUnavailableInCurrentMenu =
                    (selectedItem?.size ?: 0) < (splittedGroupStr.size - 1)

                if (selectedItem?.isEmpty() != false || isItemUnavailableInCurrentMenu) {
                    if (selectedCategory == null || isItemUnavailableInCurrentMenu) {
                        showItemNotFoundBottomSheet()
                        app().orderManager.shouldWaitToShowCompensationMessage = false
                    }
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory ?: sm.menuCategories[0]
                    )
                } else if (selectedItem.size == 1 && !selectedItem.first.isGroupItem()) {
                    app().orderManager.shouldWaitToShowCompensationMessage = true
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory
                    )
                    app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPickingCompensation(
                        selectedItem.first,
                        compensationGroupStr,
                        false
                    )
                } else {
                    app().orderManager.shouldWaitToShowCompensationMessage = false
                    if (!selectedItem.last.isGroupItem()) {
                        // In the group path, a plain last item is added only if it is available
                        // for the current channel; otherwise the not-found message is shown and
                        // the menu still opens.
                        if (selectedItem.last.isAvailableForSelectedOrderType(orderType)) {
                            app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPickingCompensation(
                                selectedItem.last,
                                compensationGroupStr,
                                false
                            )
                        } else {
                            showItemNotFoundBottomSheet()
                        }
                    } else {
                        // When the path ends on a group, that shared menu item's list is trimmed
                        // in place to children available for this channel. The trimmed list stays
                        // in the menu object after this screen.
                        selectedItem.last.menuItems =
                            selectedItem.last.menuItems.filter { item ->
                                item.isAvailableForSelectedOrderType(orderType)
                            }
                    }
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory,
                        currentGroup = selectedItem.first,
                        currentSubGroup = selectedItem.takeIf { i -> i.size > 1 }
                            ?.getOrNull(1)?.takeIf { gi -> gi.isGroupItem() }
                            ?: selectedItem.takeIf { i -> i.size == 1 }
                                ?.getOrNull(0)?.takeIf { gi -> gi.isGroupItem() }
                    )
                }
            }
        }
    }

    /**
     * Follows pushItemFragmentByGroupStringCompensation, with two changes. A non-null menuTitle
     * overwrites the first group's title in place. The menu is opened with title navigation
     * disabled.
     */
    fun pushItemFragmentByGroupStringUpsale(
        upsaleGroupStr: String,
        menuTitle: String?
    ) {
        app().storeMenuManager.storeMenu?.let { sm ->
            val splittedGroupStr = upsaleGroupStr.split("_")
            if (splittedGroupStr.isEmpty()) {
                app().storeMenuManager.launchStoreMenuFragment(storeMenu = sm)
            } else {
                val orderType = app().orderManager.currentOrder.getPickupChannelInt()

                val selectedCategory = sm.menuCategoriesFull.firstOrNull { menuCategory ->
                    if (menuCategory.id == splittedGroupStr.first()) {
                        true
                    } else {
                        false
                    }
                }
                val selectedItem: LinkedList<MenuItem>? =
                    if (selectedCategory != null && selectedCategory.itemsArr != null) sm.findMenuItemByGroupCode(
                        selectedCategory.itemsArr!!,
                        splittedGroupStr,
                        orderType
                    ) else null
                val isItemUnavailableInCurrentMenu =
                    (selectedItem?.size ?: 0) < (splittedGroupStr.size - 1)

                if (selectedItem?.isEmpty() != false || isItemUnavailableInCurrentMenu) {
                    if (selectedCategory == null || isItemUnavailableInCurrentMenu) {
                        showItemNotFoundBottomSheet()
                        app().orderManager.shouldWaitToShowCompensationMessage = false
                        app().storeMenuManager.launchStoreMenuFragment(
                            storeMenu = sm,
                            currentCategory = sm.menuCategories[0]
                        )
                    }
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory ?: sm.menuCategories[0]
                    )
                } else if (selectedItem.size == 1 && !selectedItem.first.isGroupItem()) {
                    app().orderManager.shouldWaitToShowCompensationMessage = true
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory
                    )
                    app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPickingCompensation(
                        selectedItem.first,
                        upsaleGroupStr,
                        false
                    )
                } else {
                    app().orderManager.shouldWaitToShowCompensationMessage = false
                    if (!selectedItem.last.isGroupItem()) {
                        if (selectedItem.last.isAvailableForSelectedOrderType(orderType)) {
                            app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPickingCompensation(
                                selectedItem.last,
                                upsaleGroupStr,
                                false
                            )
                        } else {
                            showItemNotFoundBottomSheet()
                        }
                    } else {
                        selectedItem.last.menuItems = selectedItem.last.menuItems.filter { item ->
                            item.isAvailableForSelectedOrderType(orderType)
                        }
                    }
                    if (menuTitle != null) {
                        // The title is written onto the shared menu item, so it persists on that
                        // item after this screen.
                        selectedItem.first.title = menuTitle
                    }
                    // The leading false selects the overload that passes
                    // shouldAllowTitleNavigation to MenuFragment.
                    app().storeMenuManager.launchStoreMenuFragment(
                        false, storeMenu = sm,
                        currentCategory = selectedCategory,
                        currentGroup = selectedItem.first,
                        currentSubGroup = selectedItem.takeIf { i -> i.size > 1 }
                            ?.getOrNull(1)?.takeIf { gi -> gi.isGroupItem() }
                            ?: selectedItem.takeIf { i -> i.size == 1 }
                                ?.getOrNull(0)?.takeIf { gi -> gi.isGroupItem() }
                    )
                }
            }
        }
    }

    /**
     * Same as the titled upsale variant, except that no title is set, default title navigation is
     * used, and a subgroup is taken only from a second path entry that is a group.
     */
    fun pushItemFragmentByGroupStringUpsale(
        upsaleGroupStr: String
    ) {
        app().storeMenuManager.storeMenu?.let { sm ->
            val splittedGroupStr = upsaleGroupStr.split("_")
            if (splittedGroupStr.isEmpty()) {
                app().storeMenuManager.launchStoreMenuFragment(storeMenu = sm)
            } else {
                val orderType = app().orderManager.currentOrder.getPickupChannelInt()

                val selectedCategory = sm.menuCategoriesFull.firstOrNull { menuCategory ->
                    if (menuCategory.id == splittedGroupStr.first()) {
                        true
                    } else {
                        false
                    }
                }
                val selectedItem: LinkedList<MenuItem>? =
                    if (selectedCategory != null && selectedCategory.itemsArr != null) sm.findMenuItemByGroupCode(
                        selectedCategory.itemsArr!!,
                        splittedGroupStr,
                        orderType
                    ) else null
                val isItemUnavailableInCurrentMenu =
                    (selectedItem?.size ?: 0) < (splittedGroupStr.size - 1)

                if (selectedItem?.isEmpty() != false || isItemUnavailableInCurrentMenu) {
                    if (selectedCategory == null || isItemUnavailableInCurrentMenu) {
                        showItemNotFoundBottomSheet()
                        app().orderManager.shouldWaitToShowCompensationMessage = false
                        app().storeMenuManager.launchStoreMenuFragment(
                            storeMenu = sm,
                            currentCategory = sm.menuCategories[0]
                        )
                    }
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory ?: sm.menuCategories[0]
                    )
                } else if (selectedItem.size == 1 && !selectedItem.first.isGroupItem()) {
                    app().orderManager.shouldWaitToShowCompensationMessage = true
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory
                    )
                    app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPickingCompensation(
                        selectedItem.first,
                        upsaleGroupStr,
                        false
                    )
                } else {
                    app().orderManager.shouldWaitToShowCompensationMessage = false
                    if (!selectedItem.last.isGroupItem()) {
                        if (selectedItem.last.isAvailableForSelectedOrderType(orderType)) {
                            app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPickingCompensation(
                                selectedItem.last,
                                upsaleGroupStr,
                                false
                            )
                        } else {
                            showItemNotFoundBottomSheet()
                        }
                    } else {
                        selectedItem.last.menuItems = selectedItem.last.menuItems.filter { item ->
                            item.isAvailableForSelectedOrderType(orderType)
                        }
                    }
                    app().storeMenuManager.launchStoreMenuFragment(
                        storeMenu = sm,
                        currentCategory = selectedCategory,
                        currentGroup = selectedItem.first,
                        currentSubGroup = selectedItem.takeIf { i -> i.size > 1 }
                            ?.getOrNull(1)?.takeIf { gi -> gi.isGroupItem() })
                }
            }
        }
    }

    /**
     * The text comes from the app's translations for this key, shown through the dialog manager.
     */
    private fun showItemNotFoundBottomSheet() {
        app().dialogManager.showMessage(app().appManager.translations.getTranslation("mobile_stores_item_not_founded_in_store"))
    }

    /**
     * Runs the task at once if the order flow is already enrolled; a null enrollment value counts
     * as not enrolled. Otherwise the task waits for order setup to finish. The listener is
     * registered before startNewOrderFlow is called, so a completion reported during that call
     * still runs the task.
     */
    fun startOrderDependentTask(taskToRunOnOrderStarted: () -> Unit) {
        if (app().orderManager.isOrderFlowEnrolled.value == true) {
            taskToRunOnOrderStarted.invoke()
        } else {
            app().orderManager.addOnOrderSetupFinishedListener(object :
                OrderManager.OnOrderSetupFinishedListener {
                override fun onFinished() {
                    taskToRunOnOrderStarted.invoke()
                }
            })
            app().orderManager.startNewOrderFlow(true)
        }
    }

    /**
     * Implemented by whoever sets onUpsaleCompletionListener; it receives the flag passed to
     * completeUpsaleFlow.
     */
    interface OnUpsaleCompletionListener {
        fun onUpsaleFlowComplete(wasItemAdded: Boolean)
    }


    /**
     * Fetches a cart item's server data by its itemKey, caches it in the response map, makes it
     * the current response, and pushes the picker with the given edit and recommended flags. Here
     * the map is updated before the current response, the reverse of the add flows.
     */
    fun getItemAndPushAdditionsPickingFragment(
        item: CartItem,
        isInEditMode: Boolean,
        isRecomended: Boolean
    ) {
        sendGetItemRequest(item, object :
            OnServerRequestDoneListener<GetItemServerRequest, AddItemResponse> {

            override fun onSuccess(
                requestName: String,
                baseServerRequest: GetItemServerRequest,
                baseResponse: AddItemResponse
            ) {

                val map = itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value
                    ?: LinkedHashMap()
                map[baseResponse.itemKey] = baseResponse
                itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value = map
                itemPickerViewModel.addItemResponseLiveData.value = baseResponse
                pushAdditionsPickingFragment(isInEditMode, isRecomended)
            }

        })
    }


    /**
     * Builds the get request from the cart item's itemKey with a fixed label, and leaves success
     * handling to the supplied listener.
     */
    private fun sendGetItemRequest(
        item: CartItem,
        getItemRequestDoneListener: OnServerRequestDoneListener<GetItemServerRequest, AddItemResponse>
    ) {
        val getItemServerRequest = GetItemServerRequest(
            GetItemServerRequestData(item.itemKey, "0"),
            getItemRequestDoneListener

        )
        app().requestManager.addToRequestQueue(getItemServerRequest)
    }
}
