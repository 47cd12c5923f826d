/*
 * Reads the pick-up channel response into three properties: the pick-up channel code (default 0),
 * the compensation-expire flag (default false) and the McMoney alert text.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class SetPickUpChannelResponse : BaseServerRequestResponse() {
    var customerPickupChannelNA: Int = 0
    var mcMoneyAlert: String? = null
    /**
     * Non-null here and false until parseData runs, unlike the nullable flag in the
     * packing-options response.
     */
    var shouldShowCompensationExpireMessage: Boolean = false

    override fun parseData(response: JSONObject?) {
        customerPickupChannelNA = Parser.jsonParse(response, "customer_pickupChannel_NA", 0)
        shouldShowCompensationExpireMessage = Parser.jsonParse(response, "compensation_expire", false)
        mcMoneyAlert = Parser.jsonParse<String>(response, "mcmoney_alert", Parser.createTempString())
    }
}
