/*
 * Sends the "editUserCard" call with the map from EditUserCardRequestData. It uses the same
 * RequestOptions flags (true, true, false) as the "removeToken" request. buildResponse parses the
 * reply into an EditUserCardResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.EditUserCardRequestData
import il.co.calrivia.mcdonalds.server_responses.EditUserCardResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class EditUserCardServerRequest(editUserCardRequestData: EditUserCardRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<EditUserCardServerRequest, EditUserCardResponse>) : BaseServerRequest("editUserCard", editUserCardRequestData.getParams(), RequestOptions(true, true, false), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        // Each reply gets its own EditUserCardResponse instance.
        return EditUserCardResponse().createResponse(jsonObject)
    }
}
