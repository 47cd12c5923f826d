/*
 * Sends a "removeUserCar" call with the parameters from the request data and the option flags
 * true, true, false, which differ from the sibling remove requests. The caller's listener is
 * passed through unchanged, so no car list is updated here.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.RemoveUserCarRequestData
import il.co.calrivia.mcdonalds.server_responses.RemoveUserCarResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class RemoveUserCarRequest(removeCarRequestData: RemoveUserCarRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<RemoveUserCarRequest, RemoveUserCarResponse>)
    : BaseServerRequest("removeUserCar", removeCarRequestData.getParams(), RequestOptions(true, true, false), onServerRequestDoneListener) {

    /**
     * Builds the typed RemoveUserCarResponse from the server's JSON reply.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return RemoveUserCarResponse().createResponse(jsonObject)
    }
}
