/*
 * Sends a "removeItem" call whose parameters come straight from the request data's getParams().
 * The caller's listener goes directly to the base request, so this class adds no side effects of
 * its own and only chooses the request name, the options and the response type.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.RemoveItemRequestData
import il.co.calrivia.mcdonalds.server_responses.RemoveItemResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class RemoveItemRequest(removeItemRequestData: RemoveItemRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<RemoveItemRequest, RemoveItemResponse>)
    : BaseServerRequest("removeItem", removeItemRequestData.getParams(), RequestOptions(true, false, true), onServerRequestDoneListener) {

    /**
     * Each reply gets a new RemoveItemResponse, which createResponse fills from the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return RemoveItemResponse().createResponse(jsonObject)
    }
}
