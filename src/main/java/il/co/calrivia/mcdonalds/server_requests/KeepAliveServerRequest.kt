/*
 * Sends keepAlive with no parameters and no listener, so no caller is told how it ends.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.EmptyRequestResponse
import org.json.JSONObject

/**
 * server request of keepAlive
 */
class KeepAliveServerRequest: BaseServerRequest("keepAlive", RequestOptions(false, false, true)) {

    /**
     * The reply is wrapped in an EmptyRequestResponse, and no field of it is read here.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return EmptyRequestResponse().createResponse(jsonObject)
    }
}
