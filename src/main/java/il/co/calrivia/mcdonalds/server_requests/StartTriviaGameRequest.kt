/*
 * Starts the "StartTriviaGame" server action, with parameters from StartTriviaGameRequestData and
 * fixed RequestOptions(false, false, false). The reply JSON becomes a McCoinsGameResponse, the
 * same response type the other two game-start requests use, so listeners for each of them share
 * it.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.StartTriviaGameRequestData
import il.co.calrivia.mcdonalds.server_responses.McCoinsGameResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class StartTriviaGameRequest(
    startTriviaGameRequestData: StartTriviaGameRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<StartTriviaGameRequest, McCoinsGameResponse>
) :
        BaseServerRequest("StartTriviaGame", startTriviaGameRequestData.getParams(),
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
