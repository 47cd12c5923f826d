/*
 * Places an order by id at a store, with an optional area code, and parses the reply into a
 * MakeOrderResponse. Parameters are built before the superclass is constructed. The listener is
 * optional.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.MakeOrderResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * server request of makeOrder
 */
class MakeOrderServerRequest(orderId: String, storeIndex: String, qrAreaCode: String, onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null)
    : BaseServerRequest("makeOrder", getParams(orderId, storeIndex, qrAreaCode), RequestOptions(true, false, true), onServerRequestDoneListener) {

    companion object {
        /**
         * Public, unlike the sale request's helper. It returns a fresh map each call.
         */
        fun getParams(orderId: String, storeIndex: String, qrAreaCode: String): HashMap<String, String> {

            val map = HashMap<String, String>()
            map["orderId"] = orderId
            // The key is storeId, though its value comes from storeIndex.
            map["storeId"] = storeIndex

            // ll is added only when both values are non-empty. Example: "12" and "" gives orderId
            // and storeId only. "12" and "A3" adds ll as "A3". "" and "A3" drops the code.
            if (storeIndex.isNotEmpty() && qrAreaCode.isNotEmpty()) {
                map["ll"] = qrAreaCode
            }

            return map
        }
    }
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return MakeOrderResponse().createResponse(jsonObject)
    }
}
