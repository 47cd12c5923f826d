/*
 * Starts the "StartAllOrNothingGame" server action, with parameters from
 * StartAllOrNothingGameRequestData and fixed RequestOptions(false, false, false). Replies are
 * parsed into McCoinsGameResponse, the same type used by StartMcCoinsGameRequest and
 * StartTriviaGameRequest, so one listener type covers all three game starts.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.StartAllOrNothingGameRequestData
import il.co.calrivia.mcdonalds.server_responses.McCoinsGameResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The action name starts with a capital letter, unlike most actions here, and is passed to
 * BaseServerRequest unchanged.
 */
class StartAllOrNothingGameRequest(
        startAllOrNothingGameRequest: StartAllOrNothingGameRequestData,
        onServerRequestDoneListener: OnServerRequestDoneListener<StartAllOrNothingGameRequest, McCoinsGameResponse>
        ) :
        BaseServerRequest("StartAllOrNothingGame", startAllOrNothingGameRequest.getParams(),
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
