/*
 * Parses one wallet balance entry from JSON into a new instance: original amount and expiration
 * date as strings with empty defaults, plus a nested McCoinsOrderDetailsSource.
 */
package il.co.calrivia.mcdonalds.data.mc_wallet

import il.co.calrivia.mcdonalds.data.McCoinsOrderDetailsSource
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class McWalletBalance : SortResponse() {
    var mcCoinsOrderDetailsSource: McCoinsOrderDetailsSource? = null
    var originalAmount: String = ""
    var expirationDate: String = ""
     override fun createSortResponse(jsonObject: JSONObject?): SortResponse {
        val response = McWalletBalance()
        response.originalAmount =Parser.jsonParse(jsonObject,"original_amount","")
        response.expirationDate =Parser.jsonParse(jsonObject,"expiration_date","")
        // An empty JSONObject is the fallback for "source", so the nested parser always gets an
        // object; the result is cast and fails if createResponse returns another type.
        response.mcCoinsOrderDetailsSource  =McCoinsOrderDetailsSource().createResponse(Parser.jsonParse(jsonObject,"source",JSONObject())) as McCoinsOrderDetailsSource
        return response
    }
}
