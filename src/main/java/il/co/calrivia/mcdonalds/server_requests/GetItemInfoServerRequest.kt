/*
 * Sends getItemInfo with the map produced by GetItemInfoServerRequestData.getParams. It passes
 * fixed RequestOptions and the typed listener to BaseServerRequest and converts the JSON reply
 * into a GetItemInfoServerResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetItemInfoServerRequestData
import il.co.calrivia.mcdonalds.server_responses.GetItemInfoServerResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * Fetches item info.
 */
class GetItemInfoServerRequest(
    getItemInfoServerRequestData: GetItemInfoServerRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<GetItemInfoServerRequest, GetItemInfoServerResponse>
) : BaseServerRequest(
    "getItemInfo",
    getItemInfoServerRequestData.getParams(),
    RequestOptions(true, false, false),
    onServerRequestDoneListener
) {

    /**
     * A new GetItemInfoServerResponse is built for each reply and filled from the JSON by
     * createResponse.
     */
    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GetItemInfoServerResponse().createResponse(response)
    }
}
