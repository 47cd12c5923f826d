/*
 * Sends the "getStores" request without parameters and parses the reply into a GetStoresResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetStoresResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * Uses the base constructor without a parameter map, passing only the name, three option flags and
 * the listener.
 */
class GetStoresRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetStoresRequest, GetStoresResponse>):
        BaseServerRequest("getStores", RequestOptions(true,false,false),onServerRequestDoneListener) {

    /**
     * Each reply gets a new GetStoresResponse, filled from the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetStoresResponse().createResponse(jsonObject)
    }

}
