/*
 * Sends the addCoupon call with the parameters from AddCouponRequestData and, unless the caller
 * passes others, RequestOptions(true, true, true). The caller's listener goes to BaseServerRequest
 * unwrapped.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.AddCouponRequestData
import il.co.calrivia.mcdonalds.server_responses.AddCouponResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AddCouponServerRequest(addCouponRequestData: AddCouponRequestData
                             , requestOptions: RequestOptions = RequestOptions(true, true, true)
                             , onServerRequestDoneListener: OnServerRequestDoneListener<AddCouponServerRequest, AddCouponResponse>) : BaseServerRequest("addCoupon", addCouponRequestData.getParams(), requestOptions, onServerRequestDoneListener){
    /**
     * Declared to return the base response type, but the value built here is always an
     * AddCouponResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return AddCouponResponse().createResponse(jsonObject)
    }
}
