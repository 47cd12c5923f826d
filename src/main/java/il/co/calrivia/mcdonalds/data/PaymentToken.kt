/*
 * Parses a saved payment method from server JSON into a new Serializable PaymentToken, with the
 * receiver of createSortResponse acting only as a factory. Display fields, expiry and branch
 * features come straight from the object, and sort_order is passed to setOrderNum.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.SortResponse
import java.io.Serializable
import org.json.JSONObject

class PaymentToken : SortResponse(), Serializable {

    var id: String? = null
    var title: String? = null
    var number: String? = null
    var imageUrl: String? = null
    var isExpired: Boolean = false
    var branchFeatures: Int = 0
    var typeID: String? = null

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val paymentToken = PaymentToken()
        // Unlike the other string fields, id defaults to "0" rather than to an empty string.
        paymentToken.id = jsonParse(jsonObject, "id", "0")
        paymentToken.title = jsonParse(jsonObject, "title", "")
        paymentToken.number = jsonParse(jsonObject, "card_mask", "")
        paymentToken.imageUrl = jsonParse(jsonObject, "image", "")
        paymentToken.branchFeatures = jsonParse(jsonObject, "branch_features", 0)
        paymentToken.typeID = jsonParse(jsonObject, "type_id", "")
        paymentToken.setOrderNum(jsonParse(jsonObject, "sort_order", 0))
        paymentToken.isExpired = jsonParse(jsonObject, "is_expired", false)

        return paymentToken
    }
}
