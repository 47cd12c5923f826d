/*
 * Sends the "addToFavorites" server call, asking for both the user id and the order id to be
 * attached and skipping the order-timeout check. Parameters come from AddToFavoritesRequestData,
 * and the reply is parsed into an AddToFavoritesServerResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.AddToFavoritesRequestData
import il.co.calrivia.mcdonalds.server_responses.AddToFavoritesServerResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AddToFavoritesServerRequest(addToFavoritesRequestData: AddToFavoritesRequestData,
                                  onServerRequestDoneListener: OnServerRequestDoneListener<AddToFavoritesServerRequest, AddToFavoritesServerResponse>)
	: BaseServerRequest("addToFavorites",
	addToFavoritesRequestData.getParams(),
	RequestOptions(addUserId = true, setOrderId = true, checkOrderTimeout = false),
	onServerRequestDoneListener)
{
	/**
	 * String type codes "1" and "2" for callers to use; this class does not read them itself.
	 */
	companion object
	{
        const val TYPE_ITEM : String = "1"
        const val TYPE_ITEM_FROM_ORDER : String = "2"
	}

	override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse = AddToFavoritesServerResponse().createResponse(jsonObject)
}
