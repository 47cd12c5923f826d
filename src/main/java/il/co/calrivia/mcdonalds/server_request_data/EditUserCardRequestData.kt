/*
 * Builds a three-entry parameter map to rename a stored card: payment method id, card id and the
 * new title.
 */
package il.co.calrivia.mcdonalds.server_request_data

class EditUserCardRequestData(
    var id: String,
    var paymentMethodId: String,
    var cardNewName: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()

        map["payment_id"] = paymentMethodId
        map["card_id"] = id
        map["title"] = cardNewName

        return map
    }
}
