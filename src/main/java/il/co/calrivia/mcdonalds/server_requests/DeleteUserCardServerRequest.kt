/*
 * Deletes a saved user card through the "removeToken" call. The constructor passes
 * BaseServerRequest that call name, the parameter map from DeleteUserCardRequestData, a
 * RequestOptions with flags true, true, false, and a listener typed to this request and its
 * response. buildResponse turns the reply JSON into a DeleteUserCardServerResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.DeleteUserCardRequestData
import il.co.calrivia.mcdonalds.server_responses.DeleteUserCardServerResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class DeleteUserCardServerRequest(deleteUserCardRequestData: DeleteUserCardRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<DeleteUserCardServerRequest, DeleteUserCardServerResponse>) : BaseServerRequest("removeToken", deleteUserCardRequestData.getParams(), RequestOptions(true, true, false), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        // A new response object is created for each reply, so no parsed fields carry over from an
        // earlier call.
        return DeleteUserCardServerResponse().createResponse(jsonObject)
    }
}
