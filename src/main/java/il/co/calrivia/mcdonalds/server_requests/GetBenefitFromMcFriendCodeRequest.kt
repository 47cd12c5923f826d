/*
 * Requests the benefit tied to a McFriend code. The map comes from
 * GetBenefitFromMcFriendCodeRequestData, and RequestOptions flags true, false, false are passed to
 * BaseServerRequest. buildResponse parses the reply into a GetBenefitFromMcFriendCodeResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetBenefitFromMcFriendCodeRequestData
import il.co.calrivia.mcdonalds.server_responses.GetBenefitFromMcFriendCodeResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The call name sent is "getBenefitFromMcFriendsCode", with "Friends", and it must match the
 * server rather than the class name.
 */
class GetBenefitFromMcFriendCodeRequest(getBenefitFromMcFriendCodeRequestData: GetBenefitFromMcFriendCodeRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<GetBenefitFromMcFriendCodeRequest, GetBenefitFromMcFriendCodeResponse>) : BaseServerRequest("getBenefitFromMcFriendsCode", getBenefitFromMcFriendCodeRequestData.getParams(), RequestOptions(true, false, false), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetBenefitFromMcFriendCodeResponse().createResponse(jsonObject)
    }
}
