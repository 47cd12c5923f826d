/*
 * Sends the "getRewardsForLoginPopup" request without parameters and decodes the reply into a
 * GetRewardsForLoginPopUpResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetRewardsForLoginPopUpResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The name sent is the string literal "getRewardsForLoginPopup", spelled with a lower-case "p".
 * Renaming the class leaves that name unchanged, so the two must be edited separately.
 */
class GetRewardsForLoginPopUpRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetRewardsForLoginPopUpRequest, GetRewardsForLoginPopUpResponse>)
    :BaseServerRequest("getRewardsForLoginPopup",RequestOptions(false,false,false),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetRewardsForLoginPopUpResponse, which createResponse fills from the
     * JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetRewardsForLoginPopUpResponse().createResponse(jsonObject)
    }
}
