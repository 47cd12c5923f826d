/*
 * Sends getPackingOptions with the map built by GetPackingOptionsRequestData.getParams and
 * RequestOptions(false, true, false), then parses the JSON reply into a GetPackingOptionsResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetPackingOptionsRequestData
import il.co.calrivia.mcdonalds.server_responses.GetPackingOptionsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetPackingOptionsRequest(getPackingOptionsRequestData: GetPackingOptionsRequestData,
                               onServerRequestDoneListener: OnServerRequestDoneListener<GetPackingOptionsRequest, GetPackingOptionsResponse>):
    BaseServerRequest(
        "getPackingOptions",
        getPackingOptionsRequestData.getParams(),
        RequestOptions(false, true, false),
        onServerRequestDoneListener
    ) {

    /**
     * Each reply gets its own new GetPackingOptionsResponse, filled from the JSON by
     * createResponse, whose type matches the listener's.
     */
    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GetPackingOptionsResponse().createResponse(response)
    }
}
