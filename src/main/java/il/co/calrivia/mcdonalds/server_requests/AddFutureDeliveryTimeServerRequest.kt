/*
 * Sends the AddFutureDeliveryTime call, with a capitalised request name unlike the other calls.
 * Its parameters are taken from the request data once, at construction, and the caller's listener
 * is handed to BaseServerRequest unchanged.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.AddFutureDeliveryTimeRequestData
import il.co.calrivia.mcdonalds.server_responses.AddFutureDeliveryTimeResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import org.json.JSONObject

/**
 * The options are fixed at RequestOptions(true, false, true).
 */
class AddFutureDeliveryTimeServerRequest(addFutureDeliveryTimeRequestData: AddFutureDeliveryTimeRequestData,
                                              onServerRequestDoneListener: OnServerRequestDoneListener<AddFutureDeliveryTimeServerRequest, AddFutureDeliveryTimeResponse>)
    : BaseServerRequest("AddFutureDeliveryTime", addFutureDeliveryTimeRequestData.getParams(),
        RequestOptions(true, false, true), onServerRequestDoneListener){
    /**
     * Turns the server's JSON reply into an AddFutureDeliveryTimeResponse, the type the listener
     * is declared to receive.
     */
    override fun buildResponse(jsonObject: JSONObject) = AddFutureDeliveryTimeResponse().createResponse(jsonObject)
}
