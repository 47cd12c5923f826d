/*
 * Sends a "setDeliveryTip" call with the request data's parameters and the option flags true,
 * false, false. A listener is required here, and it is handed unchanged to the base request. This
 * class keeps no tip or order state of its own.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetDeliveryTipServerRequestData
import il.co.calrivia.mcdonalds.server_responses.SetDeliveryTipServerResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class SetDeliveryTipServerRequest(
    setDeliveryTipServerRequestData: SetDeliveryTipServerRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<SetDeliveryTipServerRequest, SetDeliveryTipServerResponse>
) : BaseServerRequest(
    "setDeliveryTip",
    setDeliveryTipServerRequestData.getParams(),
    RequestOptions(true, false, false),
    onServerRequestDoneListener
) {

    /**
     * Turns the reply JSON into a new SetDeliveryTipServerResponse via createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetDeliveryTipServerResponse().createResponse(jsonObject)
    }
}
