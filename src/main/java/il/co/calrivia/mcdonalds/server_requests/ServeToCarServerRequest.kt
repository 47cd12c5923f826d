/*
 * Sends a "serveToCar" call with a parameter map the caller builds itself. The listener may be
 * left out, in which case it defaults to null.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.ServeToCarResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

/**
 * Only the first RequestOptions argument is given here, unlike the three-flag form used by the
 * other requests.
 */
class ServeToCarServerRequest(
    params: HashMap<String, String>,
    onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null
) : BaseServerRequest(
    "serveToCar",
    params,
    RequestOptions(true),
    onServerRequestDoneListener
) {
    /**
     * Parses the reply JSON into a new ServeToCarResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return ServeToCarResponse().createResponse(jsonObject)
    }
}
