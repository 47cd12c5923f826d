/*
 * Wraps the "updateUserAddress" server action. The constructor reads the parameters from
 * UpdateUserAddressRequestData and passes them, with fixed RequestOptions(true, false, true), to
 * BaseServerRequest. buildResponse maps the reply JSON into an UpdateUserAddressResponse for the
 * listener typed to this request.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.UpdateUserAddressRequestData
import il.co.calrivia.mcdonalds.server_responses.UpdateUserAddressResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class UpdateUserAddressServerRequest(
    updateUserAddressRequestData: UpdateUserAddressRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<UpdateUserAddressServerRequest, UpdateUserAddressResponse>
) :
        BaseServerRequest("updateUserAddress", updateUserAddressRequestData.getParams(),
                RequestOptions(true, false, true),
                onServerRequestDoneListener) {

    /**
     * Creates a new UpdateUserAddressResponse on each call and fills it from the JSON through
     * createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return UpdateUserAddressResponse().createResponse(jsonObject)
    }
}
