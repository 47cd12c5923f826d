/*
 * Forwards get-store success and failure callbacks unchanged to an optional inner listener. When
 * that listener is null, both callbacks do nothing.
 */
package il.co.calrivia.mcdonalds.fragments

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_requests.GetStoreRequest
import il.co.calrivia.mcdonalds.server_responses.GetStoreResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse

class GetStoreRequestListener(private val listener: OnServerRequestDoneListener<GetStoreRequest, GetStoreResponse>?) : OnServerRequestDoneListener<GetStoreRequest, GetStoreResponse>
{
    override fun onSuccess(requestName: String, baseServerRequest: GetStoreRequest, baseResponse: GetStoreResponse)
    {
        // The request name, request and response pass through exactly as received.
        listener?.onSuccess(requestName, baseServerRequest, baseResponse)
    }

    override fun onFailure(requestName: String, baseServerRequest: GetStoreRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse)
    {
        listener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
    }
}
