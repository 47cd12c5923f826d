/*
 * Turns a JSON object of image strings for the external payment screens into a new
 * ExternalPaymentImages. createResponse fills a fresh instance, not the receiver, so callers must
 * keep its return value.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse

import org.json.JSONObject

class ExternalPaymentImages : BaseResponse() {
    var popupLogo = ""
    var sendLinkButton = ""
    var paymentInProgress = ""
    var mcdonaldsIcon = ""
    var thankYouPage = ""
    var cancellation = ""
    var notFound = ""
    var alert = ""

    override fun createResponse(jsonObject: JSONObject?): BaseResponse? {
        return ExternalPaymentImages().apply {
            // Each field reads its own snake_case key and passes an empty string as the default,
            // matching the field's initial value.
            popupLogo = Parser.jsonParse(jsonObject, "popup_logo", "")
            sendLinkButton = Parser.jsonParse(jsonObject, "send_link_button", "")
            paymentInProgress = Parser.jsonParse(jsonObject, "payment_in_progress", "")
            mcdonaldsIcon = Parser.jsonParse(jsonObject, "mcdonalds_icon", "")
            thankYouPage = Parser.jsonParse(jsonObject, "thank_you_page", "")
            cancellation = Parser.jsonParse(jsonObject, "cancellation", "")
            notFound = Parser.jsonParse(jsonObject, "not_found", "")
            alert = Parser.jsonParse(jsonObject, "alert", "")
        }
    }
}
