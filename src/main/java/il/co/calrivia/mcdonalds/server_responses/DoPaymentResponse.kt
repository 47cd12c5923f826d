/*
 * Interprets the server's answer to a payment request, where order details arrive either as a JSON
 * object appended to a redirect URL after "json=" or as plain fields of the response body. The URL
 * constructor and the generic "json=" path of parseData cut the URL at that marker, keep the front
 * part in url and fill order, McMoney, balance popup, Bit and external payment fields from the
 * JSON tail. parseData picks one of three paths: meal-card success URLs, other URLs with "json=",
 * and plain replies where top-level keys win over a nested order_answerArr object.
 * isSuccessPayment and is3DS are flags derived from the URL and the 3DS link.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.BalancePopup
import il.co.calrivia.mcdonalds.data.BitData
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NumberUtils

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

open class DoPaymentResponse() : BaseServerRequestResponse() {

    /**
     * Set from intent_url in every parse path and in the constructor's JSON case; stays empty
     * otherwise.
     */
    var intentUrl = ""

    var contentError = ""

    /**
     * Non-empty only when the JSON carried a 3ds_url; is3DS reads it.
     */
    var url3ds: String? = ""
        private set

    var isShowDialog: Boolean = true
    var url : String? = null
    var orderId : String? = null
    var orderStatus : String? = null
    var prepareTime : String? = null
    var orderStatusUrl : String? = null
        private set
    var isSummeryDealActive : Boolean = false
    var mcMoneyBalance : String? = null
        private set
    var amountDue : Double = 0.0
    var mcmoneyAccumulationAmount: String? = null
        private set
    var balancePopup : BalancePopup? = null
    var estimatedDeliveryTime : String? = null
    var bitData : BitData? = null
    /**
     * Derived, not read from JSON: true when the URL contains "/success/".
     */
    var isSuccessPayment : Boolean = false

    var externalPaymentLink: String? = null
    var externalPaymentId: String? = null
    var timeLeft: Int? = null
    var smsMsg: String? = null



    /**
     * Builds a response straight from a redirect URL. For "pay/success/json={\"order_id\":\"5\"}"
     * url becomes "pay/success/", orderId "5" and isSuccessPayment true; a URL without "json=" is
     * stored whole and nothing else is set. Malformed JSON after the marker throws JSONException
     * to the caller.
     */
    @Throws(JSONException::class)
    constructor(url : String) : this() {
        LoggingHelper.entering(url)
        var tempUrl = url
        // The order details may follow the json= prefix as a JSON object
        if (tempUrl.contains(PREFIX_START_URL)) {
            tempUrl = StringUtils.substringAfter(tempUrl, PREFIX_START_URL)

            // Stores only the part before the marker; the parameter url shadows the property and
            // still holds the full string.
            this.url = StringUtils.substringBefore(url, PREFIX_START_URL)

            val orderJson = JSONObject(tempUrl)
            orderId = Parser.jsonParse(orderJson, "order_id", "")
            orderStatus = Parser.jsonParse(orderJson, "order_status", "")
            prepareTime = Parser.jsonParse(orderJson, "prepare_time", "")
            orderStatusUrl = Parser.jsonParse(orderJson, "order_status_url", "")
            isSummeryDealActive = Parser.jsonParse(orderJson, "eligible_for_summer_sale", false)
            mcMoneyBalance = Parser.jsonParse(orderJson, "mcmoney_balance", "")
            url3ds = Parser.jsonParse(orderJson, "3ds_url", "")
            amountDue = Parser.jsonParse(orderJson, "amount_due", 0.0)
            val mcmoneyAccumulationTemp = Parser.jsonParse(orderJson, "mcmoney_accumulation_amount", 0.0)
            // The amount is a Double, so its string form, such as "12.0", is what
            // NumberUtils.deleteZeroAfterDecimalPoint receives.
            mcmoneyAccumulationAmount =  NumberUtils.deleteZeroAfterDecimalPoint(mcmoneyAccumulationTemp.toString(), true)
            val balancePopupJson = Parser.jsonParse(orderJson, "balance_popupArr", JSONObject())
            balancePopup = BalancePopup(balancePopupJson)

            estimatedDeliveryTime = Parser.jsonParse(orderJson, "estimated_delivery_time", Parser.createTempString())

            // bitData stays null unless the key exists.
            if (orderJson.has("bit_payment_answerArr")) {
                val bitPaymentObject = Parser.jsonParse(orderJson, "bit_payment_answerArr", JSONObject())
                bitData = BitData(bitPaymentObject)
            }

            // Checks the whole parameter, JSON tail included, not the trimmed this.url.
            isSuccessPayment = url.contains(PREFIX_SUCCESS_URL)
            // A missing external_payment becomes an empty JSONObject, so the four reads below fall
            // back to their own defaults.
            val externalPaymentObject: JSONObject = Parser.jsonParse(orderJson, "external_payment", JSONObject())
            externalPaymentLink = Parser.jsonParse(externalPaymentObject, "payment_link", "")
            externalPaymentId = Parser.jsonParse(externalPaymentObject, "external_id", "")
            timeLeft = Parser.jsonParse(externalPaymentObject, "time_left", 0)
            smsMsg = Parser.jsonParse(externalPaymentObject, "sms_message", "")

            intentUrl = Parser.jsonParse(orderJson, "intent_url", "")
        } else {
            this.url = url
        }
    }



    /**
     * True when url3ds has at least one character; null counts as length 0 and gives false.
     */
    fun is3DS(): Boolean {
        return url3ds?.length?:0 > 0
    }


    /**
     * Chooses a path by the url key of the response; each path overwrites the fields it reads and
     * leaves the rest as they were.
     */
    override fun parseData(response: JSONObject?) {
        // Logs the URL held before this parse, from the constructor or an earlier call, and logs
        // nothing when it is null.
        url?.let { LoggingHelper.entering(it) }
        url = Parser.jsonParse(response, "url", "")
        // StringUtils.substringAfter returns an empty string when the marker is absent.
        var temp = StringUtils.substringAfter(url, PREFIX_START_URL)

        // Meal-card success URLs are tested first, so they never reach the generic "json=" path;
        // url keeps its JSON tail here.
        if (url!!.contains("meal_cards/success")) {
            // Any exception, such as JSONObject failing on an empty tail when the URL has no
            // "json=", ends this block silently; fields assigned before it keep their new values
            // and later ones keep their old.
            try {

                val orderJson = JSONObject(temp)
                orderId = Parser.jsonParse(orderJson, "order_id", "")
                orderStatus = Parser.jsonParse(orderJson, "order_status", "")
                prepareTime = Parser.jsonParse(orderJson, "prepare_time", "")
                isSummeryDealActive = Parser.jsonParse(orderJson, "eligible_for_summer_sale", false)
                mcMoneyBalance = Parser.jsonParse(orderJson, "mcmoney_balance", "")
                url3ds = Parser.jsonParse(orderJson, "3ds_url", "")

                val externalPaymentObject: JSONObject = Parser.jsonParse(orderJson, "external_payment", JSONObject())
                externalPaymentLink = Parser.jsonParse(externalPaymentObject, "payment_link", "")
                externalPaymentId = Parser.jsonParse(externalPaymentObject, "external_id", "")
                timeLeft = Parser.jsonParse(externalPaymentObject, "time_left", 0)
                smsMsg = Parser.jsonParse(externalPaymentObject, "sms_message", "")

                amountDue = Parser.jsonParse(orderJson, "amount_due", 0.0)

                intentUrl = Parser.jsonParse(orderJson, "intent_url", "")

                val mcmoneyAccumulationTemp = Parser.jsonParse(orderJson, "mcmoney_accumulation_amount", 0.0)
                mcmoneyAccumulationAmount = NumberUtils.deleteZeroAfterDecimalPoint(mcmoneyAccumulationTemp.toString(), true)
                val balancePopupJson = Parser.jsonParse(orderJson, "balance_popupArr", JSONObject())
                balancePopup = BalancePopup(balancePopupJson)

                estimatedDeliveryTime = Parser.jsonParse(orderJson, "estimated_delivery_time", Parser.createTempString())

                if (response?.has("bit_payment_answerArr") == true) {
                    val bitPaymentObject = Parser.jsonParse(orderJson, "bit_payment_answerArr", JSONObject())
                    bitData = BitData(bitPaymentObject)
                }

                intentUrl = Parser.jsonParse(orderJson, "intent_url", "")
                // Runs on the untrimmed url, JSON tail included.
                isSuccessPayment = url!!.contains(PREFIX_SUCCESS_URL)

            } catch (e: Exception) {

            }

        } else if (url!!.contains(PREFIX_START_URL)) {
            // Recomputes the tail, then trims url to the part before the marker; unlike the
            // meal-card path, a JSONException here is not caught and leaves parseData.
            temp = StringUtils.substringAfter(url, PREFIX_START_URL)
            url = StringUtils.substringBefore(url, PREFIX_START_URL)

            val orderJson = JSONObject(temp)
            orderId = Parser.jsonParse(orderJson, "order_id", "")
            orderStatus = Parser.jsonParse(orderJson, "order_status", "")
            prepareTime = Parser.jsonParse(orderJson, "prepare_time", "")
            orderStatusUrl = Parser.jsonParse(orderJson, "order_status_url", "")
            isSummeryDealActive = Parser.jsonParse(orderJson, "eligible_for_summer_sale", false)
            mcMoneyBalance = Parser.jsonParse(orderJson, "mcmoney_balance", "")
            url3ds = Parser.jsonParse(orderJson, "3ds_url", "")

            val externalPaymentObject: JSONObject = Parser.jsonParse(orderJson, "external_payment", JSONObject())
            externalPaymentLink = Parser.jsonParse(externalPaymentObject, "payment_link", "")
            externalPaymentId = Parser.jsonParse(externalPaymentObject, "external_id", "")
            timeLeft = Parser.jsonParse(externalPaymentObject, "time_left", 0)
            smsMsg = Parser.jsonParse(externalPaymentObject, "sms_message", "")

            amountDue = Parser.jsonParse(orderJson, "amount_due", 0.0)
            val mcmoneyAccumulationTemp = Parser.jsonParse(orderJson, "mcmoney_accumulation_amount", 0.0)
            mcmoneyAccumulationAmount = NumberUtils.deleteZeroAfterDecimalPoint(mcmoneyAccumulationTemp.toString(), true)
            val balancePopupJson = Parser.jsonParse(orderJson, "balance_popupArr", JSONObject())
            balancePopup = BalancePopup(balancePopupJson)

            estimatedDeliveryTime = Parser.jsonParse(orderJson, "estimated_delivery_time", Parser.createTempString())

            if (orderJson.has("bit_payment_answerArr")) {
                val bitPaymentObject = Parser.jsonParse(orderJson, "bit_payment_answerArr", JSONObject())
                bitData = BitData(bitPaymentObject)
            }

            intentUrl = Parser.jsonParse(orderJson, "intent_url", "")
            isSuccessPayment = url?.contains(PREFIX_SUCCESS_URL) == true

        } else {
            // Plain reply: most fields prefer the top-level key and fall back to the nested
            // order_answerArr object. With order_id "" at the top and "77" inside, orderId becomes
            // "77".
            val orderJson = Parser.jsonParse(response, "order_answerArr", JSONObject())
            orderId = if (Parser.jsonParse(response, "order_id", "").length > 0)
                Parser.jsonParse(response, "order_id", "")
            else
                Parser.jsonParse(orderJson, "order_id", "")

            orderStatus = if (Parser.jsonParse(response, "order_status", "").length > 0)
                Parser.jsonParse(response, "order_status", "")
            else
                Parser.jsonParse(orderJson, "order_status", "")

            prepareTime = if (Parser.jsonParse(response, "prepare_time", "").length > 0)
                Parser.jsonParse(response, "prepare_time", "")
            else
                Parser.jsonParse(orderJson, "prepare_time", "")

            // 3ds_url and the external payment block are read only from the top level.
            url3ds = Parser.jsonParse(response, "3ds_url", "")

            val externalPaymentObject: JSONObject = Parser.jsonParse(response, "external_payment", JSONObject())
            externalPaymentLink = Parser.jsonParse(externalPaymentObject, "payment_link", "")
            externalPaymentId = Parser.jsonParse(externalPaymentObject, "external_id", "")
            timeLeft = Parser.jsonParse(externalPaymentObject, "time_left", 0)
            smsMsg = Parser.jsonParse(externalPaymentObject, "sms_message", "")

            // A top-level true wins; false or absent defers to the nested value, so a nested true
            // still sets the flag.
            isSummeryDealActive = if (Parser.jsonParse(response, "eligible_for_summer_sale", false))
                Parser.jsonParse(response, "eligible_for_summer_sale", false)
            else
                Parser.jsonParse(orderJson, "eligible_for_summer_sale", false)

            mcMoneyBalance = if (Parser.jsonParse(response, "mcmoney_balance", "").length > 0)
                Parser.jsonParse(response, "mcmoney_balance", "")
            else
                Parser.jsonParse(orderJson, "mcmoney_balance", "")

            // amount_due is read only from the top level, with no nested fallback.
            amountDue = Parser
                    .jsonParse(response, "amount_due", 0.0)

            // Zero at the top level counts as absent: top 0.0 with nested 4.5 gives 4.5, and both
            // zero gives 0.0.
            val temp1 = if (Parser
                            .jsonParse(response, "mcmoney_accumulation_amount", 0.0) != 0.0)
                Parser.jsonParse(response, "mcmoney_accumulation_amount", 0.0)
            else
                Parser.jsonParse(orderJson, "mcmoney_accumulation_amount", 0.0)

            mcmoneyAccumulationAmount = NumberUtils.deleteZeroAfterDecimalPoint(temp1.toString(), true)

            // intent_url, the balance popup, delivery time and Bit data come only from the top
            // level.
            intentUrl = Parser.jsonParse(response, "intent_url", "")

            val balancePopupJson = Parser.jsonParse(response, "balance_popupArr", JSONObject())
            balancePopup = BalancePopup(balancePopupJson)

            estimatedDeliveryTime = Parser.jsonParse(response, "estimated_delivery_time", Parser.createTempString())

            // bitData keeps its previous value when the reply lacks this key.
            if (response?.has("bit_payment_answerArr") == true) {
                val bitPaymentObject = Parser.jsonParse(response, "bit_payment_answerArr", JSONObject())
                bitData = BitData(bitPaymentObject)
            }

            // url holds no "json=" on this path, so the check runs on the whole reply URL.
            isSuccessPayment = url!!.contains(PREFIX_SUCCESS_URL)
        }
    }

    companion object {
        private const val NULL_STR = "null"

        const val PREFIX_SUCCESS_URL = "/success/"

        /**
         * Marker separating a redirect URL from the JSON order details appended to it; both the
         * constructor and parseData split on it.
         */
        const val PREFIX_START_URL = "json="
    }

}
