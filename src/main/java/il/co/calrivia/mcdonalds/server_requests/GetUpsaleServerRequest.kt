/*
 * Sends the "getUpsale" request without parameters and parses the reply into a GetUpsaleResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetUpsaleResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * All five option flags are set explicitly to false, so none of them depends on the defaults in
 * RequestOptions.
 */
class GetUpsaleServerRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetUpsaleServerRequest, GetUpsaleResponse>)
    :BaseServerRequest("getUpsale",RequestOptions(false,false,false,false,false),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetUpsaleResponse, filled from the JSON by createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetUpsaleResponse().createResponse(jsonObject)
    }
}
