/*
 * Shows the user's previous orders and handles the actions taken on them: routing a tapped order
 * to a tracker or status screen, cancelling, toggling item favorites and re-adding items to the
 * current order. pushPreviousOrdersFragment builds MyOrdersFragment, attaches a listener whose
 * callbacks delegate to the other methods and to app-level managers, and launches the fragment
 * together with a GetUserLastOrdersServerRequest. The previousOrders LiveData holds the shared
 * order list, which this file only reads, through findOrderByID. Cancelling and re-ordering both
 * take two steps: a user confirmation or an order-dependent task runs first, and the server
 * request is sent from inside it.
 */
package il.co.calrivia.mcdonalds.managers

import androidx.lifecycle.MutableLiveData
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.bottom_sheets.CancelOrderBottomSheet
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.SavedOrderItem
import il.co.calrivia.mcdonalds.enums.FavoritesType
import il.co.calrivia.mcdonalds.fragments.MyOrdersFragment
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment
import il.co.calrivia.mcdonalds.server_request_data.LoadFromUserLastOrdersRequestData
import il.co.calrivia.mcdonalds.server_requests.CancelOrderServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserLastOrdersServerRequest
import il.co.calrivia.mcdonalds.server_requests.LoadFromUserLastOrdersRequest
import il.co.calrivia.mcdonalds.server_requests.RemoveFromFavoritesRequest
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.mcdonalds.server_responses.CancelOrderResponse
import il.co.calrivia.mcdonalds.server_responses.RemoveFromFavoritesResponse
import il.co.calrivia.mcdonalds.utils.SharedPreferencesHandler
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.singleton_holders.SingletonHolder

/**
 * The constructor is private, so instances come only through the SingletonHolder companion built
 * on ::PreviousOrdersManager.
 */
class PreviousOrdersManager private constructor() : McBaseManager() {

    companion object : SingletonHolder<PreviousOrdersManager>(::PreviousOrdersManager) {
    }

    val previousOrders: MutableLiveData<List<Order>> = MutableLiveData()

    fun pushPreviousOrdersFragment() {
        val fragment = MyOrdersFragment()
        fragment.onActionListener = object : MyOrdersFragment.OnActionListener {
            override fun onOrderClicked(order: Order, position: Int) {
                // The McCoins game validity request is sent for every tapped order, before and
                // regardless of which screen is chosen below.
                app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(order.orderIdForServer)
                // The branches are checked in order, so an order that is both delivery and store
                // pickup goes to the delivery tracker. A pickup order that has not been taken and
                // whose orderStatus is not "2" gets TrackerRestaurantFragment. A pickup that has
                // been taken, and any order matching no branch, opens nothing.
                when {
                    order.isDelivery() || order.isOrderIsFutureDelivery() -> { // delivery
                        app().currentActivity?.pushFragment(
                            TrackerDeliveryFragment(order),
                            PushFragmentOption(true, false, false)
                        )
                    }
                    order.isStorePickup() -> { // pick up
                        if (order.orderStatus == "2")
                            app().currentActivity?.pushFragment(
                                OrderStatusFragment(order),
                                PushFragmentOption(true, false, false)
                            )
                        else {
                            if (!order.isOrderTaken()) {
                                app().currentActivity?.pushFragment(
                                    TrackerRestaurantFragment(order),
                                    PushFragmentOption(true, false, false)
                                )
                            }
                        }
                    }
                }
            }

            // Only the confirmation sheet opens here; the cancel request is sent later, from the
            // sheet's yes callback.
            override fun onCancelOrderClicked(order: Order) {
                showCancelOrderBottomSheet(order)
                app().analyticsManager.googleAnalytics.reportEvent(
                    "Previous Orders",
                    "Order_Pay2Collect",
                    "CancelOrder",
                    ""
                )
            }

            // Toggles the item's favorite state. The remove path calls onFavStateChanged only from
            // onSuccess, so a failed removal leaves the caller's UI unchanged. The add path passes
            // the callback as the trailing lambda to sendAddToFavorites.
            override fun onFavoriteBtnClicked(
                order: Order,
                savedOrderItem: SavedOrderItem,
                onFavStateChanged: () -> Unit
            ) {
                if (savedOrderItem.isFavorite)
                    app().favoritesManager.sendRemoveFromFavoritesRequest(
                        savedOrderItem.favoriteId,
                        FavoritesType.ITEM,
                        object :
                            OnServerRequestDoneListener<
                                    RemoveFromFavoritesRequest, RemoveFromFavoritesResponse
                                    > {
                            override fun onSuccess(
                                requestName: String,
                                baseServerRequest: RemoveFromFavoritesRequest,
                                baseResponse: RemoveFromFavoritesResponse
                            ) {
                                // The item is looked up again in the order by mealKey, not changed
                                // through savedOrderItem; if no item matches, the safe call skips
                                // the assignment but the callback still runs.
                                order.getOrderItem(savedOrderItem.mealKey)?.favoriteId = ""
                                onFavStateChanged()
                            }
                        }
                    )
                else
                    app().favoritesManager.sendAddToFavorites(
                        savedOrderItem.mealKey,
                        null,
                        order
                    ) {
                        onFavStateChanged()
                    }
            }

            override fun onOrderItemAddedToFavorites(
                order: Order,
                mealKey: String,
                favoriteId: String
            ) {
                // Writes to the order held in previousOrders, found by id, not to the order object
                // passed in. If the list is unset or has no match, nothing changes.
                findOrderByID(order.orderIdForServer)?.getOrderItem(mealKey)?.favoriteId =
                    favoriteId
            }

            override fun onAddFromCurrentOrder(
                order: Order,
                savedOrderItem: SavedOrderItem?,
                isAllOrder: Boolean
            ) {
                orderItemFromLastOrders(
                    order.orderIdForServer,
                    savedOrderItem?.mealKey,
                    isAllOrder
                )
            }
        }

        // The last-orders request is spread into the vararg of launchFragment, so it goes to the
        // request manager along with the fragment launch.
        app().currentActivity?.launchFragment(
            null,
            fragment,
            null,
            PushFragmentOption(true, true, false, true),
            app().requestManager,
            *arrayOf(GetUserLastOrdersServerRequest())
        )
    }

