/*
 * Builds a two-entry parameter map that names a stored card by its payment method id and its id.
 */
package il.co.calrivia.mcdonalds.server_request_data

class DeleteUserCardRequestData(
    var id: String,
    var paymentMethodId: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["payment_id"] = paymentMethodId
        // The id property goes out under the key token_id.
        map["token_id"] = id

        return map
    }
}
