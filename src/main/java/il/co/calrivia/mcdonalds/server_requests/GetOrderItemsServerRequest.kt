/*
 * Fetches the items of an order and writes them back onto that order. BaseServerRequest receives
 * an anonymous listener instead of the caller's, and it captures both the request data and the
 * optional caller listener. On success it first sets order.orderItems from the response and then
 * forwards the call, so the caller already sees the updated order.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetOrderItemsRequestData
import il.co.calrivia.mcdonalds.server_responses.GetOrderItemsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The caller's listener may be omitted. The order is still updated on success, because the
 * wrapping listener always exists.
 */
class GetOrderItemsServerRequest(getOrderItemsRequestData: GetOrderItemsRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<GetOrderItemsServerRequest, GetOrderItemsResponse>? = null): BaseServerRequest(
    "getOrderItems",
    getOrderItemsRequestData.getParams(),
    RequestOptions(true, false, false),
    // stores the received items on the order before forwarding to the caller's listener
    object: OnServerRequestDoneListener<GetOrderItemsServerRequest, GetOrderItemsResponse> {

        override fun onSuccess(requestName: String, baseServerRequest: GetOrderItemsServerRequest, baseResponse: GetOrderItemsResponse) {
            getOrderItemsRequestData.order.orderItems = baseResponse.orderItems;
            onServerRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse);
        }

        override fun onFailure(
            requestName: String,
            baseServerRequest: GetOrderItemsServerRequest,
            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
        ) {
            // Runs the interface's own default onFailure first, then forwards the same failure to
            // the caller's listener if one was given. On failure the order's items are left as
            // they were.
            super<OnServerRequestDoneListener>.onFailure(requestName, baseServerRequest, serverRequestFailure)
            onServerRequestDoneListener?.onFailure(requestName, baseServerRequest, serverRequestFailure);
        }
    }
){
    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GetOrderItemsResponse().createResponse(response)
    }
}
