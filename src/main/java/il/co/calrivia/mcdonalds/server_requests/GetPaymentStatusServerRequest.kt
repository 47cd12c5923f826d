/*
 * Asks for the state of one payment under the name "getPaymentStatus". The caller's type and
 * payment id are its only two parameters, and the reply is decoded into a
 * GetPaymentStatusResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetPaymentStatusResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * getParams is called inside the superclass call, before any instance exists, which is why it has
 * to live in the companion object rather than be a member.
 */
class GetPaymentStatusServerRequest(type: String,
                                    paymentId: String,
                                    serverRequestDoneListener: OnServerRequestDoneListener<GetPaymentStatusServerRequest, GetPaymentStatusResponse>) :
        BaseServerRequest("getPaymentStatus",
                getParams(type,paymentId),
                RequestOptions(false),
                serverRequestDoneListener) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetPaymentStatusResponse().createResponse(jsonObject)
    }

    companion object {
        /**
         * With type "a" and paymentId "7", this returns {type=a, bit_payment_id=7}. The id goes
         * out under the key bit_payment_id, so it keeps that name whatever the argument is called.
         */
        private fun getParams(type:String,paymentId:String):HashMap<String,String>{
            return hashMapOf("type" to type, "bit_payment_id" to paymentId)
        }
    }
}
