/*
 * Sends the addItem call with fixed options RequestOptions(false, false, true) and attaches the
 * chosen menu item to the parsed reply. buildResponse packs the item and two flags into a Bundle,
 * which AddItemResponse.createResponse receives along with the JSON, and both flags are false for
 * this plain add. The companion keys are shared with AddMcMoneyItemServerRequest.
 */
package il.co.calrivia.mcdonalds.server_requests

import android.os.Bundle
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.server_request_data.AddItemRequestData
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.Serializable
import org.json.JSONObject

class AddItemRequest(onServerRequestDoneListener: OnServerRequestDoneListener<*, *>,
                     addItemRequestData: AddItemRequestData, private var menuItem: MenuItem)
    : BaseServerRequest("addItem", addItemRequestData.getParams(), RequestOptions(false, false, true), onServerRequestDoneListener){

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        val bundle = Bundle()
        // The cast throws ClassCastException when the response is built if the MenuItem instance
        // is not Serializable.
        bundle.putSerializable(KEY_MENU_ITEM, menuItem as Serializable)
        bundle.putBoolean(KEY_IS_FROM_CHOOSE_SIZE, false)
        bundle.putBoolean(KEY_IS_MCMONEY_RESPONSE, false)

        return AddItemResponse().createResponse(jsonObject, bundle)
    }

    /**
     * These keys are the Bundle contract read by AddItemResponse, so renaming one affects both
     * add-item requests.
     */
    companion object {
        const val KEY_MENU_ITEM = "menu_item"
        const val KEY_IS_FROM_CHOOSE_SIZE = "is_from_choose_size"
        const val KEY_IS_MCMONEY_RESPONSE = "is_mcmoney_response"
    }
}
