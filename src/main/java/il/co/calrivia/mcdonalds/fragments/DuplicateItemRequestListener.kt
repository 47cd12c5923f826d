/*
 * Handles the reply to a duplicate-item request. It publishes the returned AddItemResponse and
 * cart to shared LiveData and records the response under its item key. It then leaves tray edit
 * mode and redraws the tray list. Failures are ignored.
 */
package il.co.calrivia.mcdonalds.fragments

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.adapters.TrayItemsAdapter
import il.co.calrivia.mcdonalds.server_requests.DuplicateItemRequest
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse

class DuplicateItemRequestListener(private val fragment: MyTrayFragment) : OnServerRequestDoneListener<DuplicateItemRequest, AddItemResponse>
{
    override fun onSuccess(
        requestName: String,
        baseServerRequest: DuplicateItemRequest,
        baseResponse: AddItemResponse
    )
    {
        fragment.app().storeMenuManager.itemPickerViewModel.addItemResponseLiveData.postValue(
            baseResponse
        )
        (fragment.app().storeMenuManager.itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.value ?: LinkedHashMap()).let {
            it[baseResponse.itemKey] = baseResponse
            fragment.app().storeMenuManager.itemPickerViewModel.cartItemsAddItemResponsesLiveDataList.postValue(
                it
            )
        }

        fragment.app().orderManager.currentOrder.cart.postValue(baseResponse.cart)
        (fragment.rvTrayItems.adapter as? TrayItemsAdapter)?.run {
            setEditMode(false)
            fragment.rvTrayItems.removeCallbacks(null)
            // The redraw is posted to run later on the view and is skipped if the list has lost
            // its adapter by then.
            fragment.rvTrayItems.post {
                if (fragment.rvTrayItems.adapter != null)
                    this.notifyDataSetChanged()
            }
        }
    }

    override fun onFailure(
        requestName: String,
        baseServerRequest: DuplicateItemRequest,
        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
    )
    {

    }
}
