/*
 * Sends the "addStoreToFavorites" server call with parameters built by
 * AddStoreToFavoritesRequestData. Unlike most requests here, it does not add the user id, and
 * setOrderId keeps whatever default RequestOptions gives it. The listener comes first in this
 * constructor, so callers must pass arguments in that order or by name.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.AddStoreToFavoritesRequestData
import il.co.calrivia.mcdonalds.server_responses.AddStoreToFavoritesResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AddStoreToFavoritesRequest(onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>,
                                 addStoreToFavoritesRequestData: AddStoreToFavoritesRequestData)
  : BaseServerRequest("addStoreToFavorites",
                      addStoreToFavoritesRequestData.getParams(),
                      RequestOptions(addUserId = false, checkOrderTimeout = false),
                      onServerRequestDoneListener = onServerRequestDoneListener)
{
  /**
   * The JSON reply goes to a new AddStoreToFavoritesResponse, which parses it through
   * createResponse.
   */
  override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse = AddStoreToFavoritesResponse().createResponse(jsonObject)
}
