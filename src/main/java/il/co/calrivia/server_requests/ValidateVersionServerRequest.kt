/*
 * Calls the server's "validateVersion" endpoint without a parameter map and parses the reply into
 * ValidateVersionResponse.
 */
package il.co.calrivia.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.ValidateVersionResponse
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * The options default to no progress dialog with messages on; the parameter is nullable, so a
 * caller may pass null through to BaseServerRequest.
 */
class ValidateVersionServerRequest(requestOptions: RequestOptions? = RequestOptions(false, true),
                                   onServerRequestDone: OnServerRequestDoneListener<ValidateVersionServerRequest,ValidateVersionResponse>)
    : BaseServerRequest("validateVersion", requestOptions, onServerRequestDone) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return ValidateVersionResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        return object : TypeToken<ValidateVersionResponse>() {}.type
    }

    /**
     * Returning false opts this request out of whatever error reporting the base class controls
     * through this hook.
     */
    override fun shouldReportRequestError(): Boolean {
        return false
    }
}
