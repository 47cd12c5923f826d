/*
 * Sends the "getTrackerStatus" request with a parameter map supplied directly by the caller and
 * parses the reply into a TrackerStatus.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.TrackerStatus
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The listener is star-projected and defaults to null, so this request can be built with no
 * callback at all. The params map is passed on exactly as given.
 */
class GetTrackerStatusServerRequest( params: HashMap<String, String>,onServerRequestDoneListener: OnServerRequestDoneListener<*, *>? = null):BaseServerRequest("getTrackerStatus", params,RequestOptions(true,true),onServerRequestDoneListener) {
    /**
     * Each reply gets a new TrackerStatus, filled from the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return TrackerStatus().createResponse(jsonObject)
    }
}
