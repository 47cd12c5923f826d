/*
 * Sends the "getStoreMenu" request with parameters from a GetStoreMenuRequestData. The JSON reply
 * is parsed into a GetStoreMenuResponse built around the order type this request holds.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetStoreMenuRequestData
import il.co.calrivia.mcdonalds.server_responses.GetStoreMenuResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * selectedOrderType is a public var read only when a reply is built. A change made after
 * construction but before the reply arrives therefore decides which order type the response is
 * given.
 */
class GetStoreMenuRequest(getStoreMenuRequestData: GetStoreMenuRequestData,
                          var selectedOrderType:Int,
                          onServerRequestDoneListener: OnServerRequestDoneListener<GetStoreMenuRequest,GetStoreMenuResponse>
):BaseServerRequest("getStoreMenu",getStoreMenuRequestData.getParams(), RequestOptions(true,false,false),onServerRequestDoneListener) {
    /**
     * The order type goes into the response's constructor before createResponse reads the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetStoreMenuResponse(selectedOrderType).createResponse(jsonObject)
    }
}
