/*
 * Sends getItem with parameters from GetItemServerRequestData and reuses AddItemResponse to parse
 * the reply. buildResponse supplies, in a Bundle, the extra context that
 * AddItemResponse.createResponse takes.
 */
package il.co.calrivia.mcdonalds.server_requests

import android.os.Bundle
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.server_request_data.GetItemServerRequestData
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetItemServerRequest(
    getItemServerRequestData: GetItemServerRequestData,
    onServerRequestDoneListener: OnServerRequestDoneListener<GetItemServerRequest, AddItemResponse>
) :
    BaseServerRequest(
        "getItem",
        getItemServerRequestData.getParams(),
        RequestOptions(true, true, true),
        onServerRequestDoneListener
    ) {

    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        val params = Bundle()
        // Every getItem reply gets the same context: an empty MenuItem under menu_item, and false
        // for both is_from_choose_size and is_mcmoney_response. The keys are plain strings, so
        // they must match the names used where the Bundle is read, and putSerializable needs
        // MenuItem to be Serializable.
        params.putSerializable("menu_item", MenuItem())
        params.putBoolean("is_from_choose_size", false)
        params.putBoolean("is_mcmoney_response", false)
        return AddItemResponse().createResponse(response, params)
    }
}
