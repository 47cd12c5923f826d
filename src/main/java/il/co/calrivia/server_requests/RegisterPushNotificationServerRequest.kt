/*
 * Registers a push device token with the server through "registerPushNotification". Callers can
 * only use the secondary constructor, which sets the options to no progress dialog, no message and
 * no error message, so registration runs silently. The private primary constructor exists to pass
 * those options on to BaseServerRequest.
 */
package il.co.calrivia.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.EmptyRequestResponse
import java.lang.reflect.Type
import org.json.JSONObject

class RegisterPushNotificationServerRequest private constructor(token: String, uuid: String, requestOptions: RequestOptions,
                                                                onServerRequestDone: OnServerRequestDoneListener<RegisterPushNotificationServerRequest,EmptyRequestResponse>) :
        BaseServerRequest("registerPushNotification", getParams(token, uuid), requestOptions, onServerRequestDone) {

    constructor(token: String, uuid: String, onServerRequestDone: OnServerRequestDoneListener<RegisterPushNotificationServerRequest,EmptyRequestResponse>) : this(token, uuid,
            RequestOptions(false, false, false), onServerRequestDone)

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return EmptyRequestResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        return object : TypeToken<EmptyRequestResponse>() {}.type
    }

    companion object {
        private fun getParams(token: String, uuid: String): HashMap<String, String> {
            val params = HashMap<String, String>()
            // Only deviceToken and udid change from call to call; type, allow and source are fixed
            // strings sent with every registration.
            params["deviceToken"] = token
            params["udid"] = uuid
            params["type"] = "android"
            params["allow"] = "1"
            params["source"] = "firebase"

            return params
        }
    }
}
