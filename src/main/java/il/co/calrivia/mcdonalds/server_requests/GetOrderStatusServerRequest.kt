/*
 * Sends getOrderStatus for one order id and keeps that id as a property, so buildResponse can pass
 * it to OrderStatusResponse alongside the JSON. RequestOptions is given only two arguments here.
 */
package il.co.calrivia.mcdonalds.server_requests

import android.os.Bundle
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.OrderStatusResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The same id is sent as the request parameter orderId and then placed in the response Bundle as
 * order_id, so the two key spellings differ.
 */
class GetOrderStatusServerRequest(val orderId: String, onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null):
    BaseServerRequest(
        "getOrderStatus",
        getParams(orderId),
        RequestOptions(true, true),
        onServerRequestDoneListener
    ) {
    companion object {
        fun getParams(orderId: String): HashMap<String, String> {
            val params = HashMap<String, String>()
            params["orderId"] = orderId
            return params
        }
    }

    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        val params = Bundle()
        params.putString("order_id", orderId)
        return OrderStatusResponse().createResponse(response, params)
    }

}
