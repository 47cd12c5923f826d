/*
 * Sends a "setGrillOptions" call with the request data's parameters. The option flags default to
 * true, false, false, but a caller may supply others.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetGrillOptionsRequestData
import il.co.calrivia.mcdonalds.server_responses.SetGrillOptionsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

/**
 * The defaulted requestOptions sits before the required listener, so a caller who keeps the
 * default must pass the listener by name.
 */
class SetGrillOptionsRequest(
    setGrillOptionsRequestData: SetGrillOptionsRequestData,
    requestOptions: RequestOptions = RequestOptions(true, false, false),
    onServerRequestDoneListener: OnServerRequestDoneListener<SetGrillOptionsRequest, SetGrillOptionsResponse>
) : BaseServerRequest("setGrillOptions",
    setGrillOptionsRequestData.getParams(),
    requestOptions,
    onServerRequestDoneListener) {

    /**
     * Parses the reply into a new SetGrillOptionsResponse for the listener.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetGrillOptionsResponse().createResponse(jsonObject)
    }
}
