package il.co.calrivia.mcdonalds.fragments

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.StoreMenu
import il.co.calrivia.mcdonalds.server_requests.GetStoreMenuRequest
import il.co.calrivia.mcdonalds.server_responses.GetStoreMenuResponse
import org.json.JSONObject

/**
 * Keeps the delivery store's menu in the store menu manager and opens it. The fetched menu wins over
 * the one the screen already held; with neither, nothing opens.
 */
class GetStoreMenuResultListener(
    private val storeMenu: StoreMenu?,
    private val fragment: DeliveriesFragment
) : OnServerRequestDoneListener<GetStoreMenuRequest, GetStoreMenuResponse> {

    override fun onSuccess(requestName: String, baseServerRequest: GetStoreMenuRequest, baseResponse: GetStoreMenuResponse) {
        // With a fetched menu of null and no held menu, nothing below runs: no flags are posted
        // and no menu opens.
        val menu = baseResponse.storeMenu ?: storeMenu ?: return
        val storeMenuManager = McApplication.app.storeMenuManager
        // A missing menu JSON becomes an empty JSONObject and missing recommended categories an
        // empty list, so the manager never gets null.
        storeMenuManager.initStoreMenuResponse(baseResponse.storeMenuJson ?: JSONObject(), menu,
            storeMenuManager.storeMenuRecommendedCategoryStrings ?: listOf())
        storeMenuManager.themedCategories = baseResponse.themedCategories
        val orderManager = McApplication.app.orderManager
        // postValue delivers later, on the main thread. If several values are posted before
        // delivery, only the last is seen.
        orderManager.didChooseStore.postValue(true)
        orderManager.isOrderFlowEnrolled.postValue(true)
        // The screen keeps the menu that was actually opened, so a later return reuses it.
        fragment.selectedStoreStoreMenu = menu
        // As the restaurant flow does: a task waiting for the order (e.g. a home sale) runs instead
        // of opening the menu.
        if (orderManager.onOrderSetupFinishedListeners.isNotEmpty()) {
            orderManager.notifyOnOrderSetupFinishedListeners()
        } else {
            storeMenuManager.launchStoreMenuFragment(menu)
        }
    }
}
