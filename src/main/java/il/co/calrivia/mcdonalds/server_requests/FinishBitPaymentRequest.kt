/*
 * Completes a Bit payment through "finishBitPayment" and parses the reply into the same
 * DoPaymentResponse that "doPayment" uses. This request is the only one here that builds
 * RequestOptions with a single argument. Its parameters come from the companion's getParams.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class FinishBitPaymentRequest(paymentId: String, tokenID: String?, data: String?, isUseMcMoney: Boolean, serverRequestDoneListener: OnServerRequestDoneListener<FinishBitPaymentRequest, DoPaymentResponse>) : BaseServerRequest("finishBitPayment", getParams(paymentId, tokenID, isUseMcMoney, data), RequestOptions(false), serverRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return DoPaymentResponse().createResponse(jsonObject)
    }

    companion object {
        /**
         * The parameter order here (paymentId, tokenID, isUseMcMoney, data) differs from the
         * constructor's order, so the positional call must keep isUseMcMoney third.
         */
        private fun getParams(paymentId: String, tokenID: String?, isUseMcMoney: Boolean, data: String?): HashMap<String, String> {
            val params: HashMap<String, String> = HashMap<String, String>()
            params.put("paymentId", paymentId)
            // tokenId is sent only when it is non-null and non-empty. The same rule applies to
            // data. For example, tokenID "", data null and isUseMcMoney true give only paymentId
            // and useMcMoney=1.
            if ((tokenID != null) && (tokenID.length > 0)) {
                params.put("tokenId", tokenID)
            }
            if ((data != null) && (data.length > 0)) {
                params.put("data", data)
            }
            // The flag is always sent, as "1" for true or "0" for false.
            params.put("useMcMoney", if (isUseMcMoney) "1" else "0")
            return params
        }
    }
}
