package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GeneralResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * request for ones that their request was received as a parameter and the given listener is attached to it
 */
class GetGeneralServerRequest(apiMethod: String, params: HashMap<String, String>, onServerRequestDoneListener: OnServerRequestDoneListener<*, *>):
    BaseServerRequest(
        apiMethod,
        params,
        RequestOptions(true, false, false),
        onServerRequestDoneListener
    ) {

    /**
     * The parsed result is always a GeneralResponse, whatever apiMethod is. Callers read fields
     * from it themselves.
     */
    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GeneralResponse().createResponse(response)
    }

}
