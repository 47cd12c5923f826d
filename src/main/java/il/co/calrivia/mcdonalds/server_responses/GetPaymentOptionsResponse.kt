/*
 * Parses the server's payment-options reply into fields that the payment flow reads after
 * parseData runs. The itemsArr object holds either a single payment_id with a message, or a set of
 * keyed payment method objects that getPaymentMethodsFromJson turns into a sorted list. The card
 * sub-type and card id come from payment_infoArr, and the popup flags come from the top level.
 * Duplicate-order data is read only when its key is present. Parsed mint cards are kept here and
 * also copied onto the user manager's current user, if there is one.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.DuplicateOrderData
import il.co.calrivia.mcdonalds.data.MintCards
import il.co.calrivia.mcdonalds.managers.PaymentMethod
import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper

import org.json.JSONObject

class GetPaymentOptionsResponse : BaseServerRequestResponse() {
    //raw data
    var usePaymentId = 0
    var isUseMcmoney = false
    var isShowSoldierDialog = false
    var showDuplicateOrderPopup = false
    lateinit var duplicateOrderData: DuplicateOrderData
    lateinit var paymentId: String
    lateinit var message: String
    lateinit var paymentMethods: List<PaymentMethod>
    lateinit var subTypeId: String
    lateinit var cardType: String
    var mintCards: MintCards? = null
    override fun parseData(response: JSONObject?) {
        // get payment methods
        usePaymentId = jsonParse(response, "use_payment_id", 0)
        val itemsArr = jsonParse(response, "itemsArr", JSONObject())
        val paymentInfoArr = jsonParse(response, "payment_infoArr", JSONObject())
        paymentId = jsonParse(itemsArr, "payment_id", "")
        // Each parse assigns only one of message and paymentMethods, so readers should check
        // paymentId first: a non-empty paymentId means message is set, and an empty one means
        // paymentMethods is set.
        if (paymentId != "") {
            message = jsonParse(itemsArr, "message", "")
        } else {
            paymentMethods = getPaymentMethodsFromJson(itemsArr)
        }
        subTypeId = jsonParse(paymentInfoArr, "sub_type_id", createTempString())
        cardType = jsonParse(paymentInfoArr, "card_id", createTempString())
        isUseMcmoney = isUseMcmoney
        isShowSoldierDialog = jsonParse(response, "solider_popup", false)
        showDuplicateOrderPopup = jsonParse(response, "show_duplicate_order_popup", false)
        // duplicateOrderData is set only when this key exists, and the show_duplicate_order_popup
        // flag read above does not guard it.
        if (response!!.has("duplicate_order_popupArr")) {
            val duplicateOrderPopupArr = jsonParse(response, "duplicate_order_popupArr", JSONObject())
            duplicateOrderData = DuplicateOrderData().createResponse(duplicateOrderPopupArr) as DuplicateOrderData
        }
        val mintCardsJson = jsonParse(response, "mint_cards", JSONObject())
        mintCards = MintCards().createResponse(mintCardsJson) as MintCards?
        McApplication.app.userManager.user?.mintCards = mintCards
    }

    private fun getPaymentMethodsFromJson(paymentMethodsJson: JSONObject): List<PaymentMethod> {
        val paymentMethods: MutableList<PaymentMethod> = ArrayList()
        val keys = paymentMethodsJson.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                val itemJson = paymentMethodsJson.getJSONObject(key)
                if (itemJson != null) {
                    val paymentMethod = PaymentMethod(itemJson)
                    paymentMethods.add(paymentMethod)
                }
            } catch (e: Exception) {
                // A value that is not a JSON object makes getJSONObject throw, so it is logged and
                // skipped; for example, itemsArr {"a":{...},"b":"x"} yields one method.
                FileUtils.saveException(e, LoggingHelper.methodName)
            }
        }
        // The list is sorted by PaymentMethod's natural ordering, so the key order of itemsArr
        // does not decide the final order.
        paymentMethods.sort()

        return paymentMethods
    }
}
