/*
 * Sends loadFromFavorites with parameters from LoadFromFavoritesServerRequestData and parses the
 * reply as an AddItemResponse. AddItemResponse also serves LoadFromUserLastOrdersRequest, so this
 * request passes a Bundle that marks its flow: a blank MenuItem and two false flags.
 */
package il.co.calrivia.mcdonalds.server_requests

import android.os.Bundle
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.server_request_data.LoadFromFavoritesServerRequestData
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.Serializable
import org.json.JSONObject

/**
 * server request of loadFromFavorites
 */
class LoadFromFavoritesServerRequest(requestData: LoadFromFavoritesServerRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<LoadFromFavoritesServerRequest, AddItemResponse>):
    BaseServerRequest("loadFromFavorites",
        requestData.getParams(), RequestOptions(true, false, true), onServerRequestDoneListener) {

    /**
     * The Bundle is rebuilt on each call, so no arguments leak between replies.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {

        val loadFromFavoritesResponseArgs = Bundle().apply {
            // A new, empty MenuItem each time. The cast is checked at run time and throws if
            // MenuItem is not Serializable.
            putSerializable("menu_item", MenuItem() as Serializable)
        }

        // Both flags are false for this flow, and AddItemResponse receives them together with the
        // JSON.
        loadFromFavoritesResponseArgs.putBoolean("is_from_choose_size", false)
        loadFromFavoritesResponseArgs.putBoolean("is_mcmoney_response", false)

        return AddItemResponse()
            .createResponse(jsonObject, loadFromFavoritesResponseArgs)
    }
}
