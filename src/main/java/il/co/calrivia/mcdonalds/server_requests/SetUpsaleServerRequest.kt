/*
 * Wraps the "setUpsale" server action. The parameters come from SetUpsaleRequestData, and unlike
 * most of these requests the options are a constructor argument, defaulting to
 * RequestOptions(true, false, true). Replies are mapped to a SetUpsaleResponse by buildResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetUpsaleRequestData
import il.co.calrivia.mcdonalds.server_responses.SetUpsaleResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * Because requestOptions has a default but sits before the listener, a caller that keeps the
 * default has to pass the listener as a named argument.
 */
class SetUpsaleServerRequest(
    setUpsaleRequestData: SetUpsaleRequestData,
    requestOptions: RequestOptions = RequestOptions(true, false, true),
    onServerRequestDoneListener: OnServerRequestDoneListener<SetUpsaleServerRequest, SetUpsaleResponse>
) :
        BaseServerRequest("setUpsale", setUpsaleRequestData.getParams(),
                requestOptions, onServerRequestDoneListener) {

    /**
     * Creates a new SetUpsaleResponse on each call and fills it from the JSON through
     * createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetUpsaleResponse().createResponse(jsonObject)
    }
}
