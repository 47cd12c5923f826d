/*
 * Sends the "getPaymentOptions" request with parameters taken from a GetPaymentOptionRequestData,
 * and turns the JSON reply into a GetPaymentOptionsResponse. The listener is typed to this request
 * class and that response class.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetPaymentOptionRequestData
import il.co.calrivia.mcdonalds.server_responses.GetPaymentOptionsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * getParams() is called once, while the superclass call runs, and its map goes to the base class
 * together with five fixed option flags.
 */
class GetPaymentOptionsServerRequest(getPaymentOptionRequestData:GetPaymentOptionRequestData,
                                     onServerRequestDoneListener: OnServerRequestDoneListener<GetPaymentOptionsServerRequest, GetPaymentOptionsResponse>)
    :BaseServerRequest("getPaymentOptions",getPaymentOptionRequestData.getParams(), RequestOptions(true,false,true,false,false),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetPaymentOptionsResponse, which createResponse fills from the JSON
     * before it is returned as the base response type.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetPaymentOptionsResponse().createResponse(jsonObject)
    }
}
