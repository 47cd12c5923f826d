/*
 * Sends the "getPunchCardTransferCode" request with parameters from a
 * GetPunchCardTransferCodeRequestData and parses the reply into a
 * GetPunchCardTransferCodeResponse. Unlike most requests here, the caller may replace the option
 * flags.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetPunchCardTransferCodeRequestData
import il.co.calrivia.mcdonalds.server_responses.GetPunchCardTransferCodeResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * requestOptions defaults to RequestOptions(true,false,false) but comes before the listener. A
 * caller who keeps the default must therefore pass the listener as a named argument, because a
 * second positional argument lands on requestOptions.
 */
class GetPunchCardTransferCodeRequest(getPunchCardTransferCodeRequestData: GetPunchCardTransferCodeRequestData,
                                      requestOptions: RequestOptions = RequestOptions(true,false,false),
                                      onServerRequestDoneListener: OnServerRequestDoneListener<GetPunchCardTransferCodeRequest, GetPunchCardTransferCodeResponse>)
    :BaseServerRequest("getPunchCardTransferCode",getPunchCardTransferCodeRequestData.getParams(), requestOptions,onServerRequestDoneListener) {
    /**
     * Each reply gets a new response object, filled from the JSON by createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
         return GetPunchCardTransferCodeResponse().createResponse(jsonObject)
    }

}
