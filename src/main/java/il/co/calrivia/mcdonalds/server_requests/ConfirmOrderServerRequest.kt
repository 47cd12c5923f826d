/*
 * Sends the "confirmOrder" server call, whose only parameter is orderId, using RequestOptions with
 * all its default values. The reply is parsed into a ConfirmOrderResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.ConfirmOrderResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class ConfirmOrderServerRequest(orderId : String,
                                listener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null)
	: BaseServerRequest("confirmOrder",
	getParams(orderId),
	RequestOptions(),
	listener)
{
	companion object
	{
		fun getParams(orderId: String): HashMap<String, String>
		{
			val params = HashMap<String, String>()
            params["orderId"] = orderId
			return params
		}
	}

	override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse = ConfirmOrderResponse().createResponse(jsonObject)
}
