/*
 * Fetches the user's last orders and, on success, writes the returned orders into two app-wide
 * managers before anyone else hears of the result. The base class gets a listener built inline
 * that first runs the interface's own onSuccess or onFailure, then updates shared state, then
 * forwards to the caller's optional listener. So when the caller is told, both managers already
 * hold the new orders. Each instance also sends one analytics event when it is constructed, not
 * when it is sent.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_responses.GetUserLastOrdersResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * server request of getUserLastOrders
 */
class GetUserLastOrdersServerRequest(requestOptions: RequestOptions = RequestOptions(true, true), onServerRequestDoneListener: OnServerRequestDoneListener<GetUserLastOrdersServerRequest, GetUserLastOrdersResponse>? = null) :
    BaseServerRequest("getUserLastOrders", requestOptions, object : OnServerRequestDoneListener<GetUserLastOrdersServerRequest, GetUserLastOrdersResponse> {
        override fun onSuccess(
            requestName: String,
            baseServerRequest: GetUserLastOrdersServerRequest,
            baseResponse: GetUserLastOrdersResponse
        ) {

            super.onSuccess(requestName, baseServerRequest, baseResponse)

            // The same orders list feeds the previous orders holder and the ongoing orders update,
            // so both reflect one reply.
            McApplication.app.previousOrdersManager.previousOrders.postValue(baseResponse.orders)
            McApplication.app.orderManager.updateOngoingOrders(baseResponse.orders)

            // With no caller listener, the call is skipped and only the manager updates take
            // effect.
            onServerRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse)
        }

        override fun onFailure(
                requestName: String,
                baseServerRequest: GetUserLastOrdersServerRequest,
                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
        ) {

            super.onFailure(requestName, baseServerRequest, serverRequestFailure)

            // A failure leaves both managers as they were and is only passed on to the caller.
            onServerRequestDoneListener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
        }
    }) {

    init {
        // Runs once per instance, with no event parameters.
        AnalyticsManager.getInstance().firebaseAnalyticsManager.sendEvent("get_user_last_orders", null)
    }

    // Parses into a fresh GetUserLastOrdersResponse, whose orders list is what onSuccess reads.
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetUserLastOrdersResponse().createResponse(jsonObject)
    }
}
