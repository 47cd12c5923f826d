/*
 * Wraps the "updateBirthday" server action. The constructor reads the parameters from
 * UpdateBirthdayRequestData once and passes them, with fixed RequestOptions(false, false, false)
 * and the listener, to BaseServerRequest. buildResponse turns the reply JSON into an
 * UpdateBirthdayResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.UpdateBirthdayRequestData
import il.co.calrivia.mcdonalds.server_responses.UpdateBirthdayResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class UpdateBirthdayServerRequest(
    updateBirthdayRequestData: UpdateBirthdayRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<UpdateBirthdayServerRequest, UpdateBirthdayResponse>
) :
        BaseServerRequest("updateBirthday", updateBirthdayRequestData.getParams(),
                RequestOptions(false, false, false),
                onServerRequestDoneListener) {

    /**
     * Creates a new UpdateBirthdayResponse on each call and fills it from the JSON through
     * createResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return UpdateBirthdayResponse().createResponse(jsonObject)
    }
}
