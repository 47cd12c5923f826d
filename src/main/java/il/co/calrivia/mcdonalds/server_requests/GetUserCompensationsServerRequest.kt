/*
 * Sends the "getUserCompensation" request without parameters and parses the reply into a
 * GetUserCompensationsResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetUserCompensationsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The name sent is the singular "getUserCompensation", though the class and response names are
 * plural. Only that string literal controls which request is sent.
 */
class GetUserCompensationsServerRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetUserCompensationsServerRequest, GetUserCompensationsResponse>)
    :BaseServerRequest("getUserCompensation",RequestOptions(true,false),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetUserCompensationsResponse, which createResponse fills from the
     * JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetUserCompensationsResponse().createResponse(jsonObject)
    }
}
