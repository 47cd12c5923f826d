/*
 * Sends the "getStoresByAddress" request with parameters from a GetStoresByAddressRequestData and
 * parses the JSON reply into a GetStoresByAddressResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetStoresByAddressRequestData
import il.co.calrivia.mcdonalds.server_responses.GetStoresByAddressResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * getParams() runs once, while the superclass call is made. Only two option flags are given, so
 * any later ones fall back to the defaults that RequestOptions declares.
 */
class GetStoresByAddressRequest(getStoresByAddressRequestData: GetStoresByAddressRequestData,
                                onServerRequestDoneListener: OnServerRequestDoneListener<GetStoresByAddressRequest, GetStoresByAddressResponse>)
    :BaseServerRequest("getStoresByAddress",getStoresByAddressRequestData.getParams(), RequestOptions(false,false),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetStoresByAddressResponse, which createResponse fills from the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetStoresByAddressResponse().createResponse(jsonObject)
    }

}
