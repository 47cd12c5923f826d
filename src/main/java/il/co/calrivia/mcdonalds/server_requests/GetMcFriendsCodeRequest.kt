/*
 * Sends getMcFriendsCode with no parameter map, using the BaseServerRequest constructor that omits
 * it, and turns the JSON reply into a GetMcFriendsCodeResponse whose type matches the listener's.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetMcFriendsCodeResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetMcFriendsCodeRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetMcFriendsCodeRequest, GetMcFriendsCodeResponse>) :
    BaseServerRequest(
        "getMcFriendsCode",
        RequestOptions(true, false, false),
        onServerRequestDoneListener
    ) {

    /**
     * One new response object is created for each reply and filled by createResponse.
     */
    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GetMcFriendsCodeResponse().createResponse(response)
    }
}
