/*
 * Sends a "setCompensation" call with the request data's parameters and the option flags true,
 * true, false. The listener defaults to null, so callers that do not need the reply can pass only
 * the data.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetCompensationRequestData
import il.co.calrivia.mcdonalds.server_responses.SetCompensationResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class SetCompensationServerRequest(
    setCompensationRequestData: SetCompensationRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<SetCompensationServerRequest, SetCompensationResponse>? = null
) :
    BaseServerRequest(
        "setCompensation",
        setCompensationRequestData.getParams(),
        RequestOptions(true, true, false),
        onServerRequestDoneListener
    ) {

    /**
     * Parses the server's reply into a new SetCompensationResponse, which is the type a supplied
     * listener receives.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetCompensationResponse().createResponse(jsonObject)
    }
}
