/*
 * Parses a McCoins order-details reply into its "sources" item list and its "total" count,
 * defaulting the total to 0. It then stores itself on the app-wide userMcCoinsManager, so the most
 * recently parsed response becomes the shared one.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.McCoinsOrderDetailsItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetMcCoinsOrderDetailsResponse : BaseServerRequestResponse() {
    var infoList: List<McCoinsOrderDetailsItem>? = null
    var totalMcCoins: Int? = null

    override fun parseData(response: JSONObject) {
        infoList = Parser.createList(Parser.jsonParse(response, "sources", JSONArray()), McCoinsOrderDetailsItem())
        totalMcCoins = Parser.jsonParse(response, "total", 0)
        McApplication.app.userMcCoinsManager.getMcCoinsOrderDetailsResponse = this
    }
}
