/*
 * Drives the customisation of one menu item held as an AddItemResponse in addItemResponseLiveData.
 * reset() must see that response before the flow starts, because it takes it as the baseline and
 * builds the bundle groups and the grill map from it. Each option the user picks is applied to the
 * response in place and sent through storeMenuManager. When that call returns, the grill map is
 * rebuilt and the selections are validated again. Option and size sheets share an open-sheet
 * counter and one queued action, so a new sheet waits while one is open. From the tray button, a
 * fully valid item goes through the optional size sheet to the verify request, which sets the
 * success flag.
 */
package il.co.calrivia.mcdonalds.viewmodels

import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.bottom_sheets.ChooseAdditionalItemOptionBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.ChooseSizeBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.ItemInfoBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.MealChangesBottomSheet
import il.co.calrivia.mcdonalds.data.BundleOption
import il.co.calrivia.mcdonalds.data.CartItem
import il.co.calrivia.mcdonalds.data.CondimentOption
import il.co.calrivia.mcdonalds.data.GrillItem
import il.co.calrivia.mcdonalds.data.GrillItemValueEnum
import il.co.calrivia.mcdonalds.data.MealBundle
import il.co.calrivia.mcdonalds.data.SizeOption
import il.co.calrivia.mcdonalds.data.TemplateItem
import il.co.calrivia.mcdonalds.interfaces.AdditionalItem
import il.co.calrivia.mcdonalds.interfaces.AdditionalItemOption
import il.co.calrivia.mcdonalds.server_request_data.ChangeSizeRequestData
import il.co.calrivia.mcdonalds.server_request_data.GetItemInfoServerRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetGrillOptionsRequestData
import il.co.calrivia.mcdonalds.server_requests.ChangeSizeRequest
import il.co.calrivia.mcdonalds.server_requests.GetItemInfoServerRequest
import il.co.calrivia.mcdonalds.server_requests.SetGrillOptionsRequest
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.mcdonalds.server_responses.ChangeSizeResponse
import il.co.calrivia.mcdonalds.server_responses.GetItemInfoServerResponse
import il.co.calrivia.mcdonalds.server_responses.SetGrillOptionsResponse
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.utils.NumberUtils

import java.util.LinkedList

/**
 * ViewModel for picking an item: additional item selections, sizes and grill options.
 * Sequential bottom sheets are shown one at a time, queuing the next one while a sheet is open.
 */
class ItemPickerViewModel : McViewModel() {

    companion object {
        /**
         * Key of the main item's entry in grillItems; bundle entries use the bundle index written
         * as a string, so this key cannot clash with a bundle index of zero or more.
         */
        const val MAIN_ITEM_FOR_GRILL_OPTIONS = "-1"
    }

    /**
     * Option ids chosen by the user, kept as strings. Each new sequence from
     * showSelectOptionsBottomSheet clears it, reset replaces it, and handleItemChosen appends to
     * it.
     */
    var userAdditionalItemsSelections: MutableList<String> = ArrayList()
    /**
     * Read only by isSelectionChanged; reset replaces it with an empty list.
     */
    private var originalItemsSelected: MutableList<AdditionalItem> = mutableListOf()
    /**
     * Holds the response being edited; most methods change the object in place and then reassign
     * the same reference so observers are notified again.
     */
    val addItemResponseLiveData = MutableLiveData<AddItemResponse>()
    val sizeOptionLiveData = MutableLiveData<Int>()
    val cartItemsAddItemResponsesLiveDataList = MutableLiveData<LinkedHashMap<String, AddItemResponse>>()

    // State of the sequential bottom sheet flow
    private lateinit var items: List<AdditionalItem>
    /**
     * Position in items of the sheet being shown; moved forward by the sheet's dismiss callback
     * and by the skip loop in showNextBottomSheet.
     */
    private var currentBottomSheetIndex = 0
    /**
     * Only while this is true does an option sheet's dismissal advance to the next item; it is set
     * when a sequence starts and cleared when the index passes the end or reset runs.
     */
    private var isSequenceActive = false
    /**
     * Bundle index, as a string, of the last picked bundle option that carries grill options, or
     * null. getSelectedBundlesGrillItems gives that bundle its default grill items; the value
     * stays set until the next bundle pick or reset.
     */
    private var selectedBundleIndexChanged: String? = null

    // Number of open bottom sheets and the action waiting for them to close
    private var activeBottomSheetCount = 0
    /**
     * A single slot, so queuing a second action drops the first. In this class it runs only
     * through checkPendingActions, called from the size sheet's dismiss callback; the end of a
     * sequence and reset clear it.
     */
    private var pendingBottomSheetAction: (() -> Unit)? = null

