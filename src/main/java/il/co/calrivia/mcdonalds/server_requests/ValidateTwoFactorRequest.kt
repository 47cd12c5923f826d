/*
 * Sends the "validateTwoFactorAuthLogin" request. Its parameters come entirely from
 * ValidateTwoFactorRequestData.getParams(), and it passes RequestOptions(true, false, false) and
 * the caller's listener to the base request.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.ValidateTwoFactorRequestData
import il.co.calrivia.mcdonalds.server_responses.ValidateTwoFactorResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class ValidateTwoFactorRequest(validateTwoFactorRequestData: ValidateTwoFactorRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<ValidateTwoFactorRequest, ValidateTwoFactorResponse>) :
    BaseServerRequest("validateTwoFactorAuthLogin", validateTwoFactorRequestData.getParams(), RequestOptions(true, false, false), onServerRequestDoneListener)
{
    /**
     * Each reply is parsed into a new ValidateTwoFactorResponse through createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse
    {
        return ValidateTwoFactorResponse().createResponse(jsonObject)
    }
}
