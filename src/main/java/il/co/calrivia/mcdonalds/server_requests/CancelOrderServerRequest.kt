/*
 * Sends the "cancelOrder" server call with the order id and a fromTimeout flag. It attaches the
 * user and order ids and skips the order-timeout check. getParams is public, so other code can
 * build the same map, and replies become a CancelOrderResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.CancelOrderResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class CancelOrderServerRequest(orderId: String,
                               timeout: Boolean,
                               onServerRequestDoneListener: OnServerRequestDoneListener<CancelOrderServerRequest, CancelOrderResponse>)
	: BaseServerRequest("cancelOrder",
	getParams(orderId, timeout),
	RequestOptions(addUserId = true, setOrderId = true, checkOrderTimeout = false),
	onServerRequestDoneListener)
{
	companion object
	{
		fun getParams(orderId: String, timeout: Boolean): HashMap<String, String>
		{
			val params = HashMap<String, String>()
            params["orderId"] = orderId
			// The Boolean is sent as text: true becomes "1" and false becomes "0".
			params["fromTimeout"] = if(timeout) "1" else "0"
			return params
		}
	}

	override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse
	{
		return CancelOrderResponse().createResponse(jsonObject)
	}
}
