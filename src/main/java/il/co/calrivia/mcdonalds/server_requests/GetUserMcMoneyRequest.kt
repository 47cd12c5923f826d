/*
 * Sends getUserMcMoney with no parameters, using the same options as the library and wallet
 * requests. The reply is parsed into a GetUserMcMoneyResponse. The listener is required and is
 * typed to this exact request and response pair.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetUserMcMoneyResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * server request of getUserMcMoney
 */
class GetUserMcMoneyRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetUserMcMoneyRequest, GetUserMcMoneyResponse>) :
    BaseServerRequest("getUserMcMoney", RequestOptions(false, false, true), onServerRequestDoneListener) {

    /**
     * A new response object is built for every reply.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetUserMcMoneyResponse().createResponse(jsonObject)
    }
}
