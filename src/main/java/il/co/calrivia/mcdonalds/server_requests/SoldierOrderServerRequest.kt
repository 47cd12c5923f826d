/*
 * Wraps the server action named by the string "soliderOrder", with parameters from
 * SoldierOrderRequestData and fixed RequestOptions(false, false, true). The listener is typed to
 * this request and SoldierOrderResponse, and buildResponse turns the reply JSON into that response
 * type.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SoldierOrderRequestData
import il.co.calrivia.mcdonalds.server_responses.SoldierOrderResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The action string passed below is spelled "soliderOrder"; it is sent as written, so the spelling
 * must stay as it is.
 */
class SoldierOrderServerRequest(
    soldierOrderRequestData: SoldierOrderRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<SoldierOrderServerRequest, SoldierOrderResponse>
) :
        BaseServerRequest("soliderOrder", soldierOrderRequestData.getParams(),
                RequestOptions(false, false, true),
                onServerRequestDoneListener) {

    /**
     * Creates a new SoldierOrderResponse on each call and fills it from the JSON through
     * createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SoldierOrderResponse().createResponse(jsonObject)
    }
}
