/*
 * Maps a JSON object of display strings for the external payment flow into a new
 * ExternalPaymentTranslations, covering waiting, approval, rejection, progress, not-found,
 * thank-you, leave and share confirmations, and expiry screens. createResponse fills a fresh
 * instance, so the receiver's fields stay unchanged and callers must use the returned object.
 * Every field is read with an empty-string default matching its initial value.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse

import org.json.JSONObject

class ExternalPaymentTranslations : BaseResponse() {
    /**
     * Each property starts empty and is assigned only on the copy built by createResponse.
     */
    var featureName = ""
    var waitingForContactPaymentTitle = ""
    var waitingForContactPaymentSubtitle = ""
    var paymentRequestRejectedTitle = ""
    var paymentRequestRejectedButton = ""
    var paymentRequestApprovedTitle = ""
    var paymentRequestApprovedButton = ""
    var paymentInProgressTitle = ""
    var paymentInProgressSubtitle = ""
    var notFoundTitle = ""
    var notFoundSubtitle = ""
    var thankYouPageTitle = ""
    var thankYouPageSubtitle = ""
    var thankYouMessageSentTitle = ""
    var thankYouPageOrderNumber = ""
    var thankYouPageOrderCode = ""
    var beforeLeaveTitle = ""
    var beforeLeaveContent = ""
    var beforeLeaveStayButton = ""
    var beforeLeaveCancelButton = ""
    var beforeShareTitle = ""
    var beforeShareContent = ""
    var beforeShareButton = ""
    var shareLinkTitle = ""
    var shareLinkSubtitle = ""
    var expiredPaymentTitle = ""
    var expiredPaymentSubtitle = ""
    var expiredPaymentButton = ""

    override fun createResponse(jsonObject: JSONObject?): BaseResponse? {
        return ExternalPaymentTranslations().apply {
            featureName = Parser.jsonParse(jsonObject, "feature_name", "")
            waitingForContactPaymentTitle = Parser.jsonParse(jsonObject, "waiting_for_contact_payment_title", "")
            waitingForContactPaymentSubtitle = Parser.jsonParse(jsonObject, "waiting_for_contact_payment_subtitle", "")
            // The rejected and approved pairs read keys ending in _by_contact_title and
            // _by_contact_button, which the property names shorten.
            paymentRequestRejectedTitle = Parser.jsonParse(jsonObject, "payment_request_rejected_by_contact_title", "")
            paymentRequestRejectedButton = Parser.jsonParse(jsonObject, "payment_request_rejected_by_contact_button", "")
            paymentRequestApprovedTitle = Parser.jsonParse(jsonObject, "payment_request_approved_by_contact_title", "")
            paymentRequestApprovedButton = Parser.jsonParse(jsonObject, "payment_request_approved_by_contact_button", "")
            paymentInProgressTitle = Parser.jsonParse(jsonObject, "payment_in_progress_title", "")
            paymentInProgressSubtitle = Parser.jsonParse(jsonObject, "payment_in_progress_subtitle", "")
            notFoundTitle = Parser.jsonParse(jsonObject, "not_found_title", "")
            notFoundSubtitle = Parser.jsonParse(jsonObject, "not_found_subtitle", "")
            thankYouPageTitle = Parser.jsonParse(jsonObject, "thank_you_page_title", "")
            thankYouPageSubtitle = Parser.jsonParse(jsonObject, "thank_you_page_subtitle", "")
            // thankYouMessageSentTitle reads thank_you_page_message_sent, whose key has no _title
            // suffix.
            thankYouMessageSentTitle = Parser.jsonParse(jsonObject, "thank_you_page_message_sent", "")
            thankYouPageOrderNumber = Parser.jsonParse(jsonObject, "thank_you_page_order_number", "")
            thankYouPageOrderCode = Parser.jsonParse(jsonObject, "thank_you_page_order_code", "")
            beforeLeaveTitle = Parser.jsonParse(jsonObject, "before_leave_title", "")
            beforeLeaveContent = Parser.jsonParse(jsonObject, "before_leave_content", "")
            beforeLeaveStayButton = Parser.jsonParse(jsonObject, "before_leave_stay_button", "")
            // The cancel button is read from before_leave_button, not from a key containing
            // cancel, and renaming the property does not change the key.
            beforeLeaveCancelButton = Parser.jsonParse(jsonObject, "before_leave_button", "")
            beforeShareTitle = Parser.jsonParse(jsonObject, "before_share_title", "")
            beforeShareContent = Parser.jsonParse(jsonObject, "before_share_content", "")
            beforeShareButton = Parser.jsonParse(jsonObject, "before_share_button", "")
            shareLinkTitle = Parser.jsonParse(jsonObject, "share_link_title", "")
            // shareLinkSubtitle is read from share_link_content, so the subtitle has to arrive
            // under that key.
            shareLinkSubtitle = Parser.jsonParse(jsonObject, "share_link_content", "")
            // The expired-payment properties are filled from the external_payment_* keys in a
            // different order from their declaration. The order has no effect because each
            // assignment is independent.
            expiredPaymentButton = Parser.jsonParse(jsonObject, "external_payment_button", "")
            expiredPaymentTitle = Parser.jsonParse(jsonObject, "external_payment_title", "")
            expiredPaymentSubtitle = Parser.jsonParse(jsonObject, "external_payment_content", "")
        }
    }
}
