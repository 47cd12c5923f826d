/*
 * Sends the "getUserFavorites" request without parameters and parses the reply into a
 * GetUserFavoriteItemsResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoriteItemsResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The name sent is "getUserFavorites", with no "Items" in it. It is easy to confuse with
 * "getUserFavoritesStores" in GetUserFavoriteStoresServerRequest.
 */
class GetUserFavoriteItemsRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetUserFavoriteItemsRequest, GetUserFavoriteItemsResponse>)
    :BaseServerRequest("getUserFavorites", RequestOptions(false,false),onServerRequestDoneListener) {

    /**
     * Each reply gets a new GetUserFavoriteItemsResponse, filled from the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetUserFavoriteItemsResponse().createResponse(jsonObject)
    }

}
