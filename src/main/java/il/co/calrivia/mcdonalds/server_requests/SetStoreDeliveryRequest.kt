/*
 * Wraps the "setStoreDelivery" server action. The constructor pulls the parameters from
 * SetStoreDeliveryRequestData and hands them, with RequestOptions(false, true) and the listener,
 * to BaseServerRequest. Later, buildResponse turns the reply JSON into a SetStoreDeliveryResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetStoreDeliveryRequestData
import il.co.calrivia.mcdonalds.server_responses.SetStoreDeliveryResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class SetStoreDeliveryRequest(
    setStoreDeliveryRequestData: SetStoreDeliveryRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<SetStoreDeliveryRequest, SetStoreDeliveryResponse>
) :
    BaseServerRequest("setStoreDelivery", setStoreDeliveryRequestData.getParams(),
        RequestOptions(false, true),
        onServerRequestDoneListener) {

    /**
     * Creates a fresh SetStoreDeliveryResponse on each call and returns what its createResponse
     * builds from the given JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetStoreDeliveryResponse().createResponse(jsonObject)
    }
}
