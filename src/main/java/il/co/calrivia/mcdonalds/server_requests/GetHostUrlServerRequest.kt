/*
 * Specialises BaseGetHostUrlServerRequest only in how the reply is parsed: the listener is passed
 * through the named argument onServerRequestDone, and buildResponse produces this app's
 * GetHostUrlResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetHostUrlResponse
import il.co.calrivia.server_requests.BaseGetHostUrlServerRequest
import il.co.calrivia.server_responses.BaseGetHostUrlResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetHostUrlServerRequest(
    listener: OnServerRequestDoneListener<BaseGetHostUrlServerRequest, BaseGetHostUrlResponse>
    ) : BaseGetHostUrlServerRequest(onServerRequestDone = listener) {

    /**
     * Returns the app-level GetHostUrlResponse, but the listener is declared over the base request
     * and response types, so callers handle it through those types.
     */
    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GetHostUrlResponse().createResponse(response)
    }

}
