/*
 * Parses an expired wallet balance from JSON using JSONObject's own getters rather than Parser, so
 * each required key must be present.
 */
package il.co.calrivia.mcdonalds.data.mc_wallet

import il.co.calrivia.mcdonalds.data.McCoinsOrderDetailsSource
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class McWalletExpiredBalance : SortResponse() {
    var mcCoinsOrderDetailsSource : McCoinsOrderDetailsSource? = null
    var originalAmount: String = ""
    var expirationDate: String = ""
    override fun createSortResponse(jsonObject: JSONObject?): SortResponse {
        val response = McWalletExpiredBalance()
        // getString throws JSONException when the key is absent, so the "" fallback applies only
        // when jsonObject itself is null.
        response.originalAmount =jsonObject?.getString("original_amount") ?: ""
        response.expirationDate =jsonObject?.getString("expiration_date") ?: ""
        // getJSONObject requires "source" to exist and be an object, or it throws.
        response.mcCoinsOrderDetailsSource = McCoinsOrderDetailsSource().createResponse(jsonObject?.getJSONObject("source")) as McCoinsOrderDetailsSource

        return response

    }
}
