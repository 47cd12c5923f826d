/*
 * Builds the getEstimatedArrivalTimeToStore call from a store and the user's location, both
 * nullable, and parses the JSON reply into EstimatedTimeAndDistance. The listener defaults to
 * null, so the request can be created without a callback.
 */
package il.co.calrivia.mcdonalds.server_requests

import android.location.Location
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.server_responses.EstimatedTimeAndDistance
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetEstimatedTimeToStoreServerRequest(store: Store?, location: Location?, onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null): BaseServerRequest(
    "getEstimatedArrivalTimeToStore",
    getParams(store, location),
    RequestOptions(),
    onServerRequestDoneListener
) {
    companion object {
        fun getParams(store: Store?, location: Location?): HashMap<String, String> {
            val params = HashMap<String, String>()
            // Coordinates are written as "lat,lng", so latitude 32.08 and longitude 34.78 give
            // "32.08,34.78". A null location is not skipped: the string template then yields the
            // text "null,null".
            params["user_cor"] = "${location?.latitude},${location?.longitude}"
            // Without a store, both store_cor and store_id are left out of the map. A store whose
            // location is null still sends "null,null" as store_cor.
            if (store != null) {
                params["store_cor"] = "${store.location?.latitude},${store.location?.longitude}"
                params["store_id"] = store.storeIndex
            }
            params["mode"] = "driving"
            return params
        }
    }

    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return EstimatedTimeAndDistance().createResponse(response)
    }
}
