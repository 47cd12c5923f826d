/*
 * Builds the getGpsLocation call. All of its parameters come from
 * GetGpsLocationServerRequestData.getParams, which is called once while the base constructor's
 * arguments are evaluated, and the JSON reply is parsed into a GetGpsLocationResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetGpsLocationServerRequestData
import il.co.calrivia.mcdonalds.server_responses.GetGpsLocationResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetGpsLocationServerRequest(getGpsLocationRequestData: GetGpsLocationServerRequestData,
                                  onServerRequestDoneListener: OnServerRequestDoneListener<GetGpsLocationServerRequest, GetGpsLocationResponse>)
    :
    BaseServerRequest(
        "getGpsLocation",
        getGpsLocationRequestData.getParams(),
        RequestOptions(false, false, false),
        onServerRequestDoneListener
    ) {

    /**
     * Maps the reply JSON to a new GetGpsLocationResponse. The listener is typed on that class, so
     * the two must stay in step.
     */
    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GetGpsLocationResponse().createResponse(response)
    }

}
