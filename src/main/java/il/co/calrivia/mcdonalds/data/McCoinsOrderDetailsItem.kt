/*
 * Parses one coin-order detail entry into a new instance: validity window, amount, status and
 * source. The nested source goes to McCoinsOrderDetailsSource, which builds its own object from
 * either the wrapped JSON or the plain JSON.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class McCoinsOrderDetailsItem: SortResponse() {
    var fromTs: Long? = null
    var toTs: Long? = null
    var amount: Int? = null
    var status: Int? = null
    var mcCoinsOrderDetailsSource: McCoinsOrderDetailsSource? = null

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val mcCoinsOrderDetailsItem = McCoinsOrderDetailsItem()
        mcCoinsOrderDetailsItem.amount = jsonParse(jsonObject, "amount", 0)
        mcCoinsOrderDetailsItem.status = jsonParse(jsonObject, "status", 0)
        // The Long default argument makes these timestamps parse as Long.
        mcCoinsOrderDetailsItem.fromTs = jsonParse(jsonObject, "valid_from_ts", 0L)
        mcCoinsOrderDetailsItem.toTs = jsonParse(jsonObject, "valid_until_ts", 0L)
        val sourceObj = jsonParse(jsonObject, "source", JSONObject())
        // The source may come wrapped under the key "0"; otherwise it is parsed as is
        try {
            // getJSONObject throws when key "0" is absent or is not an object, and that sends
            // control to the catch.
            mcCoinsOrderDetailsItem.mcCoinsOrderDetailsSource =
                McCoinsOrderDetailsSource().createResponse(sourceObj.getJSONObject("0")) as McCoinsOrderDetailsSource
        } catch (e: Exception) {
            // Any exception lands here, including a failed cast, and the whole source object is
            // then parsed instead.
            mcCoinsOrderDetailsItem.mcCoinsOrderDetailsSource =
                McCoinsOrderDetailsSource().createResponse(sourceObj) as McCoinsOrderDetailsSource
        }
        return mcCoinsOrderDetailsItem
    }
}
