/*
 * Sends an "applicationToken" request that carries the device uuid as its "udid" parameter, and
 * turns the JSON reply into an ApplicationTokenResponse. The base class runs the request and calls
 * these overrides to build and type the response. This subclass fixes storage to shared
 * preferences and adds a TOKEN header, which it reads from a native library.
 */
package il.co.calrivia.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.ApplicationTokenResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.lang.reflect.Type
import org.json.JSONObject

class ApplicationTokenServerRequest(
    uuid: String,
    requestOptions: RequestOptions? = RequestOptions(false, true),
    onServerRequestDone: OnServerRequestDoneListener<ApplicationTokenServerRequest, ApplicationTokenResponse>
) : BaseServerRequest("applicationToken", getParams(uuid), requestOptions, onServerRequestDone) {

    private var storedRequestHeaders: MutableMap<String, String> = LinkedHashMap()

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return ApplicationTokenResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        return object : TypeToken<ApplicationTokenResponse>() {}.type
    }

    /**
     * The getter always returns SHARED_PREFERENCES, so a value assigned here reaches only the
     * superclass field.
     */
    override var storageTypeEnum: BaseServerRequest.StorageTypeEnum
        get() = BaseServerRequest.StorageTypeEnum.SHARED_PREFERENCES
        set(storageTypeEnum) {
            super.storageTypeEnum = storageTypeEnum
        }

    override var requestHeaders: Map<String, String>
        set(requestHeaders) {
            this.storedRequestHeaders = requestHeaders.toMutableMap()
        }
        get() {
        // Builds a new map from the base headers, so adding TOKEN leaves the superclass map
        // unchanged. The native token is read again on each access, and the header is left out
        // when that read returns null.
        val requestHeaders = super.requestHeaders.toMutableMap()
        val s = applicationToken()
        s?.let { requestHeaders["TOKEN"] = it }
        return requestHeaders
    }

    companion object {

        // Token is provided by the native ndkMethods library
        @JvmStatic
        external fun applicationToken(): String?
        init {
            // Loads ndkMethods when the companion object is first initialized, which must happen
            // before the JNI call to applicationToken can resolve.
            System.loadLibrary("ndkMethods")
        }
        fun getApplicationTokenHeader(): String? {
            return applicationToken()
        }

        private fun getParams(uuid: String): HashMap<String, String> {
            val params_: HashMap<String, String> = HashMap()
            // The parameter map holds one entry: "udid" mapped to the given uuid.
            params_["udid"] = uuid
            return params_
        }
    }
}
