/*
 * Sends the "validationNewCellPhone" request with a token, a code and this device's udid. The
 * reply is parsed as an EditUserInformationResponse. The caller's listener, which may be null,
 * goes straight to the base request.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_responses.EditUserInformationResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.DeviceUtils

import java.lang.reflect.Type

import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class ValidateTwoFactorAuthCellPhoneServerRequest (token: String, code: String, onServerRequestDoneListener: OnServerRequestDoneListener<ValidateTwoFactorAuthCellPhoneServerRequest, EditUserInformationResponse>?) :
    BaseServerRequest("validationNewCellPhone", getParam(token, code), RequestOptions(), onServerRequestDoneListener)
{
    companion object
    {
        // Runs in the companion because it is evaluated in the superclass constructor call. The
        // udid comes from DeviceUtils.getUuid on the application, not from the caller.
        private fun getParam(token: String, code: String): HashMap<String, String>
        {
            return hashMapOf("token" to token, "code" to code, "udid" to DeviceUtils.getUuid(McApplication.app))
        }
    }

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse
    {
        return EditUserInformationResponse().createResponse(jsonObject)
    }

    override fun getType(): Type
    {
        // The anonymous subclass keeps the generic type at runtime for Gson.
        return object : TypeToken<EditUserInformationResponse>(){}.type
    }
}
