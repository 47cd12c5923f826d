/*
 * Sends a "setPackingOptions" call with the request data's parameters and fixed option flags
 * false, true, false. Unlike the grill options request, these flags cannot be overridden by the
 * caller. The listener is passed straight through.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetPackingOptionsRequestData
import il.co.calrivia.mcdonalds.server_responses.SetPackingOptionsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class SetPackingOptionsRequest(
    setPackingOptionsRequestData: SetPackingOptionsRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<SetPackingOptionsRequest, SetPackingOptionsResponse>
) : BaseServerRequest("setPackingOptions",
    setPackingOptionsRequestData.getParams(),
    RequestOptions(false, true, false),
    onServerRequestDoneListener) {

    /**
     * Builds a new SetPackingOptionsResponse from the server's JSON reply.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetPackingOptionsResponse().createResponse(jsonObject)
    }
}
