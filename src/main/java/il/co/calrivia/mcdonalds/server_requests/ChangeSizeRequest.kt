/*
 * Sends the "changeSize" server call with parameters from ChangeSizeRequestData, attaching the
 * user and order ids and skipping the order-timeout check. The listener is typed with
 * out-projections, so any request and response listener pair can be passed. The JSON reply is
 * parsed into a ChangeSizeResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.ChangeSizeRequestData
import il.co.calrivia.mcdonalds.server_responses.ChangeSizeResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class ChangeSizeRequest(changeSizeRequestData : ChangeSizeRequestData,
                        onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>)
	: BaseServerRequest("changeSize",
	changeSizeRequestData.getParams(),
	RequestOptions(addUserId = true,
	               setOrderId = true,
                   checkOrderTimeout = false),
	onServerRequestDoneListener)
{
	override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse = ChangeSizeResponse().createResponse(jsonObject)
}
