/*
 * Wraps the "silentLogin" server action. The constructor reads the parameters from
 * SilentLoginRequestData and passes them to BaseServerRequest with RequestOptions(false, false,
 * false), which the caller cannot change here. buildResponse then maps the reply JSON into a
 * SilentLoginResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SilentLoginRequestData
import il.co.calrivia.mcdonalds.server_responses.SilentLoginResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class SilentLoginRequest(
    silentLoginRequestData: SilentLoginRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<SilentLoginRequest, SilentLoginResponse>
) :
        BaseServerRequest("silentLogin", silentLoginRequestData.getParams(),
            RequestOptions(false, false, false),
                onServerRequestDoneListener) {

    /**
     * Creates a new SilentLoginResponse on each call and fills it from the JSON through
     * createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SilentLoginResponse().createResponse(jsonObject)
    }
}
