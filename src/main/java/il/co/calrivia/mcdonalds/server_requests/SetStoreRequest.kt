/*
 * Wraps the "setStore" server action. The constructor reads the parameters from
 * SetStoreRequestData and passes them, with RequestOptions(true, true, true) and a listener typed
 * to this request and SetStoreResponse, to BaseServerRequest. buildResponse maps the reply JSON
 * into a SetStoreResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetStoreRequestData
import il.co.calrivia.mcdonalds.server_responses.SetStoreResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class SetStoreRequest(
    setStoreRequestData: SetStoreRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<SetStoreRequest, SetStoreResponse>
) :
        BaseServerRequest("setStore", setStoreRequestData.getParams(),
                RequestOptions(true, true, true),
                onServerRequestDoneListener) {

    /**
     * Creates a new SetStoreResponse on every call and fills it from the JSON through
     * createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetStoreResponse().createResponse(jsonObject)
    }
}