    /**
     * Starts a fresh sequence of option sheets, called with the invalid items from
     * validateUserSelections or with a picked bundle option's condiments. If any sheet is open,
     * the whole call is stored for later, replacing any action queued before.
     */
    private fun showSelectOptionsBottomSheet(
        additionalItems: List<AdditionalItem>,
        fromContinueBtn: Boolean = false
    ) {
        // If we're already showing bottom sheets, queue this action
        if (activeBottomSheetCount > 0) {
            pendingBottomSheetAction = {
                showSelectOptionsBottomSheet(additionalItems, fromContinueBtn)
            }
            return
        }

        // Reset state for new bottom sheet sequence
        items = additionalItems.toList()
        currentBottomSheetIndex = 0
        // Cleared before the preload below, so the list then holds only the ids already chosen on
        // these items.
        userAdditionalItemsSelections.clear()

        isSequenceActive = true

        // Items that already have a selection contribute their chosen id, and for bundles their
        // sub-condiment ids, so earlier picks survive the clear above.
        additionalItems.forEach { item ->
            if ((item.getSelectedOptionIndex() ?: -1) != -1) {
                userAdditionalItemsSelections.add(item.getSelectedOptionId().toString())
                setUserSelectionSubCondiment(item)
            }
        }

        // Start the sequence
        showNextBottomSheet(fromContinueBtn)
    }

    /**
     * Walks items from currentBottomSheetIndex and shows the first one that still needs a choice.
     * Example: for items A, B and C where A and B already have a selection, A is still shown at
     * index 0. Its dismissal moves to index 1, B is skipped and C at index 2 is shown. After C the
     * index is 3 and the sequence ends.
     */
    private fun showNextBottomSheet(fromContinueBtn: Boolean) {
        // Check if we can show the next sheet
        if (activeBottomSheetCount > 0) {
            pendingBottomSheetAction = {
                showNextBottomSheet(fromContinueBtn)
            }
            return
        }

        // Skip already selected items after the first one
        while (currentBottomSheetIndex > 0 && currentBottomSheetIndex < items.size && (items[currentBottomSheetIndex].getSelectedOptionIndex()
                ?: -1) != -1
        ) {
            currentBottomSheetIndex++
        }

        // Show the next sheet if available
        if (currentBottomSheetIndex in items.indices) {
            showBottomSheetForItem(items[currentBottomSheetIndex], fromContinueBtn)
        } else {
            // No more items to process
            isSequenceActive = false
            // Ending the sequence also discards any action queued while its sheets were open.
            pendingBottomSheetAction = null
        }
    }

    /**
     * Shows one option sheet for item and ties its pick and dismiss callbacks into the running
     * sequence.
     */
    private fun showBottomSheetForItem(item: AdditionalItem, fromContinueBtn: Boolean = false) {
        // Counted before show, so any sheet request made while this one is open is queued instead
        // of shown, including those started from the pick handler below.
        incrementBottomSheetCount()

        val bottomSheet = ChooseAdditionalItemOptionBottomSheet(item)
        bottomSheet.additionalItemChosenListener = object :
            ChooseAdditionalItemOptionBottomSheet.AdditionalItemChosenListener {
            // Stores the choice on the item, records its id, sends it when a response is loaded,
            // then closes the sheet. Because the counter still includes this sheet, a condiment
            // sequence opened by handleAdditionalItemOptionClicked for the picked bundle option is
            // only queued.
            override fun additionalItemChosen(bundleOption: AdditionalItemOption) {
                // Update item selection
                item.options?.let { options ->
                    item.setSelectedOption(
                        options.indexOfFirst { it is AdditionalItemOption }.takeIf { it != -1 }
                            ?: -1
                    )
                }

                if (item is MealBundle) {
                    // For a MealBundle the picked option becomes its selected option; the cast
                    // expects bundle sheets to hand back BundleOption values.
                    item.selectedOption = bundleOption as BundleOption
                }

                // Save selection
                userAdditionalItemsSelections.add(item.getSelectedOptionId().toString())

                // Notify response
                addItemResponseLiveData.value?.let { response ->
                    sendAddAdditionalItemServerRequest(response, true, bundleOption, fromContinueBtn)
                }

                // Dismiss this sheet
                bottomSheet.dismissAllowingStateLoss()
            }
        }

        // The index moves on whether or not the item received a selection, so an item closed
        // without a choice is not shown again in this sequence.
        bottomSheet.onDismissCallback = {
            decrementBottomSheetCount()

            if (isSequenceActive) {
                currentBottomSheetIndex++

                // Only show next sheet if all sheets are dismissed
                if (activeBottomSheetCount == 0) {
                    showNextBottomSheet(fromContinueBtn)
                } else {
                    // Queue the next sheet if there's an active one
                    pendingBottomSheetAction = {
                        showNextBottomSheet(fromContinueBtn)
                    }
                }
            }
        }

        bottomSheet.show(true)
    }

    /**
     * Adds the selected ids of the condiments inside the item's selected bundle option; condiments
     * or ids that are null are skipped.
     */
    private fun setUserSelectionSubCondiment(item: AdditionalItem) {
        item.getSelectedItem()?.let { selectedItem ->
            if (selectedItem is BundleOption && selectedItem.hasCondiments()) {
                selectedItem.condiments?.forEach {
                    it?.getSelectedOptionId()?.let { id ->
                        userAdditionalItemsSelections.add(id)
                    }
                }
            }
        }
    }

    /**
     * Baseline for change detection, set by reset to the object held by addItemResponseLiveData at
     * that moment; countChanged and hasAnyChanged compare the current bundles and condiments
     * against it.
     */
    var originalAddItemResponse: AddItemResponse? = null

