/*
 * Reads lat and lon from the response. A missing value falls back to 0.0, so a position of 0,0 may
 * mean no position was sent.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The courier's last known position.
 */
class GetGpsLocationResponse : BaseServerRequestResponse() {
    var lat: Double = 0.0
    var lon: Double = 0.0

    override fun parseData(response: JSONObject) {
        lat = Parser.jsonParse(response, "lat", 0.0)
        lon = Parser.jsonParse(response, "lon", 0.0)
    }
}
