package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class SetPackingOptionsResponse : BaseServerRequestResponse() {
    var customerPickupChannelNA: Int = 0
    var shouldShowCompensationExpireMessage: Boolean? = null

    override fun parseData(response: JSONObject?) {
        // Falls back to 0 when the key is absent; the parser returns an Int for an Int default.
        customerPickupChannelNA = Parser.jsonParse(response, "customer_pickupChannel_NA", 0)
        shouldShowCompensationExpireMessage = Parser.jsonParse(response, "compensation_expire", false)
    }
}
