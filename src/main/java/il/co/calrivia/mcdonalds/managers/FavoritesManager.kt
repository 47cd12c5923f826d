/*
 * Keeps a signed-in user's favorites in step with the server: it opens the favorites screen, puts
 * a favorite back into the current order, saves cart or past-order items as favorites, and removes
 * them. Each action builds a request with an anonymous listener and queues it on the app's request
 * manager. The callbacks then update the user's favoriteItems, the current order and cart, and
 * show a top snack bar. Opening the screen waits on requireLogin, and reordering waits on
 * startOrderDependentTask, so no request is sent until those callbacks run. The class declares no
 * fields of its own and reaches all state through app().
 */
package il.co.calrivia.mcdonalds.managers

import android.os.Bundle

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.data.CartItem
import il.co.calrivia.mcdonalds.data.FavoriteItem
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.enums.FavoritesType
import il.co.calrivia.mcdonalds.fragments.FavoriteItemsFragment
import il.co.calrivia.mcdonalds.server_request_data.AddToFavoritesRequestData
import il.co.calrivia.mcdonalds.server_request_data.LoadFromFavoritesServerRequestData
import il.co.calrivia.mcdonalds.server_request_data.RemoveFromFavoritesRequestData
import il.co.calrivia.mcdonalds.server_requests.AddToFavoritesServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserFavoriteItemsRequest
import il.co.calrivia.mcdonalds.server_requests.LoadFromFavoritesServerRequest
import il.co.calrivia.mcdonalds.server_requests.RemoveFromFavoritesRequest
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.mcdonalds.server_responses.AddToFavoritesServerResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoriteItemsResponse
import il.co.calrivia.mcdonalds.server_responses.RemoveFromFavoritesResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

import java.util.HashMap

/**
 * The constructor is private, so instances come only through the companion's SingletonHolder,
 * which is handed the constructor reference.
 */
class FavoritesManager private constructor() : McBaseManager() {
    companion object : SingletonHolder<FavoritesManager>(::FavoritesManager)

    /**
     * The fragment is built and wired only inside onLoggedIn, so nothing is shown until login
     * completes; if there is no current activity, the push is skipped without notice.
     */
    fun attemptToLaunchFavoriteItemsFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                val fragment = FavoriteItemsFragment()
                fragment.onActionListener = object : FavoriteItemsFragment.OnActionListener {
                    override fun onRemoveFromFavorites(item: FavoriteItem) {
                        // Removal from this screen always uses FavoritesType.ITEM and passes no
                        // extra listener, so the snack bar is the only feedback.
                        sendRemoveFromFavoritesRequest(item.id, FavoritesType.ITEM)
                    }

                    override fun onAddItemToCurrentOrder(item: FavoriteItem) {
                        // Fields come from savedOrderItem through safe calls, so a missing saved
                        // item puts nulls in the bundle; orderNum.toString() on a null gives the
                        // text "null". Quantity is fixed at "1".
                        val  event = Bundle()
                        event.putString("item_info_quantity", "1")
                        event.putString("item_info_item_category", item.savedOrderItem?.categoryTitle)
                        event.putString("item_info_price", item.savedOrderItem?.price)
                        event.putString("item_info_item_name", item.savedOrderItem?.title)
                        event.putString("item_info_item_id", item.savedOrderItem?.orderNum.toString())
                        event.putString("item_info_currency", "ILS")
                        // The same bundle goes out under two event names, then a separate report
                        // is sent, all before the order request is queued, so they fire even if
                        // adding later fails.
                        AnalyticsManager.getInstance().sendEventToAnalytics("add_to_cart", event, null, null)
                        AnalyticsManager.getInstance().sendEventToAnalytics("add_favorite_item_to_cart", event, null, null)
                        val action = "(AddFav2Tray)" + item.title
                        app().analyticsManager.googleAnalytics.reportEvent("MyFavourites", "Favorites", "AddFav2Tray", action)
                        orderItemFromFavorites(item)

                    }
                }

