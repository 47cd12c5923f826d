package il.co.calrivia.mcdonalds.activities

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_requests.AddMcMoneyItemServerRequest
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse

/**
 * UnifiedMcAddItemRequestListener.kt
 *
 * Handles the response from adding an item to the McMoney cart.
 * On success, it stores the cart item response and opens the additions picking screen.
 */
class UnifiedMcAddItemRequestListener(
    private val activity: UnifiedMcActivity
) : OnServerRequestDoneListener<AddMcMoneyItemServerRequest, AddItemResponse> {

    /**
     * Clears the pending product selection before anything else, so a later Blings flow starts
     * with no product chosen even though this callback then opens a new screen.
     */
    override fun onSuccess(requestName: String, baseServerRequest: AddMcMoneyItemServerRequest, baseResponse: AddItemResponse) {
        // Reset the Blings product selection variable
        activity.app().blingsManager.blingProductSelected = ""

        // Update the response in the ViewModel for single-item tracking
        activity.app().storeMenuManager.itemPickerViewModel.addItemResponseLiveData.value = baseResponse

        // Update the map for cart item tracking with all item responses
        val updatedResponseMap = activity.app().storeMenuManager.itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value ?: LinkedHashMap()
        // Keyed by itemKey, so a second response for the same key replaces the earlier one, while
        // a LinkedHashMap keeps first-insertion order for new keys.
        updatedResponseMap[baseResponse.itemKey] = baseResponse
        // Assigning the map back, even when it is the same instance, is what makes LiveData notify
        // observers; mutating it in place alone would not.
        activity.app().storeMenuManager.itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value = updatedResponseMap

        // Open the additions picking fragment
        activity.app().storeMenuManager.pushAdditionsPickingFragment(false, false)
    }

    /**
     * Failures are ignored here: no selection reset, no cart update and no screen change happen.
     */
    override fun onFailure(requestName: String, baseServerRequest: AddMcMoneyItemServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
    }
}
