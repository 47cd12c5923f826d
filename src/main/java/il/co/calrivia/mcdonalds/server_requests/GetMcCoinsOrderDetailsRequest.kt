/*
 * Sends getMcCoinsOrderDetails with the map from GetMcCoinsOrderDetailsRequestData.getParams,
 * which is read once while the constructor runs, and parses the reply into a
 * GetMcCoinsOrderDetailsResponse. All three RequestOptions flags are set to true, as in
 * GetItemServerRequest.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetMcCoinsOrderDetailsRequestData
import il.co.calrivia.mcdonalds.server_responses.GetMcCoinsOrderDetailsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetMcCoinsOrderDetailsRequest(getMcCoinsOrderDetailsRequestData: GetMcCoinsOrderDetailsRequestData,
                                    onServerRequestDoneListener: OnServerRequestDoneListener<GetMcCoinsOrderDetailsRequest, GetMcCoinsOrderDetailsResponse>) :
    BaseServerRequest(
        "getMcCoinsOrderDetails",
        getMcCoinsOrderDetailsRequestData.getParams(),
        RequestOptions(true, true, true),
        onServerRequestDoneListener
    ) {

    /**
     * Builds the typed response that the listener expects by handing the raw JSON to a new
     * GetMcCoinsOrderDetailsResponse.
     */
    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GetMcCoinsOrderDetailsResponse().createResponse(response)
    }
}
