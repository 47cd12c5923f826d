/*
 * Sends getUserLibrary with no parameters and fixed options, and parses the JSON reply into a
 * GetUserLibraryResponse. The star-projected listener type accepts any listener, which goes
 * straight to the base class without wrapping.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetUserLibraryResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * server request of getUserLibrary
 */
class GetUserLibraryRequest(onServerRequestDoneListener: OnServerRequestDoneListener<*, *>) :
    BaseServerRequest("getUserLibrary", RequestOptions(false, false, true), onServerRequestDoneListener) {

    /**
     * Each reply gets a new response object, so no parsed state carries over between calls.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetUserLibraryResponse().createResponse(jsonObject)
    }

}
