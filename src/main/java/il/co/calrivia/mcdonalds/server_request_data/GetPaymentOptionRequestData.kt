/*
 * Builds the payment-option parameter map: the store id, two boolean flags encoded as 1 or 0, and
 * an optional duplicate-order approval.
 */
package il.co.calrivia.mcdonalds.server_request_data

class GetPaymentOptionRequestData(
    var storeId: String, var isUseMcCoins : Boolean, var isContinuationPayment : Boolean, var approveDuplicateOrder : String?
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["storeId"] = storeId

        if (isContinuationPayment) {
            map["isContinuationPayment"] = "1"
        } else {
            map["isContinuationPayment"] = "0"
        }

        if (isUseMcCoins) {
            map["useMcMoney"] = "1"
        } else {
            map["useMcMoney"] = "0"
        }

        // A null approveDuplicateOrder leaves the key out, while an empty string is still sent as
        // an empty value.
        approveDuplicateOrder?.let {
            map["approveDuplicateOrder"] = it
        }

        return map
    }
}
