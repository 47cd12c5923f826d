/*
 * Sends the "getStore" request with parameters from a GetStoreRequestData and parses the reply
 * into a GetStoreResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetStoreRequestData
import il.co.calrivia.mcdonalds.server_responses.GetStoreResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The parameter map is fetched from the data object once, during construction, and handed to the
 * base class with three option flags.
 */
class GetStoreRequest(getStoreRequestData: GetStoreRequestData,
                      onServerRequestDoneListener: OnServerRequestDoneListener<GetStoreRequest,GetStoreResponse>
):BaseServerRequest("getStore",getStoreRequestData.getParams(), RequestOptions(true,false,false),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetStoreResponse, filled from the JSON by createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetStoreResponse().createResponse(jsonObject)
    }
}
