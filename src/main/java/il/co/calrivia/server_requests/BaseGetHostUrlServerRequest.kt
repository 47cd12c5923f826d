/*
 * Requests the "getHostUrl" endpoint without a params map and parses the JSON reply into a
 * BaseGetHostUrlResponse. The base class runs the request and calls these overrides to build and
 * type the response. The class is open, so subclasses may replace either override.
 */
package il.co.calrivia.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.BaseGetHostUrlResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.lang.reflect.Type
import org.json.JSONObject

open class BaseGetHostUrlServerRequest(
    requestOptions: RequestOptions? = RequestOptions(false, false),
    onServerRequestDone: OnServerRequestDoneListener<BaseGetHostUrlServerRequest, BaseGetHostUrlResponse>
) : BaseServerRequest(
    1,
    "getHostUrl",
    requestOptions,
    onServerRequestDone
) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return BaseGetHostUrlResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        // The anonymous TypeToken keeps the generic type at runtime, so Gson can deserialize into
        // BaseGetHostUrlResponse.
        return object : TypeToken<BaseGetHostUrlResponse>() {}.type
    }
}
