/*
 * Sends the addAdditionalItem call with RequestOptions(false, false, true) unless the caller
 * passes other options, and wraps the caller's listener in an anonymous listener. On success the
 * wrapper first copies the returned size options and cart into the add-item response held by the
 * item picker's LiveData, then forwards the result. Failures are forwarded unchanged after the
 * interface's default handling, and buildResponse parses the JSON into an
 * AddAdditionalItemResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_request_data.AddAdditionalItemRequestData
import il.co.calrivia.mcdonalds.server_responses.AddAdditionalItemResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AddAdditionalItemRequest(addAdditionalItemRequestData: AddAdditionalItemRequestData,
                               requestOptions: RequestOptions = RequestOptions(false, false, true),
                               onServerRequestDoneListener: OnServerRequestDoneListener<AddAdditionalItemRequest, AddAdditionalItemResponse>)
    : BaseServerRequest("addAdditionalItem", addAdditionalItemRequestData.getParams(), requestOptions,
        object: OnServerRequestDoneListener<AddAdditionalItemRequest, AddAdditionalItemResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: AddAdditionalItemRequest, baseResponse: AddAdditionalItemResponse) {
                super.onSuccess(requestName, baseServerRequest, baseResponse)
                // Copy the new size options and cart into the current add-item response before notifying the caller
                (McApplication.app.storeMenuManager.itemPickerViewModel.addItemResponseLiveData.value)?.also {
                    it.sizeOptions = baseResponse.sizeOptions
                    it.cart = baseResponse.cart
                }

                // The caller is notified only after the copy, so reading the LiveData value from
                // the caller's callback already shows the new cart and size options.
                onServerRequestDoneListener.onSuccess(requestName, baseServerRequest, baseResponse)
            }
            override fun onFailure(requestName: String, baseServerRequest: AddAdditionalItemRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                onServerRequestDoneListener.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        }) {
    override fun buildResponse(jsonObject: JSONObject) = AddAdditionalItemResponse().createResponse(jsonObject)
}
