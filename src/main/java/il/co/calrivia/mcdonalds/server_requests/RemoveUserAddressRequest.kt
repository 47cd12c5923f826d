/*
 * Sends a "removeUserAddress" call, taking its parameters from the request data and passing the
 * caller's non-null listener straight to the base request. No local state is touched here; any
 * update to stored addresses is left to whoever listens for the RemoveUserAddressResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.RemoveUserAddressRequestData
import il.co.calrivia.mcdonalds.server_responses.RemoveUserAddressResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class RemoveUserAddressRequest(removeUserAddressRequestData: RemoveUserAddressRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<RemoveUserAddressRequest, RemoveUserAddressResponse>)
    : BaseServerRequest("removeUserAddress", removeUserAddressRequestData.getParams(), RequestOptions(true, false, false), onServerRequestDoneListener) {

    /**
     * Parses the reply JSON into a new RemoveUserAddressResponse through its createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return RemoveUserAddressResponse().createResponse(jsonObject)
    }
}
