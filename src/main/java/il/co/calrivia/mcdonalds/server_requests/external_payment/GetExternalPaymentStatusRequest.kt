/*
 * Sends a getExternalPaymentStatus call whose params come from the given data object, and turns
 * the JSON reply into a GetExternalPaymentStatusResponse. By default the call is sent with a token
 * and a prefix and runs synchronously. The listener is typed to this request and that response.
 */
package il.co.calrivia.mcdonalds.server_requests.external_payment

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetExternalPaymentStatusData
import il.co.calrivia.mcdonalds.server_responses.GetExternalPaymentStatusResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetExternalPaymentStatusRequest(getExternalPaymentStatusRequestData: GetExternalPaymentStatusData,
                                      requestOptions: RequestOptions = RequestOptions(
                                          withToken = true,
                                          withPrefix = true,
                                          syncRequest = true
                                      ),
                                      onServerRequestDoneListener: OnServerRequestDoneListener<GetExternalPaymentStatusRequest, GetExternalPaymentStatusResponse>
) : BaseServerRequest(
    methodName = "getExternalPaymentStatus",
    params = getExternalPaymentStatusRequestData.getParams(),
    optionsRequest = requestOptions,
    onServerRequestDoneListener = onServerRequestDoneListener
) {
    /**
     * Names three payment outcomes by integer code: APPROVED is 3, DECLINED is 4 and TIMES_UP is
     * 5. Codes below 3 have no entry here.
     */
    enum class ExternalPaymentStatus(var paymentStatus: Int) {
        APPROVED(3),
        DECLINED(4),
        TIMES_UP(5)
    }

    /**
     * Parsing is handed to a fresh GetExternalPaymentStatusResponse through createResponse, so
     * this request holds no reply state of its own.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetExternalPaymentStatusResponse().createResponse(jsonObject)
    }
}
