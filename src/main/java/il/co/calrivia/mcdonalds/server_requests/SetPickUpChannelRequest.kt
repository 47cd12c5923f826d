/*
 * Sends the "setPickupChannel" server action and narrows which error ids this request reports. The
 * constructor reads the parameters from SetPickUpChannelRequestData once and passes them, with
 * RequestOptions(true, false, false) and the listener, to BaseServerRequest. When a reply arrives,
 * buildResponse turns its JSON into a SetPickUpChannelResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.SetPickUpChannelRequestData
import il.co.calrivia.mcdonalds.server_responses.SetPickUpChannelResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class SetPickUpChannelRequest(
    setPickUpChannelRequestData: SetPickUpChannelRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<SetPickUpChannelRequest, SetPickUpChannelResponse>
) :
        BaseServerRequest("setPickupChannel", setPickUpChannelRequestData.getParams(),
            RequestOptions(true, false, false),
                onServerRequestDoneListener) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SetPickUpChannelResponse().createResponse(jsonObject)
    }

    /**
     * Returns true only when the id equals USER_NOT_LOGGED_IN.errorId (153). Any other id,
     * including one the enum does not list, gives false, so 150 gives false.
     */
    override fun shouldShowErrorMessage(errorId: Int): Boolean {
        return errorId == SetPickUpChannelErrors.USER_NOT_LOGGED_IN.errorId
    }

    /**
     * Pairs each known error id with a name, so the check above compares against
     * USER_NOT_LOGGED_IN.errorId rather than a bare number.
     */
    enum class SetPickUpChannelErrors(val errorId: Int) {
        USER_NOT_LOGGED_IN(153)
    }
}
