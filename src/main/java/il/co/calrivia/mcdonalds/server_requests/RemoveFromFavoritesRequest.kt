/*
 * Sends a "removeFromFavorites" call built from the request data and, on success, copies the
 * server's returned favorites into app state before handing the result on. The constructor wraps
 * the caller's optional listener in its own anonymous listener, so the local update runs even when
 * the caller passes null. The data's type picks the target: ITEM goes to the current user's
 * favorite items, and STORE replaces the stores manager's id list.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.enums.FavoritesType
import il.co.calrivia.mcdonalds.server_request_data.RemoveFromFavoritesRequestData
import il.co.calrivia.mcdonalds.server_responses.RemoveFromFavoritesResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

/**
 * The caller's listener is captured by the anonymous object rather than passed to the base
 * request, so every reply goes through the handlers below first.
 */
class RemoveFromFavoritesRequest(removeItemRequestData: RemoveFromFavoritesRequestData,
                                 onServerRequestDoneListener: OnServerRequestDoneListener<RemoveFromFavoritesRequest, RemoveFromFavoritesResponse>?)
    : BaseServerRequest("removeFromFavorites", removeItemRequestData.getParams(),
        RequestOptions(true, false, false),
        object: OnServerRequestDoneListener<RemoveFromFavoritesRequest, RemoveFromFavoritesResponse> {

            override fun onSuccess(requestName: String, baseServerRequest: RemoveFromFavoritesRequest, baseResponse: RemoveFromFavoritesResponse) {
                super.onSuccess(requestName, baseServerRequest, baseResponse)

                // Update the locally cached favorites with the server's list
                when(removeItemRequestData.type) {
                    // The safe calls mean that when there is no user, the returned item list is
                    // dropped, yet the caller is still told of success.
                    FavoritesType.ITEM -> McApplication.app.userManager.user?.favoriteItems?.postValue(baseResponse.items)
                    FavoritesType.STORE -> {
                        McApplication.app.storesManager.favoriteStoresId = baseResponse.itemsStrings
                    }
                }

                // This runs after the cache write, so the caller's onSuccess already sees the
                // replaced store id list.
                onServerRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse)
            }

            override fun onFailure(requestName: String, baseServerRequest: RemoveFromFavoritesRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                // No local favorites change on failure; it is only forwarded.
                onServerRequestDoneListener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        } ) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return RemoveFromFavoritesResponse().createResponse(jsonObject)
    }
}
