/*
 * Sends the "cancelBitPayment" server call with a single parameter, bit_payment_id, and without
 * adding the user id. The reply is parsed into a CancelOrderResponse, the same type that order
 * cancellation uses. The listener may be null.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.CancelOrderResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class CancelBitPaymentServerRequest(orderId : String,
                                    serverRequestDoneListener : OnServerRequestDoneListener<CancelBitPaymentServerRequest, CancelOrderResponse>?)
	: BaseServerRequest("cancelBitPayment",
	getParams(orderId),
	RequestOptions(addUserId = false),
	serverRequestDoneListener)
{

	companion object
	{
		private fun getParams(bitPaymentId : String): HashMap<String, String>
		{
			val params = HashMap<String, String>()
			// The value passed to the constructor as orderId is what is sent under this key.
			params["bit_payment_id"] = bitPaymentId
			return params
		}
	}

	override fun buildResponse(jsonObject : JSONObject) : BaseServerRequestResponse
	{
		return CancelOrderResponse().createResponse(jsonObject)
	}
}
