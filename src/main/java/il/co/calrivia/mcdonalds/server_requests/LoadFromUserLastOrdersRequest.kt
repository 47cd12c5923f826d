/*
 * Sends the loadFromUserLastOrder request, its name singular unlike the class, with parameters
 * from LoadFromUserLastOrdersRequestData. The reply is parsed as an AddItemResponse with the same
 * argument Bundle as the favorites request. The options differ from that request in the second
 * flag, which is true here.
 */
package il.co.calrivia.mcdonalds.server_requests

import android.os.Bundle
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.server_request_data.LoadFromUserLastOrdersRequestData
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.Serializable
import org.json.JSONObject

/**
 * server request of loadFromUserLastOrders
 */
class LoadFromUserLastOrdersRequest(requestData: LoadFromUserLastOrdersRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<LoadFromUserLastOrdersRequest, AddItemResponse>) :
    BaseServerRequest("loadFromUserLastOrder",
    requestData.getParams(), RequestOptions(true, true, true), onServerRequestDoneListener) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {

        // A blank MenuItem is built per reply. The cast throws at run time if MenuItem is not
        // Serializable.
        val responseArgs = Bundle().apply {
            putSerializable("menu_item", MenuItem() as Serializable)
        }

        // The same two false flags as the favorites flow, so AddItemResponse treats both the same
        // way.
        responseArgs.putBoolean("is_from_choose_size", false)
        responseArgs.putBoolean("is_mcmoney_response", false)

        return AddItemResponse().createResponse(jsonObject, responseArgs)

    }
}
