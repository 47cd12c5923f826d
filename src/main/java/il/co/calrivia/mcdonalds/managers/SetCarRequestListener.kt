/*
 * Completion listener for the set-car request whose success and failure callbacks both do nothing.
 * The response and any failure are dropped, so nothing on screen or in app state changes when the
 * request finishes.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_requests.SetCarServerRequest
import il.co.calrivia.mcdonalds.server_responses.SetCarResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse

class SetCarRequestListener : OnServerRequestDoneListener<SetCarServerRequest, SetCarResponse> {
    override fun onFailure(
        requestName: String,
        baseServerRequest: SetCarServerRequest,
        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
    ) {
        // Nothing to do here
    }

    override fun onSuccess(
        requestName: String,
        baseServerRequest: SetCarServerRequest,
        baseResponse: SetCarResponse
    ) {
        // Nothing to do here
    }
}
