/*
 * Sends a "resendTwoFactorAuthLogin" call, taking its parameters from the request data, with the
 * option flags true, true, false. The caller's listener goes straight to the base request and gets
 * a ResendTwoFactorAuthLoginResponse, and no login state is changed by this class.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.ResendTwoFactorAuthLoginRequestData
import il.co.calrivia.mcdonalds.server_responses.ResendTwoFactorAuthLoginResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class ResendTwoFactorAuthLoginRequest(resendTwoFactorAuthLoginRequestData: ResendTwoFactorAuthLoginRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<ResendTwoFactorAuthLoginRequest, ResendTwoFactorAuthLoginResponse>)
    : BaseServerRequest("resendTwoFactorAuthLogin", resendTwoFactorAuthLoginRequestData.getParams(), RequestOptions(true, true, false), onServerRequestDoneListener) {

    /**
     * Every reply, whatever its content, is handed to a new ResendTwoFactorAuthLoginResponse to
     * parse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return ResendTwoFactorAuthLoginResponse().createResponse(jsonObject)
    }
}
