/*
 * Builds the getFaqs call, which sends no parameter map by using the BaseServerRequest constructor
 * that omits it, and turns the JSON reply into a GetFaqsResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetFaqsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetFaqsRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetFaqsRequest, GetFaqsResponse>) :
    BaseServerRequest(
        "getFaqs",
        RequestOptions(false, false, false),
        onServerRequestDoneListener
    ) {

    /**
     * Creates a new GetFaqsResponse for each reply and lets its createResponse read the JSON.
     */
    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GetFaqsResponse().createResponse(response)
    }
}
