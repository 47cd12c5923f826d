/*
 * Sends the "addPunchCode" server call. AddPunchCodeRequestData supplies the parameter map, and
 * the options ask for the user id to be added but not the order id, with no order-timeout check.
 * The JSON reply is turned into an AddPunchCodeResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.AddPunchCodeRequestData
import il.co.calrivia.mcdonalds.server_responses.AddPunchCodeResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AddPunchCodeRequest(addPunchCodeRequestData: AddPunchCodeRequestData,
                           onServerRequestDoneListener: OnServerRequestDoneListener<AddPunchCodeRequest, AddPunchCodeResponse>)
	: BaseServerRequest("addPunchCode",
	addPunchCodeRequestData.getParams(),
	RequestOptions(addUserId = true, checkOrderTimeout = false, setOrderId = false),
	onServerRequestDoneListener)
{
  /**
   * A new AddPunchCodeResponse is created for every reply and fills itself from the JSON through
   * createResponse.
   */
  override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse = AddPunchCodeResponse().createResponse(jsonObject)
}
