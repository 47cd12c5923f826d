/*
 * Sends getUserMcWallet with no parameters and the options RequestOptions(false, false, true). The
 * reply is parsed into a GetUserMcWalletResponse. The listener is required and goes unwrapped to
 * the base class.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetUserMcWalletResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * server request of getUserMcWallet
 */
class GetUserMcWalletRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetUserMcWalletRequest, GetUserMcWalletResponse>) :
    BaseServerRequest("getUserMcWallet", RequestOptions(false, false, true), onServerRequestDoneListener) {

    /**
     * Creates a new response object for each reply, so parsed values are never shared between
     * calls.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetUserMcWalletResponse().createResponse(jsonObject)
    }
}
