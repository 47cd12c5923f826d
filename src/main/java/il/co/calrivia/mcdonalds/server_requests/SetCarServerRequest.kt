/*
 * Sends a "setCar" call whose parameters come from the request data, with the option flags true,
 * false, true. It forwards the caller's listener unchanged and reports the reply as a
 * SetCarResponse, keeping no car state itself.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetCarRequestData
import il.co.calrivia.mcdonalds.server_responses.SetCarResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class SetCarServerRequest(setCarRequestData: SetCarRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<SetCarServerRequest, SetCarResponse>)
    : BaseServerRequest("setCar", setCarRequestData.getParams(), RequestOptions(true, false, true), onServerRequestDoneListener) {

    /**
     * Each reply becomes a new SetCarResponse filled by createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetCarResponse().createResponse(jsonObject)
    }
}
