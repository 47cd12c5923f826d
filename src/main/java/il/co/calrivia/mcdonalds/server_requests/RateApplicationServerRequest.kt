/*
 * Sends rateApplication with parameters from RateApplicationServerRequestData and the options
 * RequestOptions(true, false, true). The reply is parsed into a RateApplicationServerResponse. The
 * required listener goes to the base class unwrapped.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.RateApplicationServerRequestData
import il.co.calrivia.mcdonalds.server_responses.RateApplicationServerResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * server request of rateApplication
 */
class RateApplicationServerRequest(rateApplicationServerRequestData: RateApplicationServerRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<RateApplicationServerRequest, RateApplicationServerResponse>) :
    BaseServerRequest("rateApplication", rateApplicationServerRequestData.getParams(),
        RequestOptions(true, false, true), onServerRequestDoneListener) {

    /**
     * Each reply is parsed into a new RateApplicationServerResponse, so nothing is kept between
     * calls.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return RateApplicationServerResponse().createResponse(jsonObject)
    }
}
