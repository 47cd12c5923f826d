/*
 * Sends the "getUserCards" request without parameters and parses the reply into a
 * GetUserCardsServerResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetUserCardsServerResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * Only two option flags are passed, so any further ones keep their RequestOptions defaults. No
 * parameter map is sent.
 */
class GetUserCardsServerRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetUserCardsServerRequest, GetUserCardsServerResponse>)
    :BaseServerRequest("getUserCards",RequestOptions(false,false),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetUserCardsServerResponse, filled from the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetUserCardsServerResponse().createResponse(jsonObject)
    }
}
