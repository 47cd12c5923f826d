/*
 * Parses the external payment content JSON into one object. The translations, images and settings
 * sections are handed to their own parsers and cast back to their types, while the parameters,
 * animations and general sections are flattened into plain fields of this class.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class ExternalPaymentContent : BaseResponse() {
    var externalPaymentTranslations: ExternalPaymentTranslations? = null
    var externalPaymentImages: ExternalPaymentImages? = null
    var externalPaymentSettings: ExternalPaymentSettings? = null
    var totalSessionTime: Int = 0
    var samplingFrequency: Int = 0
    var pickupChannelChecksum: Int = 0
    var waitingForContactPaymentAnim: String = ""
    var paymentRequestRejectedAnim: String = ""
    var paymentRequestApprovedAnim: String = ""
    var contentPageId: String = ""

    override fun createResponse(jsonObject: JSONObject): BaseResponse {
        return ExternalPaymentContent().apply {
            // A missing section is passed on as an empty JSONObject, so nested parsers get an
            // object instead of a null; each cast throws ClassCastException if a nested
            // createResponse returns another type.
            externalPaymentTranslations = ExternalPaymentTranslations().createResponse(jsonParse(jsonObject, "translations", JSONObject()))
                    as ExternalPaymentTranslations
            externalPaymentImages = ExternalPaymentImages().createResponse(jsonParse(jsonObject, "images", JSONObject()))
                    as ExternalPaymentImages
            // Each sub-object is read once and then queried key by key; the defaults passed leave
            // numbers at 0 and strings empty when a key is absent.
            val parameters = jsonParse(jsonObject, "parameters", JSONObject())
            totalSessionTime = jsonParse(parameters, "total_session_time", 0)
            samplingFrequency = jsonParse(parameters, "sampling_frequency", 0)
            pickupChannelChecksum = jsonParse(parameters, "pickup_channel_checksum", 0)

            val animations = jsonParse(jsonObject, "animations", JSONObject())
            waitingForContactPaymentAnim = jsonParse(animations, "waiting_for_contact_payment", "")
            paymentRequestRejectedAnim = jsonParse(animations, "payment_request_rejected_by_contact", "")
            paymentRequestApprovedAnim = jsonParse(animations, "payment_request_approved_by_contact", "")

            val general = jsonParse(jsonObject, "general", JSONObject())
            contentPageId = jsonParse(general, "content_page_id", "")

            val settings = jsonParse(jsonObject, "settings", JSONObject())
            externalPaymentSettings = ExternalPaymentSettings().createResponse(settings) as ExternalPaymentSettings
        }
    }
}
