/*
 * Sends the "getRandomPopup" request without parameters and decodes the reply into a
 * GetRandomPopupResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetRandomPopupResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * Only two flags are given to RequestOptions here, so any further options keep whatever defaults
 * RequestOptions declares.
 */
class GetRandomPopupRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetRandomPopupRequest, GetRandomPopupResponse>)
    :BaseServerRequest("getRandomPopup", RequestOptions(false,false),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetRandomPopupResponse, filled from the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetRandomPopupResponse().createResponse(jsonObject)
    }
}
