/*
 * Sends the "getPunchCards" request with no parameter map and parses the reply into a
 * GetPunchCardsResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetPunchCardsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * Uses the base-class constructor that takes no parameter map, so only the request name, the three
 * option flags and the listener are passed on.
 */
class GetPunchCardsRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetPunchCardsRequest, GetPunchCardsResponse>)
    :BaseServerRequest("getPunchCards", RequestOptions(true,false,true),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetPunchCardsResponse, filled from the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetPunchCardsResponse().createResponse(jsonObject)
    }
}
