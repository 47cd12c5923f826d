/*
 * Sends the "doPayment" call. The constructor passes the map from DoPaymentRequestData and
 * RequestOptions flags true, false, true to BaseServerRequest. buildResponse parses the reply into
 * a DoPaymentResponse, which is the same response type FinishBitPaymentRequest produces.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.DoPaymentRequestData
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class DoPaymentServerRequest(doPaymentRequestData: DoPaymentRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse>) : BaseServerRequest("doPayment", doPaymentRequestData.getParams(), RequestOptions(true, false, true), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        // Each reply is parsed by a new DoPaymentResponse instance.
        return DoPaymentResponse().createResponse(jsonObject)
    }
}
