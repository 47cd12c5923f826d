/*
 * Overrides parseData with an empty body, so no JSON fields are read or stored.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class FavoriteBookResponse : BaseServerRequestResponse() {
    override fun parseData(response: JSONObject?) {}
}