    /**
     * Public entry point for re-ordering; the load request is sent only when storeMenuManager runs
     * the task handed to startOrderDependentTask.
     */
    fun orderItemFromLastOrders(orderId: String, mealKey: String?, isAllOrder: Boolean) {
        app().storeMenuManager.startOrderDependentTask {
            sendLoadFromUserLastOrdersRequest(orderId, mealKey, isAllOrder)
        }
    }

    /**
     * A null mealKey reaches here when onAddFromCurrentOrder gets no savedOrderItem, so the server
     * request then identifies only the order and isAllOrder.
     */
    private fun sendLoadFromUserLastOrdersRequest(
        orderId: String,
        mealKey: String?,
        isAllOrder: Boolean
    ) {
        app().requestManager.addToRequestQueue(
            LoadFromUserLastOrdersRequest(
                requestData = LoadFromUserLastOrdersRequestData(
                    orderId = orderId,
                    mealKey = mealKey,
                    isAllOrder = isAllOrder
                ),
                onServerRequestDoneListener = object :
                    OnServerRequestDoneListener<LoadFromUserLastOrdersRequest, AddItemResponse> {
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: LoadFromUserLastOrdersRequest,
                        baseResponse: AddItemResponse
                    ) {
                        // The response goes to orderManager first, and only then does the store
                        // menu open. The menu opens only if storeMenu is already loaded; otherwise
                        // the items are added with no screen change. No failure handler is given.
                        app().orderManager.onGetItemResponse(baseResponse)
                        app().storeMenuManager.storeMenu?.let {
                            app().storeMenuManager.launchStoreMenuFragment(it)
                        }
                    }
                }
            )
        )
    }

    /**
     * The sheet stays open until the cancel request succeeds. It is dismissed only in onSuccess,
     * so after a failure it remains on screen.
     */
    fun showCancelOrderBottomSheet(order:Order) {
        val sheet = CancelOrderBottomSheet(CancelOrderBottomSheet.typeBottomSheet.CANCEL)

        sheet.onCancelOrderYesClicked = object : CancelOrderBottomSheet.OnCancelOrderYesClicked {
            override fun onCancelOrderYesClicked() {
                AnalyticsManager.getInstance().sendEventToAnalytics("approve_my_cancel", null, null, null);

                McApplication.app.orderManager.sendCancelOrderRequest(
                    order.orderIdForServer,
                    false,
                    object :
                        OnServerRequestDoneListener<CancelOrderServerRequest, CancelOrderResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: CancelOrderServerRequest,
                            baseResponse: CancelOrderResponse
                        ) {
                            // After a successful cancel, the previous-orders list is requested
                            // again so the cancelled order shows its new state.
                            app().requestManager.addToRequestQueue(
                                GetUserLastOrdersServerRequest(
                                    RequestOptions(
                                        false,
                                        true
                                    )
                                )
                            )
                            // Analytics
                            AnalyticsManager.getInstance().sendEventToAnalytics("cancel_my_order", null, null, null);

                            // The McCoins balance is taken from the cancel response; if there is
                            // no user, the assignment is skipped.
                            app().userManager.user?.mcCoinsBalance = baseResponse.mcCoinsBalance
                            // Both the in-memory ongoing list and the ongoing-order count kept in
                            // shared preferences are reduced, so both stay in step.
                            app().orderManager.removeOrderFromOnGoingList(order.orderIdForServer)
                            SharedPreferencesHandler(app()).decreaseOngoingOrdersFromDisk()
                            // The sheet is dismissed allowing state loss because this runs from an
                            // asynchronous server callback, which may arrive after the activity
                            // has saved its state.
                            sheet.dismissAllowingStateLoss()
                        }
                    }
                )
            }
        }

        sheet.show(true)

    }

    /**
     * Returns the first order whose orderIdForServer matches. The elvis branch is reached only
     * when the LiveData has no value, since the let block always returns.
     */
    fun findOrderByID(orderId: String): Order? {
        previousOrders.value?.let { list ->
            return list.find { it.orderIdForServer == orderId }
        } ?: return null
    }
}