    /**
     * Final step once the selections are valid; amount is the tray quantity and isEdit is handed
     * to the size sheet.
     */
    private fun onAddAdditionalResponse(
        amount: Int, isEnd: Boolean, isEdit: Boolean
    ) {
        // Picks made outside the tray-button flow stop here, after storeMenuManager has been asked
        // to store the option.
        if (!isEnd) return

        addItemResponseLiveData.value?.let { response ->
            if (!shouldShowSizeChooseDialog(response.sizeOptions)) {
                sendVerifyItemRequest(amount, null, response)
            } else {
                // The size sheet is counted here rather than in showChooseSizeBottomSheet; its
                // dismiss callback decrements the counter.
                incrementBottomSheetCount()
                showChooseSizeBottomSheet(response.sizeOptions, response, isEdit)
            }
        }
    }

    /**
     * The size sheet is needed only with two or more sizes, a current size key not above the
     * largest offered key, and no compensation. Example: with keys 1, 2 and 3, a current key of 2,
     * or no current size (read as 0), shows the sheet. A current key of 5 skips it, and so does a
     * single size.
     */
    private fun shouldShowSizeChooseDialog(sizeOptions: List<SizeOption>): Boolean {
        val response = addItemResponseLiveData.value ?: return false

        if (sizeOptions.count() < 2) return false

        val selectedSize = response.selectedSizeOption?.sizeKey ?: 0
        val maxSize = sizeOptions.maxOfOrNull { size -> size.sizeKey } ?: Int.MIN_VALUE

        if (selectedSize > maxSize) return false

        return !response.hasCompensation()
    }

    private fun showChooseSizeBottomSheet(
        sizeOptions: List<SizeOption>,
        response: AddItemResponse,
        isEdit: Boolean
    ) {
        // If the response or either duplicate amount bound is missing, no sheet is built.
        val maxDuplicateAmount = addItemResponseLiveData.value?.maxDuplicateAmount ?: return
        val minDuplicateAmount = addItemResponseLiveData.value?.minDuplicateAmount ?: return
        val bottomSheet = ChooseSizeBottomSheet(
            sizeOptions.toMutableList(),
            maxDuplicateAmount,
            minDuplicateAmount,

            )
        bottomSheet.isEdit = isEdit

        bottomSheet.onSizeChanged = object : ChooseSizeBottomSheet.OnSizeChanged {
            override fun onSizeSelected(sizeOption: SizeOption, amount: String) {
                handleSizeSelection(sizeOption, amount, response, bottomSheet)
            }
        }

        // The only caller of checkPendingActions, so an option sequence queued while the size
        // sheet was open starts once it closes.
        bottomSheet.onDismissCallback = {
            decrementBottomSheetCount()
            checkPendingActions()
        }

        bottomSheet.show()
    }

