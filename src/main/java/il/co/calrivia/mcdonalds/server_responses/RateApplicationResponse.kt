/*
 * Server response for an application rating; its parseData reads no fields from the JSON.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class RateApplicationResponse: BaseServerRequestResponse() {

    override fun parseData(response: JSONObject) {
    }
}
