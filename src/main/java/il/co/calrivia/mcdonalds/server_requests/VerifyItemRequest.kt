/*
 * Sends the "verifyItem" request. It takes its parameters from VerifyItemRequestData.getParams(),
 * passes RequestOptions(false, false, true), and parses replies as VerifyItemResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.VerifyItemRequestData
import il.co.calrivia.mcdonalds.server_responses.VerifyItemResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

/**
 * The listener is star-projected, so a listener of any request and response type is accepted and
 * passed on as is.
 */
class VerifyItemRequest(verifyItemRequestData: VerifyItemRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<*, *>) :
    BaseServerRequest("verifyItem", verifyItemRequestData.getParams(), RequestOptions(false, false, true), onServerRequestDoneListener)
{
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse
    {
        return VerifyItemResponse().createResponse(jsonObject)
    }
}
