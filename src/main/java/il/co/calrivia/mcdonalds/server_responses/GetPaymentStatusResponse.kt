/*
 * Reads payment_status from the reply into paymentStatus, which stays 0 when the key is missing
 * and can be set only by parseData.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class GetPaymentStatusResponse : BaseServerRequestResponse() {
    //raw data
    var paymentStatus = 0
        private set

    override fun parseData(response: JSONObject?) {
        paymentStatus = jsonParse(response, "payment_status", 0)
    }
}
