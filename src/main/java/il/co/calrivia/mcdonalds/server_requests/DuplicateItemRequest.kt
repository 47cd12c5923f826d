/*
 * Sends the "duplicateItem" call with parameters from DuplicateItemRequestData. The reply is
 * parsed by AddItemResponse through its two-argument createResponse, which takes the JSON together
 * with a Bundle of extra inputs. That Bundle is built fresh on each call, so the values in it are
 * fixed and do not depend on the request.
 */
package il.co.calrivia.mcdonalds.server_requests

import android.os.Bundle
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.server_request_data.DuplicateItemRequestData
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class DuplicateItemRequest(duplicateItemRequestData: DuplicateItemRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<DuplicateItemRequest, AddItemResponse>) : BaseServerRequest("duplicateItem", duplicateItemRequestData.getParams(), RequestOptions(true, false, true), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        val bundle = Bundle()
        // The Bundle carries a new default MenuItem under "menu_item" instead of an item taken
        // from the request data.
        bundle.putSerializable("menu_item", MenuItem())

        // Both flags are set to false explicitly, so AddItemResponse receives them under these
        // exact keys rather than getting a missing entry.
        bundle.putBoolean("is_from_choose_size", false)
        bundle.putBoolean("is_mcmoney_response", false)
        return AddItemResponse().createResponse(jsonObject, bundle)
    }
}
