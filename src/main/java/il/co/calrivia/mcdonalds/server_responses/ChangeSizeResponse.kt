/*
 * Reply to a size change; nothing is read from its body.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class ChangeSizeResponse: BaseServerRequestResponse() {
    override fun parseData(response: JSONObject?) {
    }
}
