/*
 * Sends the action string "setOrderTable", with parameters from UnsetOrderTableRequestData.
 * Options default to RequestOptions(true, false, false) but can be overridden. The reply JSON is
 * mapped into an UnsetOrderTableResponse, which is also the response type the listener is declared
 * with.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.UnsetOrderTableRequestData
import il.co.calrivia.mcdonalds.server_responses.UnsetOrderTableResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The listener follows the defaulted requestOptions parameter, so a caller that keeps the default
 * must pass the listener by name.
 */
class UnsetOrderTableRequest(
    unsetOrderTableRequestData: UnsetOrderTableRequestData,
    requestOptions: RequestOptions = RequestOptions(true, false, false),
    onServerRequestDoneListener: OnServerRequestDoneListener<UnsetOrderTableRequest, UnsetOrderTableResponse>
) :
        BaseServerRequest("setOrderTable", unsetOrderTableRequestData.getParams(),
                requestOptions, onServerRequestDoneListener) {

    /**
     * Creates a new UnsetOrderTableResponse on each call and fills it from the JSON through
     * createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return UnsetOrderTableResponse().createResponse(jsonObject)
    }
}
