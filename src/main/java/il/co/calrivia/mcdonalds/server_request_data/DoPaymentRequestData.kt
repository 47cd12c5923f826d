/*
 * Turns payment choices into a string parameter map: paymentId always, two flags as 1 or 0, and
 * optional ids only when they are non-empty.
 */
package il.co.calrivia.mcdonalds.server_request_data

class DoPaymentRequestData(
    val paymentId: String,
    val selectedCreditCardId: String? = null,
    val isUseMcCoins: Boolean,
    val subPaymentId: String? = null,
    val isContinuationPayment: Boolean,
    val googlePaymentToken: String? = null,
    val data: String? = null,
    val tokenId: String? = null
) : ServerRequestData {
    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["paymentId"] = paymentId

        // Null and empty strings are both skipped, so the server gets no tokenId key rather than a
        // blank one.
        if (!tokenId.isNullOrEmpty()) {
            map["tokenId"] = tokenId
        }

        if (!data.isNullOrEmpty()) {
            map["data"] = data
        }

        // Booleans are sent as "1" or "0"; for example, isUseMcCoins = true gives useMcMoney =
        // "1".
        map["isContinuationPayment"] = if (isContinuationPayment) "1" else "0"

        val useMcCoinsToSend = if (isUseMcCoins) {
            "1"
        } else {
            "0"
        }
        map["useMcMoney"] = useMcCoinsToSend
        if (!subPaymentId.isNullOrEmpty()) {
            map["subPaymentId"] = subPaymentId
        }
        // A Google Pay token replaces any token id set above
        if (!googlePaymentToken.isNullOrEmpty()) {
            map["tokenId"] = googlePaymentToken
        }
        return map
    }
}
