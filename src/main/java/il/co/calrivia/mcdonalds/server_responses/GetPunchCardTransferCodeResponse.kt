/*
 * Reads transfer_code into transferCode, so after parseData it holds an empty string, not null,
 * when the key is missing.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class GetPunchCardTransferCodeResponse : BaseServerRequestResponse() {
    //raw data
    var transferCode: String? = null
    override fun parseData(response: JSONObject?) {
        transferCode = jsonParse(response, "transfer_code", "")
    }
}
