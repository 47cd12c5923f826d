/*
 * Reads an external payment status reply: the numeric status and time left, the SMS text and
 * payment link, and popup texts from the nested content object. It then parses the same JSON again
 * as a TrackerStatus and a MakeOrderResponse.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetExternalPaymentStatusResponse : BaseServerRequestResponse() {

    var paymentStatus              = 0
    var timeLeft                   = 0

    var popupTitle                 = ""
    var popupContent               = ""
    var popupButton                = ""
    var popupIcon                  = ""
    var popupPersonalMessage       = ""

    var smsMessage                 = ""
    var paymentLink                = ""

    var getTrackerStatusResponse : TrackerStatus? = null
    var makeOrderResponse        : MakeOrderResponse? = null

    /**
     * Unlike the other responses here, there is no early return on null, so response goes to every
     * Parser call as it is.
     */
    override fun parseData(response: JSONObject?) {

        paymentStatus = Parser.jsonParse(response, "external_payment_status", 0)
        timeLeft        = Parser.jsonParse(response, "time_left", 0)

        smsMessage     = Parser.jsonParse(response, "sms_message", "")
        paymentLink    = Parser.jsonParse(response, "payment_link", "")

        val content = Parser.jsonParse(response, "content", JSONObject())

        popupTitle            = Parser.jsonParse(content, "title", "")
        popupContent          = Parser.jsonParse(content, "message", "")
        popupButton           = Parser.jsonParse(content, "button", "")
        popupIcon             = Parser.jsonParse(content, "icon", "")
        popupPersonalMessage  = Parser.jsonParse(content, "personal_message", "")

        // TrackerStatus is built from the whole reply, not a sub-object, and is null only when
        // response is null.
        getTrackerStatusResponse = response?.let { TrackerStatus(it) }
        // createResponse parses the whole reply again into a new MakeOrderResponse, and its result
        // is cast to the nullable type.
        makeOrderResponse        = MakeOrderResponse().createResponse(response) as MakeOrderResponse?
    }
}
