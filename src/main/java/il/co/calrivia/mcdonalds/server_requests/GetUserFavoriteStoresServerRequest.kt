/*
 * Sends the "getUserFavoritesStores" request without parameters and parses the reply into a
 * GetUserFavoriteStoresResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoriteStoresResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The name sent is "getUserFavoritesStores", with "Favorites" in the plural, while the class name
 * uses "Favorite". Only the literal controls which request is sent.
 */
class GetUserFavoriteStoresServerRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetUserFavoriteStoresServerRequest, GetUserFavoriteStoresResponse>)
    :BaseServerRequest("getUserFavoritesStores",RequestOptions(false,false),onServerRequestDoneListener) {
    /**
     * Each reply gets a new GetUserFavoriteStoresResponse, filled from the JSON.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetUserFavoriteStoresResponse().createResponse(jsonObject)
    }
}
