/*
 * Starts the "StartGame" server action, with parameters from StartMcCoinsGameRequestData and fixed
 * RequestOptions(false, false, false). Replies are parsed into McCoinsGameResponse, the type
 * shared with the all-or-nothing and trivia game requests, so callers read every game start the
 * same way.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.StartMcCoinsGameRequestData
import il.co.calrivia.mcdonalds.server_responses.McCoinsGameResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class StartMcCoinsGameRequest(
    startMcCoinsGameRequestData: StartMcCoinsGameRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<StartMcCoinsGameRequest, McCoinsGameResponse>
) :
        BaseServerRequest("StartGame", startMcCoinsGameRequestData.getParams(),
                RequestOptions(false, false, false),
                onServerRequestDoneListener) {

    /**
     * Creates a new McCoinsGameResponse on each call and fills it from the JSON through
     * createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return McCoinsGameResponse().createResponse(jsonObject)
    }
}