                app().currentActivity?.pushFragment(fragment)

            }

        })
    }

    /**
     * The add request is queued only when startOrderDependentTask runs this lambda.
     */
    fun orderItemFromFavorites(item: FavoriteItem) {
        app().storeMenuManager.startOrderDependentTask {
            sendAddItemFromFavoritesRequest(item.id)
        }
    }

    fun sendAddItemFromFavoritesRequest(favoriteItemId: String) {
        val request = LoadFromFavoritesServerRequest(LoadFromFavoritesServerRequestData(favoriteItemId), object : OnServerRequestDoneListener<LoadFromFavoritesServerRequest, AddItemResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: LoadFromFavoritesServerRequest, baseResponse: AddItemResponse) {
                super.onSuccess(requestName, baseServerRequest, baseResponse)
                // onGetItemResponse is called first, then the new line's itemKey is mapped to the
                // favorite id it came from; a repeated itemKey overwrites the earlier mapping.
                app().orderManager.onGetItemResponse(baseResponse)
                app().orderManager.currentOrder.favoriteItems[baseResponse.itemKey] = favoriteItemId
                // The local cart is replaced wholesale by the cart the server returned.
                app().orderManager.currentOrder.cart.value = baseResponse.cart
                // The menu fragment is relaunched only if a store menu is already loaded.
                app().storeMenuManager.storeMenu?.let { app().storeMenuManager.launchStoreMenuFragment(it) }
                app().currentActivity?.showTopSnackBar(app().appManager.translations.getTranslation("mobile_additions_picker_dialog_msg"))
            }

            override fun onFailure(requestName: String, baseServerRequest: LoadFromFavoritesServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                // Only failures the server flags with shouldRefreshPage trigger a reload of the
                // favorites list; other failures show nothing.
                if(serverRequestFailure.shouldRefreshPage) {
                    sendGetUserFavoriteItems()
                }
            }
        })
        app().requestManager.addToRequestQueue(request)
    }

    private fun sendGetUserFavoriteItems() {
        val request = GetUserFavoriteItemsRequest(object : OnServerRequestDoneListener<GetUserFavoriteItemsRequest, GetUserFavoriteItemsResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: GetUserFavoriteItemsRequest, baseResponse: GetUserFavoriteItemsResponse) {
                // Skipped when there is no user or favoriteItems is null; the response list is
                // cast to MutableList before being set.
                app().userManager.user?.let { it.favoriteItems?.value = baseResponse.favorites as MutableList<FavoriteItem> }
            }

            override fun onFailure(requestName: String, baseServerRequest: GetUserFavoriteItemsRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                // Failures are ignored here on purpose
            }

        })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * With an order, the key sent is "orderIdForServer_itemKey" with type "2" (order id 512 and
     * itemKey "7" give "512_7"); without one, it is itemKey alone with type "1".
     */
    fun sendAddToFavorites(itemKey: String, item: CartItem? = null, order: Order? = null, onAddedTooFavorites: ((String) -> Unit)? = null) {
        val request = AddToFavoritesServerRequest(AddToFavoritesRequestData(if(order != null) "${order.orderIdForServer}_${itemKey}" else itemKey, if(order != null) "2" else "1"), object : OnServerRequestDoneListener<AddToFavoritesServerRequest, AddToFavoritesServerResponse> {
            override fun onFailure(
                requestName: String,
                baseServerRequest: AddToFavoritesServerRequest,
                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
            ) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }

            override fun onSuccess(requestName: String, baseServerRequest: AddToFavoritesServerRequest, baseResponse: AddToFavoritesServerResponse) {
                // postValue is used here, while sendGetUserFavoriteItems sets value directly.
                app().userManager.user?.let { it.favoriteItems?.postValue(baseResponse.favoriteItems) }
                // favoriteId is written onto the order's line only when an order was given and
                // getOrderItem finds itemKey.
                order?.getOrderItem(itemKey)?.let { it.favoriteId = baseResponse.favoriteId }
                // The caller's callback gets the new favorite id after user and order state are
                // updated but before analytics and the snack bar.
                onAddedTooFavorites?.invoke(baseResponse.favoriteId)
                val  event = Bundle()


                event.putInt("item_info_quantity", 1)
                // Name and price are included only when a CartItem was passed.
                if(item != null) {
                    event.putString("item_info_item_name", item.title)
                    event.putString("item_info_price", item.price)
                }
                // itemKey must be decimal integer text, since toInt throws otherwise.
                event.putInt("item_info_item_id", itemKey.toInt())
                event.putString("item_info_currency", "ILS")
                val map: MutableMap<String, Any>? = HashMap()
                for (key in event.keySet()) {
                    val value = event[key]
                    if (value != null) {
                        map!![key] = value
                    }
                }
                AnalyticsManager.getInstance().sendEventToAnalytics("add_to_wishlist", event, null, null)
                app().currentActivity?.showTopSnackBar(app().appManager.translations.getTranslation("mobile_toast_item_added_to_favorites"))
            }

        })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * The built-in listener shows its snack bar and then forwards success or failure to the
     * optional caller listener, so callers act after the toast.
     */
    fun sendRemoveFromFavoritesRequest(itemId: String, type: FavoritesType, onServerRequestDoneListener: OnServerRequestDoneListener<RemoveFromFavoritesRequest, RemoveFromFavoritesResponse>? = null) {
        val request = RemoveFromFavoritesRequest(RemoveFromFavoritesRequestData(type, itemId), object : OnServerRequestDoneListener<RemoveFromFavoritesRequest, RemoveFromFavoritesResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: RemoveFromFavoritesRequest, baseResponse: RemoveFromFavoritesResponse) {
                // The super calls run the interface's default handling before the custom steps.
                super.onSuccess(requestName, baseServerRequest, baseResponse)
                app().currentActivity?.showTopSnackBar(app().appManager.translations.getTranslation("mobile_toast_item_removed_from_favorites"))
                onServerRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse)
            }

            override fun onFailure(
                requestName: String,
                baseServerRequest: RemoveFromFavoritesRequest,
                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
            ) {
                // On failure no snack bar is shown; only the default handling runs before
                // forwarding to the caller.
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                onServerRequestDoneListener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }

        })
        app().requestManager.addToRequestQueue(request)
    }
}
