/*
 * After a successful remove-from-favorites request, this removes the tray item's key from the
 * current order's favorites. Failures go to the interface's default onFailure.
 */
package il.co.calrivia.mcdonalds.fragments

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.CartItem
import il.co.calrivia.mcdonalds.server_requests.RemoveFromFavoritesRequest
import il.co.calrivia.mcdonalds.server_responses.RemoveFromFavoritesResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse

class RemoveFromFavoritesListener(
    private val fragment: MyTrayFragment,
    private val item: CartItem
) :
    OnServerRequestDoneListener<RemoveFromFavoritesRequest, RemoveFromFavoritesResponse>
{
    override fun onFailure(
        requestName: String,
        request: RemoveFromFavoritesRequest,
        response: BaseServerRequestResponse.ServerRequestFailureResponse
    )
    {
        super.onFailure(requestName, request, response)
    }

    override fun onSuccess(
        requestName: String,
        baseServerRequest: RemoveFromFavoritesRequest,
        baseResponse: RemoveFromFavoritesResponse
    )
    {
        // Local favorites change only after the server confirms, so a failed request leaves the
        // key in place.
        fragment.app().orderManager.currentOrder.favoriteItems.remove(item.itemKey)
    }
}
