/*
 * Marks a punch-transfer reply; its parseData ignores the response body, so it adds no fields.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class TransferPunchResponse : BaseServerRequestResponse() {

    override fun parseData(response: JSONObject?) {}


}
