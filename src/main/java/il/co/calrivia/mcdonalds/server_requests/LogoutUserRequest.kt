/*
 * Sends logout with no parameters and parses any reply into a BlankResponse. The listener is
 * optional and defaults to null. The options match the defaults of GetUserLastOrdersServerRequest.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.BlankResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * server request of logoutUser
 */
class LogoutUserRequest(onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null): BaseServerRequest("logout", RequestOptions(true, true), onServerRequestDoneListener) {

    /**
     * The reply content is not used beyond what BlankResponse parses.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return BlankResponse().createResponse(jsonObject)
    }
}
