/*
 * Wraps the "transferPunch" server action, with parameters from TransferPunchRequestData and
 * options that default to RequestOptions(true, true, false). Replies become a
 * TransferPunchResponse. The class also overrides two error-id filters, which answer
 * independently, so an id can pass one and fail the other.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.TransferPunchRequestData
import il.co.calrivia.mcdonalds.server_responses.TransferPunchResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class TransferPunchRequest(
    transferPunchRequestData: TransferPunchRequestData,
    requestOptions: RequestOptions = RequestOptions(true, true, false),
    onServerRequestDoneListener: OnServerRequestDoneListener<TransferPunchRequest, TransferPunchResponse>
) :
        BaseServerRequest("transferPunch", transferPunchRequestData.getParams(),
                requestOptions, onServerRequestDoneListener) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return TransferPunchResponse().createResponse(jsonObject)
    }

    /**
     * Gives false only for 7017; every other id, for example 7018, gives true.
     */
    override fun shouldShowErrorMessage(errorId: Int): Boolean {
        return errorId != 7017
    }

    /**
     * Gives false for 150, 200 and 7003, and for the inclusive range 7017..7021 (five ids). For
     * example, 7020 gives false and 7022 gives true. 7017 is thus refused by both this check and
     * shouldShowErrorMessage.
     */
    override fun shouldShowMessage(errorId: Int): Boolean {
        return errorId != 150
                && errorId != 200
                && errorId != 7003
                && errorId !in 7017..7021
    }
}
