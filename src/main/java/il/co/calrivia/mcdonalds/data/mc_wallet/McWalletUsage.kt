/*
 * Parses one wallet usage entry: amount spent, message text, tag name and a nested source, each
 * with a default when missing.
 */
package il.co.calrivia.mcdonalds.data.mc_wallet

import il.co.calrivia.mcdonalds.data.McCoinsOrderDetailsSource
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class McWalletUsage: SortResponse() {
  var source: McCoinsOrderDetailsSource? = null
  var amountSpent: String = ""
  var usageMessage: String = ""
  var tagName: String = ""

    override fun createSortResponse(jsonObject: JSONObject?): SortResponse {
        val response = McWalletUsage()
        response.amountSpent =Parser.jsonParse(jsonObject,"amount_spent","")
        // The JSON key is "usage_text", not "usage_message".
        response.usageMessage =Parser.jsonParse(jsonObject,"usage_text","")
        // An empty JSONObject is the fallback for "source"; the cast fails if createResponse
        // returns another type.
        response.source =McCoinsOrderDetailsSource().createResponse(Parser.jsonParse(jsonObject,"source",JSONObject()))as McCoinsOrderDetailsSource
        response.tagName =Parser.jsonParse(jsonObject,"tag_name","")

        return response
    }

}
