/*
 * Asks the server whether a game is valid, with parameters built by IsMcCoinsGameValidRequestData.
 * The reply is parsed into a McCoinsGameResponse. The name sent is isValidGame, not the class
 * name. All three options are false, unlike most requests here.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.IsMcCoinsGameValidRequestData
import il.co.calrivia.mcdonalds.server_responses.McCoinsGameResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * server request of isMcCoinsGameValid
 */
class IsMcCoinsGameValidRequest(isMcCoinsGameValidRequestData: IsMcCoinsGameValidRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<IsMcCoinsGameValidRequest, McCoinsGameResponse>) :
    BaseServerRequest("isValidGame", isMcCoinsGameValidRequestData.getParams(),
        RequestOptions(false, false, false), onServerRequestDoneListener) {

    /**
     * Every reply, whatever its content, is parsed as a new McCoinsGameResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return McCoinsGameResponse().createResponse(jsonObject)
    }
}