    /**
     * A different size is sent to the server first, and the item is verified only after that
     * request succeeds. A same-size choice goes straight to verification. A null current key
     * counts as different. Without a response or item key nothing happens here.
     */
    private fun handleSizeSelection(
        sizeOption: SizeOption,
        amount: String,
        response: AddItemResponse,
        bottomSheet: ChooseSizeBottomSheet
    ) {
        val currentSizeKey = addItemResponseLiveData.value?.selectedSizeOptionKey
        addItemResponseLiveData.value?.itemKey?.let { itemKey ->

            val newSizeKey = sizeOption.sizeKey
            if (currentSizeKey == null || newSizeKey != currentSizeKey) {
                val data = ChangeSizeRequestData(itemKey, sizeOption.sizeKey.toString())

                val changeSizeRequest = ChangeSizeRequest(
                    data,
                    object :
                        OnServerRequestDoneListener<ChangeSizeRequest, ChangeSizeResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: ChangeSizeRequest,
                            baseResponse: ChangeSizeResponse
                        ) {
                            // Verification starts before selectedSizeOption is written on the
                            // shared response; the chosen size is stored right after.
                            handleVerifyItemRequest(sizeOption, amount, response, bottomSheet)
                            addItemResponseLiveData.value?.selectedSizeOption = sizeOption
                        }
                    }
                )
                app().requestManager.addToRequestQueue(changeSizeRequest)
            } else {
                handleVerifyItemRequest(sizeOption, amount, response, bottomSheet)
            }
        }
    }

    private fun handleVerifyItemRequest(
        sizeOption: SizeOption, amount: String, response: AddItemResponse,
        bottomSheet: ChooseSizeBottomSheet
    ) {
        // Closes the size sheet, then verifies with the chosen quantity. amount must be a plain
        // integer string, as String.toInt throws NumberFormatException otherwise.
        bottomSheet.dismissAllowingStateLoss()
        sendVerifyItemRequest(amount.toInt(), sizeOption, response)
    }

    /**
     * Applies the picked option to the local response first, so the grouping and validation below
     * see it, then asks storeMenuManager to send it. In its callback the optional hook runs (the
     * single-item chain closes its sheet there). The grill map is then rebuilt from the current
     * map and the selections are validated again.
     */
    private fun sendAddAdditionalItemServerRequest(
        addItemResponse: AddItemResponse,
        isSecondTime: Boolean,
        bundleOption: AdditionalItemOption,
        fromContinueBtn: Boolean = false,
        onAdditionalItemAddedResponse: (() -> Unit)? = null
    ) {
        handleAdditionalItemOptionClicked(bundleOption)
        app().storeMenuManager.sendAddAdditionalItemRequest(addItemResponse, false) {
            onAdditionalItemAddedResponse?.invoke()
            updateGrillItems(false)
            val invalidItems = validateUserSelections()
            if (invalidItems.isEmpty()) {
                // Continues only when nothing is invalid, using the stored tray amount.
                // fromContinueBtn becomes isEnd, so size or verify follows only for a pick made
                // inside the tray-button flow. Example: a pick from onAdditionItemClick passes
                // false and stops in onAddAdditionalResponse.
                handleInvalidSelections(addToTrayAmount, fromContinueBtn, false)
            }
        }
    }

    /**
     * Quantity from the last onAddToTrayClick, reused when a later pick completes the selections.
     */
    var addToTrayAmount = 0
    private fun sendVerifyItemRequest(
        amount: Int,
        sizeOption: SizeOption? = null,
        response: AddItemResponse,
    ) {

        // If the bundles, condiments or grill items differ from the baseline and the response is
        // not in update mode, a non-empty grill map is sent first. Verification then waits for
        // that request's success.
        val shouldSendEmptyRequest =
            (didSelectionChanged() && !response.isUpdateMode) && grillItems.value?.isNotEmpty() == true
        if (shouldSendEmptyRequest) {
            sendGrillOptionsRequest(response.itemKey, grillItems.value!!) {
                app().storeMenuManager
                    .sendVerifyItemRequest(amount, sizeOption, response) {
                        // The flag is set only when it is not already true, because LiveData
                        // setValue notifies observers even for an equal value.
                        if (itemAddedToTraySuccessfully.value != true) {
                            itemAddedToTraySuccessfully.value = true
                        }
                    }
            }
        } else {
            app().storeMenuManager
                .sendVerifyItemRequest(amount, sizeOption, response) {
                    if (itemAddedToTraySuccessfully.value != true) {
                        itemAddedToTraySuccessfully.value = true
                    }
                }
        }

    }

    fun sendGetItemInfoRequest(drawable: Drawable?) {
        // With no response loaded, the key is built from null and becomes the text "null".
        val data = GetItemInfoServerRequestData(addItemResponseLiveData.value?.itemKey.toString())
        val sendGetItemInfoRequest = GetItemInfoServerRequest(
            data,
            object : OnServerRequestDoneListener<GetItemInfoServerRequest, GetItemInfoServerResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GetItemInfoServerRequest,
                    baseResponse: GetItemInfoServerResponse
                ) {
                    ItemInfoBottomSheet(drawable, baseResponse).show(true)
                }
            }
        )
        app().requestManager.addToRequestQueue(sendGetItemInfoRequest)
    }

    /**
     * Entry point of the tray button. It reports an analytics event for recommended items, stores
     * amount, then validates with isEnd true. Invalid items start a sheet sequence; otherwise the
     * size sheet or verification follows.
     */
    fun onAddToTrayClick(amount: Int, isEdit: Boolean, isRecommended: Boolean) {
        if (isRecommended) {
            val bundle = Bundle()
            bundle.putInt(
                "item_id",
                NumberUtils.getIntegerFromString(
                    addItemResponseLiveData.value?.itemKey ?: ""
                )
            )

            AnalyticsManager.getInstance(
            ).sendEventToAnalytics("add_recommended_item", bundle, null, null)
        }
        addToTrayAmount = amount
        // A valid item whose selection changed no longer matches its favourite, so it is removed
        // from the order's favourites and its favoriteId cleared; validation runs first because it
        // also drives the rest of the flow.
        addItemResponseLiveData.value?.let { response ->
            if (!handleInvalidSelections(amount, true, isEdit) && didSelectionChanged()) {
                app().orderManager.currentOrder.favoriteItems.remove(
                    response.itemKey
                )
                response.favoriteId = null
            }
            // The search flag is true inside this branch, so negating it sets it to false; the
            // searched name is appended to the recent searches and then emptied.
            if (app().menuSearchManager.isComingFromSearch) {
                app().menuSearchManager.appendLastSearch(app().menuSearchManager.itemNameFromSearch)
                app().menuSearchManager.isComingFromSearch =
                    !app().menuSearchManager.isComingFromSearch
                app().menuSearchManager.itemNameFromSearch = ""

            }
            // In update mode the current response is sent again, with an empty completion
            // callback.
            if (response.isUpdateMode) {
                app().storeMenuManager
                    .sendAddAdditionalItemRequest(response, false) {

                    }
            }
        }
    }

    /**
     * Returns true when some selections are invalid, after starting a sheet sequence for them.
     * Otherwise it goes on to the size or verify step, which acts only when isEnd is true.
     */
    private fun handleInvalidSelections(
        amount: Int,
        isEnd: Boolean,
        isEdit: Boolean
    ): Boolean {
        val items = validateUserSelections()
        val invalid = items.isNotEmpty()
        if (invalid) {
            showSelectOptionsBottomSheet(
                items,
                isEnd
            )
        } else {
            onAddAdditionalResponse(amount, isEnd, isEdit)
        }

        return invalid
    }

    /**
     * Set to true after a verify request completes and back to false by reset.
     */
    val itemAddedToTraySuccessfully: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>(false)

    fun onMainItemClick(amount: Int) {
        val grillItems = grillItems.value
        // The grill editor opens only when the grill map has entries.
        if (grillItems != null && grillItems.isNotEmpty()) {
            onPersonalChooseLayoutClick()
        }

    }

    /**
     * Opens the grill editor on the current grill map and routes its result to
     * onGrillOptionsChanged; nothing opens while the map is unset.
     */
    fun onPersonalChooseLayoutClick() {

        val data = grillItems.value
        if (data != null) {
            val bottomSheet = MealChangesBottomSheet { data: HashMap<String, MutableList<GrillItem>> ->
                onGrillOptionsChanged(
                    data as HashMap<String, List<GrillItem>>
                )
            }
            bottomSheet.itemsList = data as HashMap<String, MutableList<GrillItem>>
            bottomSheet.show(true)
        }

    }

    /**
     * Stores the edited map and copies it onto the response. The main entry goes to addedMenuItem,
     * or an empty list if it is missing. Each bundle passing isBundleValid takes the entry keyed
     * by its selected option's bundle index. The response is then reassigned to notify observers,
     * and an analytics event is reported.
     */
    private fun onGrillOptionsChanged(items: HashMap<String, List<GrillItem>>) {
        grillItems.value = items

        addItemResponseLiveData.value?.let { response ->
            response.addedMenuItem?.let {
                it.grillOptions = (items[MAIN_ITEM_FOR_GRILL_OPTIONS])?.toMutableList() ?: mutableListOf()
            }

            response.bundles?.let { bundlesList ->
                bundlesList.forEach { bundle ->
                    if (isBundleValid(bundle)) {
                        bundle.selectedOption?.let { selectedOption ->
                            bundle.setGrillItems(items[selectedOption.bundleIndex.toString()])
                        }
                    }
                }
            }
            addItemResponseLiveData.value = response
        }

        val translationsWithFallback = app().appManager.translations as ITranslations
        val gAnalytics = app().analyticsManager.googleAnalytics
        gAnalytics.reportEvent(
            "Asembling",
            "Order_Start2Tray",
            translationsWithFallback.getTranslation("mobile_item_special_requests"),
            ""
        )
    }

    /**
     * Sends the grill map for itemKey. On success the order's cart takes the returned cart, and
     * the map is copied onto the response as in onGrillOptionsChanged.
     * setGrillItemsCurrentAsOriginal then runs, and finally onComplete. onComplete is invoked only
     * from onSuccess, so sendVerifyItemRequest verifies only after this request succeeds.
     */
    fun sendGrillOptionsRequest(
        itemKey: String,
        grillItems: HashMap<String, List<GrillItem>>, onComplete: (() -> Unit)? = null
    ) {
        val data = SetGrillOptionsRequestData(itemKey, grillItems as HashMap<String, MutableList<GrillItem>>)
        val setGrillOptionsRequest = SetGrillOptionsRequest(
            data, RequestOptions(false, false, false),
            object :
                OnServerRequestDoneListener<SetGrillOptionsRequest, SetGrillOptionsResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: SetGrillOptionsRequest,
                    baseResponse: SetGrillOptionsResponse
                ) {
                    app().orderManager.currentOrder.cart.setValue(baseResponse.cart)
                    addItemResponseLiveData.value?.let { response ->
                        response.addedMenuItem?.let {
                            it.grillOptions = (grillItems[MAIN_ITEM_FOR_GRILL_OPTIONS])?.toMutableList() ?: mutableListOf()
                        }

                        response.bundles?.let { bundlesList ->
                            bundlesList.forEach { bundle ->
                                if (isBundleValid(bundle)) {
                                    bundle.selectedOption?.let { selectedOption ->
                                        bundle.setGrillItems(grillItems[selectedOption.bundleIndex.toString()])
                                    }
                                }
                            }
                        }

                        response.setGrillItemsCurrentAsOriginal()
                        addItemResponseLiveData.value = response
                    }
                    onComplete?.invoke()
                }
            })
        app().requestManager.addToRequestQueue(setGrillOptionsRequest)
    }

    /**
     * Grill options being edited: the MAIN_ITEM_FOR_GRILL_OPTIONS key holds the main item's list,
     * other keys are bundle indexes as strings; built by updateGrillItems or replaced by the grill
     * editor's result.
     */
    val grillItems = MutableLiveData<HashMap<String, List<GrillItem>>>()

    /**
     * Opens option sheets one after another for every condiment, then every bundle, whose
     * templateItemId equals the template item's id. A template item without an id, or with no
     * matching items, opens nothing.
     */
    fun onAdditionItemClick(templateItem: TemplateItem) {
        val additionalItems = mutableListOf<AdditionalItem>()
        addItemResponseLiveData.value?.let { response ->
            additionalItems.addAll(response.condiments ?: emptyList())
            additionalItems.addAll(response.bundles ?: emptyList())
        }
        val items =
            (templateItem.id?.let { getAdditionalItemsByIndexInGroup(additionalItems, it) })
                ?: emptyList()
        if (!items.isNullOrEmpty()) showNextBottomSheet(items, 0)
    }

    /**
     * A chain separate from the sequence above. Each item is shown whether or not it already has a
     * selection, and the next index is requested when the sheet closes. Example: with two matching
     * items, index 0 opens, its dismissal opens index 1, and index 2 ends the chain.
     */
    private fun showNextBottomSheet(additionalItems: List<AdditionalItem>, currentIndex: Int) {
        if (activeBottomSheetCount > 0) {
            pendingBottomSheetAction = {
                showNextBottomSheet(additionalItems, currentIndex)
            }
            return
        }

        if (currentIndex >= additionalItems.size) return

        val item = additionalItems[currentIndex]
        incrementBottomSheetCount()

        val bottomSheet = ChooseAdditionalItemOptionBottomSheet(item)
        bottomSheet.additionalItemChosenListener = object :
            ChooseAdditionalItemOptionBottomSheet.AdditionalItemChosenListener {
            override fun additionalItemChosen(bundleOption: AdditionalItemOption) {
                // The sheet stays open until storeMenuManager calls back, so the next sheet is
                // requested only after the server has answered.
                handleItemChosen(bundleOption) {
                    // Only dismiss after server confirms
                    bottomSheet.dismissAllowingStateLoss()
                }
            }
        }

        bottomSheet.onDismissCallback = {
            decrementBottomSheetCount()
            if (activeBottomSheetCount == 0) {
                showNextBottomSheet(additionalItems, currentIndex + 1)
            } else {
                // Uses the same single slot, so a later queue request overwrites this one.
                pendingBottomSheetAction = {
                    showNextBottomSheet(additionalItems, currentIndex + 1)
                }
            }
        }

        bottomSheet.show()
    }

    /**
     * Records the picked id and sends it; with no response loaded nothing is sent and the dismiss
     * hook never runs.
     */
    private fun handleItemChosen(
        bundleOption: AdditionalItemOption,
        onAdditionalItemAddedResponse: (() -> Unit)?
    ) {
        userAdditionalItemsSelections.add(bundleOption.id.toString())
        addItemResponseLiveData.value?.let { response ->
            sendAddAdditionalItemServerRequest(
                response,
                true,
                bundleOption,
                false,
                onAdditionalItemAddedResponse
            )
        }
    }

    private fun incrementBottomSheetCount() {
        activeBottomSheetCount++
    }

    private fun decrementBottomSheetCount() {
        // Clamped at zero, so a dismissal arriving after reset has set the counter to 0 does not
        // push it below zero.
        activeBottomSheetCount = maxOf(0, activeBottomSheetCount - 1)
    }

    /**
     * The slot is emptied before the action runs, so the action can queue a new one without it
     * being wiped afterwards.
     */
    private fun checkPendingActions() {
        if (activeBottomSheetCount == 0 && pendingBottomSheetAction != null) {
            val action = pendingBottomSheetAction
            pendingBottomSheetAction = null
            action?.invoke()
        }
    }

    /**
     * Bundles with options grouped by appGroupName in response order; rebuilt after each option
     * click and by reset, and read by validation and by the grill map builder.
     */
    var groupedBundles: LinkedHashMap<String, List<AdditionalItem>> = LinkedHashMap()

    fun handleAdditionalItemOptionClicked(itemClicked: AdditionalItemOption) {

        selectClickedItem(itemClicked)

    }

    /**
     * Bundle options set the selection of their bundle. Condiment options select within a
     * top-level condiment or, for sub-condiments, inside a bundle. Other option types change
     * nothing, but the groups are rebuilt either way.
     */
    private fun selectClickedItem(item: AdditionalItemOption) {
        when (item) {
            is BundleOption -> {
                addBundleOptionToSelectedBundles(item)
            }

            is CondimentOption -> {
                addCondimentOptionToSelectedCondiments(item.isSubCondiment(), item)
            }
        }
        groupedBundles = groupBundlesByAPPGroupingField()
    }


    // Set the bundle option as the selection of the bundle at its index
    private fun addBundleOptionToSelectedBundles(bundleOption: BundleOption) {
        // The option's bundleIndex picks the bundle to update; an index out of range skips only
        // that update.
        addItemResponseLiveData.value?.let { response ->
            response.bundles?.let { bundles ->
                if (bundleOption.bundleIndex in bundles.indices) {
                    bundles[bundleOption.bundleIndex].setSelectedBundleOption(bundleOption)
                }
                selectedBundleIndexChanged =
                    if (!bundleOption.grillOptions.isNullOrEmpty()) bundleOption.bundleIndex.toString() else null

                // A bundle option with condiments starts a sequence for them; when called while an
                // option sheet is open, it is queued until that sheet closes.
                if (bundleOption.condiments.isNotEmpty()) showSelectOptionsBottomSheet(
                    bundleOption.condiments.filterNotNull(),
                    false
                )

            }
        }
        // Reassigning the same reference makes LiveData dispatch to observers again after the
        // in-place changes.
        addItemResponseLiveData.value = addItemResponseLiveData.value


    }

    /**
     * condimentIndex addresses the response's top-level condiments, or for sub-condiments the
     * condiments of the bundle at bundleIndex.
     */
    private fun addCondimentOptionToSelectedCondiments(
        isSubCondiment: Boolean,
        itemClicked: CondimentOption
    ) {
        addItemResponseLiveData.value?.let { response ->
            if (!isSubCondiment) {
                response.condiments?.let { condiments ->
                    condiments[itemClicked.condimentIndex]?.selectOption(itemClicked)
                }
            } else {
                // The choice is written both to the bundle and to the condiment list of its
                // selected option, so code reading either place sees it.
                response.bundles?.let { bundles ->
                    val bundle = bundles[itemClicked.bundleIndex]

                    // Update the bundle's internal selection state
                    bundle.selectSubCondimentrOption(itemClicked.condimentIndex, itemClicked)

                    // Also update the selectedBundleOption reference
                    bundle.selectedOption?.condiments?.let { condiments ->
                        condiments[itemClicked.condimentIndex]?.selectOption(itemClicked)
                    }
                }
            }
        }
        addItemResponseLiveData.value = addItemResponseLiveData.value
    }

    /**
     * Sum of grill items that differ from their DEFAULT value, plus bundles and condiments whose
     * selection differs from the baseline according to countChanged.
     */
    fun countGrillChanges(): Int {
        return (grillItems.value?.let {
            GrillItem.countChangedGrillItems(it, GrillItemValueEnum.DEFAULT)
        } ?: 0) + countBundlesChange() + countCondimentsChange()
    }

    private fun countBundlesChange(): Int {
        val newBundles = addItemResponseLiveData.value?.bundles
        return countChanged(newBundles, originalAddItemResponse?.bundles)
    }

    private fun countCondimentsChange(): Int {
        val newCondiments = addItemResponseLiveData.value?.condiments
        return countChanged(newCondiments, originalAddItemResponse?.condiments)
    }

    /**
     * Unlike countGrillChanges, grill items are compared here against their ORIGINAL value, and
     * bundles and condiments by equality through hasAnyChanged.
     */
    fun didSelectionChanged(): Boolean {
        val bundlesChanged = didBundlesChange()
        return bundlesChanged || didCondimentsChange() || grillItems.value?.let {
            GrillItem.didGrillItemChanged(it, GrillItemValueEnum.ORIGINAL)
        } == true
    }

    private fun didBundlesChange(): Boolean {
        val newBundles = addItemResponseLiveData.value?.bundles
        return hasAnyChanged(newBundles, originalAddItemResponse?.bundles)
    }

    private fun didCondimentsChange(): Boolean {
        val newCondiments = addItemResponseLiveData.value?.condiments
        return hasAnyChanged(newCondiments, originalAddItemResponse?.condiments)
    }

    /**
     * True when some current item has no equal item in the original list. A null current list
     * means no change; a null original list makes any non-empty current list count as changed.
     */
    private fun <T : Any> hasAnyChanged(currentList: List<T>?, originalList: List<T>?): Boolean {
        if (currentList == null) return false
        val originalSafeList = originalList ?: emptyList()
        return currentList.any { item -> !originalSafeList.contains(item) }
    }

    /**
     * Counts current items whose id is absent from the original list or whose selected option id
     * differs. Example: current A with x and B with y against original A with x and B with z gives
     * 1. A null original list counts every item, and a null current list gives 0.
     */
    private fun <T : AdditionalItem> countChanged(
        currentList: List<T>?,
        originalList: List<T>?
    ): Int {
        return currentList?.count { item ->
            originalList?.find {
                it.id == item.id
            }?.takeIf { it.getSelectedOptionId() == item.getSelectedOptionId() } == null
        } ?: 0
    }

    /**
     * True when there are more selected ids than original items, or when some selected id matches
     * no original item's id. Example: originals with ids 1 and 2 against selections 1 and 3 give
     * true.
     */
    private fun isSelectionChanged(): Boolean {
        if (originalItemsSelected.size < userAdditionalItemsSelections.size)
            return true
        userAdditionalItemsSelections.forEach { itemClicked ->
            val contains = originalItemsSelected.any { it.id == itemClicked }
            if (!contains)
                return true
        }
        return false
    }

    /**
     * Collects the items that still need a choice, in the order their sheets will show. Invalid
     * bundles come first, group by group, then invalid top-level condiments. Only bundles in
     * groupedBundles are checked, so bundles without options or without appGroupName are not
     * reported.
     */
    fun validateUserSelections(): LinkedList<AdditionalItem> {
        val invalidButtonIndexes = LinkedList<AdditionalItem>()
        val invalidBundles = mutableListOf<AdditionalItem>()

        // Validate bundles
        groupedBundles.values.forEach { bundles ->
            invalidBundles.addAll(bundles.filter { !it.isValid() })
        }

        // Process invalid bundles
        invalidBundles.forEach { bundle ->
            addInvalidBundleItems(bundle, invalidButtonIndexes)
        }

        // Process invalid condiments
        addItemResponseLiveData.value?.condiments
            ?.filter { !it.isValid() }
            ?.forEach { condiment ->
                invalidButtonIndexes.add(condiment)
            }

        return invalidButtonIndexes
    }

    private fun addInvalidBundleItems(
        bundle: AdditionalItem,
        invalidButtonIndexes: LinkedList<AdditionalItem>
    ) {
        // A MealBundle with a selected option adds only its own condiments that have options and
        // are invalid, which can be none. A MealBundle without a selection, or any other item, is
        // added itself.
        if (bundle is MealBundle) {
            bundle.selectedOption?.let { option ->
                // Add only invalid condiments inside the bundle
                val invalidBundleCondiments = option.condiments.mapNotNull { condiment ->
                    condiment?.takeIf { it.hasOptions() && !it.isValid() }
                }
                invalidButtonIndexes.addAll(invalidBundleCondiments)
            } ?: invalidButtonIndexes.add(bundle)

        } else {
            invalidButtonIndexes.add(bundle)
        }
    }

    /**
     * Example: bundles X and Z in group a and Y in group b give a: X, Z with indexInGroup 0 and 1,
     * and b: Y with 0. Bundles without options or without a group name are left out and keep their
     * previous indexInGroup.
     */
    private fun groupBundlesByAPPGroupingField(): LinkedHashMap<String, List<AdditionalItem>> {

        val groupedBundles = LinkedHashMap<String, MutableList<AdditionalItem>>()
        addItemResponseLiveData.value?.bundles?.forEach { bundle ->
            if (bundle.hasOptions()) {
                val key = bundle.appGroupName
                key?.let {
                    val list = groupedBundles.getOrPut(key) { mutableListOf() }
                    bundle.indexInGroup = list.size.toString()
                    list.add(bundle)
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return groupedBundles as LinkedHashMap<String, List<AdditionalItem>>

    }

    /**
     * Returns null rather than an empty list when nothing matches; onAdditionItemClick turns that
     * into an empty list.
     */
    fun getAdditionalItemsByIndexInGroup(
        items: List<AdditionalItem>,
        bundleIndex: String
    ): List<AdditionalItem>? {
        val filteredList = items.filter { it.templateItemId == bundleIndex }
        return filteredList.ifEmpty { null }
    }

    /**
     * Rebuilds the whole grill map. The main entry comes from the response when isInit is true and
     * from the current map otherwise, and is kept only when non-empty. Bundle entries come from
     * getSelectedBundlesGrillItems, so bundles that no longer qualify lose their entries.
     */
    fun updateGrillItems(isInit: Boolean = false) {
        val updatedGrillItemsMap = LinkedHashMap<String, List<GrillItem>>()

        getGrillItemsSource(isInit)?.let { mainGrillItems ->
            if (mainGrillItems.isNotEmpty()) {
                updatedGrillItemsMap[MAIN_ITEM_FOR_GRILL_OPTIONS] = mainGrillItems
            }
        }

        getSelectedBundlesGrillItems().forEach { (key, items) ->
            updatedGrillItemsMap[key] = items
        }

        // The value is set directly, so grillItems.value holds this map right after the call.
        grillItems.value = updatedGrillItemsMap
    }

    private fun getGrillItemsSource(isInit: Boolean): List<GrillItem>? {
        return if (isInit) {
            addItemResponseLiveData.value?.addedMenuItem?.grillOptions
        } else {
            grillItems.value?.get(MAIN_ITEM_FOR_GRILL_OPTIONS)
        }
    }

    /**
     * For each bundle passing isBundleValid: the bundle just switched to a grill-carrying option
     * gets its default grill items. Other bundles keep their edited list from the current map, or
     * fall back to their selected option's list.
     */
    private fun getSelectedBundlesGrillItems(): HashMap<String, List<GrillItem>> {
        val selectedBundlesMap = HashMap<String, List<GrillItem>>()

        groupedBundles.values.forEach { bundleList ->
            bundleList.forEach { additionalItem ->
                if (isBundleValid(additionalItem)) {
                    val bundle = additionalItem as MealBundle
                    val bundleKey = bundle.bundleIndex.toString()

                    val options = when (bundleKey) {
                        selectedBundleIndexChanged -> {
                            bundle.getDefaultOptionsGrillItems()
                        }

                        else -> {
                            grillItems.value?.get(bundleKey)
                                ?: bundle.getSelectedOptionsGrillItems()
                        }
                    }

                    selectedBundlesMap[bundleKey] = options
                }
            }
        }

        return selectedBundlesMap
    }

    /**
     * Gate for all grill handling: the item is valid, is a MealBundle, and its selected options
     * have grill items.
     */
    private fun isBundleValid(additionalItem: AdditionalItem) =
        additionalItem.isValid() && additionalItem is MealBundle && additionalItem.getSelectedOptionsGrillItems().isNotEmpty()

    /**
     * Must run after addItemResponseLiveData holds the item, since the baseline, the groups and
     * the first grill map come from it. groupedBundles is rebuilt before updateGrillItems(true)
     * because getSelectedBundlesGrillItems reads it. The grill map is emptied and
     * selectedBundleIndexChanged cleared first, so bundle entries come from each bundle's selected
     * option.
     */
    fun reset() {
        userAdditionalItemsSelections = arrayListOf()
        originalItemsSelected = arrayListOf()
        originalAddItemResponse = addItemResponseLiveData.value
        groupedBundles = groupBundlesByAPPGroupingField()
        grillItems.value = HashMap()

        selectedBundleIndexChanged = null
        itemAddedToTraySuccessfully.value = false

        // Reset state
        activeBottomSheetCount = 0
        pendingBottomSheetAction = null
        isSequenceActive = false

        updateGrillItems(true)

    }

    fun onEditItem(item: CartItem) {
        // Hands the cart item to storeMenuManager with two fixed flags.
        app().storeMenuManager.getItemAndPushAdditionsPickingFragment(item, true, false)
    }
}
