/*
 * Sends the addMcMoneyItem call with fixed options RequestOptions(true, false, true) and parses
 * the reply as an AddItemResponse, the same type used for ordinary adds. It reuses the Bundle keys
 * from AddItemRequest, so both requests go through the same createResponse path with different
 * flag values.
 */
package il.co.calrivia.mcdonalds.server_requests

import android.os.Bundle
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.server_request_data.AddMcMoneyRequestData
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.Serializable
import org.json.JSONObject

class AddMcMoneyItemServerRequest(private var menuItem: MenuItem,
                                       onServerRequestDoneListener: OnServerRequestDoneListener<AddMcMoneyItemServerRequest, AddItemResponse>,
                                       addMcMoneyRequestData: AddMcMoneyRequestData)
    : BaseServerRequest("addMcMoneyItem", addMcMoneyRequestData.getParams(), RequestOptions(true, false, true), onServerRequestDoneListener){

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        val bundle = Bundle()
        bundle.putSerializable(AddItemRequest.KEY_MENU_ITEM, menuItem as Serializable)
        bundle.putBoolean(AddItemRequest.KEY_IS_FROM_CHOOSE_SIZE, false)
        // Within the Bundle, this true flag is the only difference from what AddItemRequest
        // builds.
        bundle.putBoolean(AddItemRequest.KEY_IS_MCMONEY_RESPONSE, true)
        return AddItemResponse().createResponse(jsonObject, bundle)
    }
}
