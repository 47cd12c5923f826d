/*
 * Builds the "setSettings" request, which sends the client's language, screen resolution, app
 * version and OS version to the server, with an optional device id and application token. The
 * companion getParams builds the parameter map before the base constructor runs, because a
 * superclass call can only use values computed from constructor arguments. Replies are parsed by
 * buildResponse into BaseSetSettingsResponse, and getType gives Gson the matching type.
 */
package il.co.calrivia.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.BaseSetSettingsResponse
import java.lang.reflect.Type
import org.json.JSONObject

open class BaseSetSettingsServerRequest(lang: String, langID: String, deviceResolution: String, applicationVersion: String,
                                        versionOperationSystem: String, udid: String? = null, applicationToken: String? = null,
                                        shouldShowLoader: Boolean, onServerRequestDoneListener: OnServerRequestDoneListener<BaseSetSettingsServerRequest, BaseSetSettingsResponse>? = null) :
        BaseServerRequest("setSettings", getParams(lang, langID, deviceResolution, applicationVersion, versionOperationSystem, udid, applicationToken),
                RequestOptions(shouldShowLoader, true), onServerRequestDoneListener) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return BaseSetSettingsResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        return object : TypeToken<BaseSetSettingsResponse>() {}.type
    }

    companion object {
        private fun getParams(lang: String, langID: String, deviceResolution: String, applicationVersion: String,
                              versionOperationSystem: String, udid: String?, applicationToken: String?): HashMap<String, String> {
            val params = HashMap<String, String>()
            params["lang"] = lang
            params["lang_id"] = langID
            params["resolution"] = deviceResolution
            params["application_version"] = applicationVersion
            params["OS_Version"] = versionOperationSystem

            // A null udid or token leaves its key out of the map, but an empty string is still
            // sent.
            udid?.let { params["udid"] = it }
            applicationToken?.let { params["applicationToken"] = it }

            return params
        }
    }
}
