/*
 * Wraps the "setUserAddress" server action. Parameters come from SetUserAddressRequestData, and
 * the options default to RequestOptions(true, false, false) but can be replaced by the caller.
 * buildResponse maps the reply JSON into a SetUserAddressResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetUserAddressRequestData
import il.co.calrivia.mcdonalds.server_responses.SetUserAddressResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The listener follows the defaulted requestOptions parameter, so a caller that keeps the default
 * options must pass the listener by name.
 */
class SetUserAddressRequest(
    setUserAddressRequestData: SetUserAddressRequestData,
    requestOptions: RequestOptions = RequestOptions(true, false, false),
    onServerRequestDoneListener: OnServerRequestDoneListener<SetUserAddressRequest, SetUserAddressResponse>
) :
    BaseServerRequest("setUserAddress", setUserAddressRequestData.getParams(),
        requestOptions, onServerRequestDoneListener) {

    /**
     * Creates a new SetUserAddressResponse on each call and fills it from the JSON through
     * createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetUserAddressResponse().createResponse(jsonObject)
    }
}
