package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * Reply used when nothing in the body needs parsing.
 */
class BlankResponse : BaseServerRequestResponse() {
    override fun parseData(response: JSONObject?) {
    }
}
