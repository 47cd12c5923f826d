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

    /**
     * Returns a new token; the id falls back to "0" and the other text fields to empty strings
     * when missing.
     */
    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val paymentToken = PaymentToken()
        paymentToken.id = jsonParse(jsonObject, "id", "0") as String
        paymentToken.title = jsonParse(jsonObject, "title", "") as String
        paymentToken.number = jsonParse(jsonObject, "card_mask", "") as String
        paymentToken.imageUrl = jsonParse(jsonObject, "image", "") as String
        paymentToken.branchFeatures = jsonParse(jsonObject, "branch_features", 0) as Int
        paymentToken.typeID = jsonParse(jsonObject, "type_id", "") as String
        // The "sort_order" value becomes the order number used for sorting.
        paymentToken.setOrderNum(jsonParse(jsonObject, "sort_order", 0) as Int)
        // A missing "is_expired" counts as not expired.
        paymentToken.isExpired = jsonParse(jsonObject, "is_expired", false) as Boolean

        return paymentToken
    }
}
