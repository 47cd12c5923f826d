/*
 * Sends a "setOrderTable" call with the request data's parameters, defaulting the option flags to
 * true, false, true. Its reply is parsed as a BlankResponse rather than a response type of its
 * own.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetOrderTableRequestData
import il.co.calrivia.mcdonalds.server_responses.BlankResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

/**
 * Because requestOptions has a default but comes before the listener, callers who keep it must
 * name the listener argument.
 */
class SetOrderTableServerRequest(
    setOrderTableRequestData: SetOrderTableRequestData,
    requestOptions: RequestOptions = RequestOptions(true, false, true),
    onServerRequestDoneListener: OnServerRequestDoneListener<SetOrderTableServerRequest, BlankResponse>
) : BaseServerRequest("setOrderTable",
    setOrderTableRequestData.getParams(),
    requestOptions,
    onServerRequestDoneListener) {

    /**
     * A new BlankResponse parses the reply JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return BlankResponse().createResponse(jsonObject)
    }
}
