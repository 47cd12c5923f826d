/*
 * Holds the state of the ordering session and drives the server calls behind each step: the
 * current Order with its cart, packing type and table, the ongoing orders map published through
 * LiveData, and a set of one-shot setup listeners. A flow starts by emptying the cart.
 * sendEmptyCartRequest resets shared state through onEmptyCartResponse on both success and
 * failure, and only then calls the caller's listener. The flow then sets a pickup channel and
 * pushes the stores or deliveries screen. Choosing a packing type waits for menu parsing before it
 * opens the menu or notifies the listeners. Placing an order runs makeOrderRequest, then an
 * optional 3DS web view, then confirmOrderRequest, and progress goes out as broadcast intents
 * while the app is in the foreground.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.MutableLiveData

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.bottom_sheets.EmptyTrayBottomSheet
import il.co.calrivia.mcdonalds.data.CartItem
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.OrderConstants
import il.co.calrivia.mcdonalds.data.PackingType
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.fragments.DeliveriesFragment
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment
import il.co.calrivia.mcdonalds.fragments.PaymentWebViewFragment
import il.co.calrivia.mcdonalds.fragments.ServeToTableFragment
import il.co.calrivia.mcdonalds.fragments.StoresFragment
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment
import il.co.calrivia.mcdonalds.server_request_data.DuplicateItemRequestData
import il.co.calrivia.mcdonalds.server_request_data.EmptyCartRequestData
import il.co.calrivia.mcdonalds.server_request_data.RemoveItemRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetOrderTableRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetPackingOptionsRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetPickUpChannelRequestData
import il.co.calrivia.mcdonalds.server_request_data.UnsetOrderTableRequestData
import il.co.calrivia.mcdonalds.server_requests.CancelOrderServerRequest
import il.co.calrivia.mcdonalds.server_requests.ConfirmOrderServerRequest
import il.co.calrivia.mcdonalds.server_requests.DuplicateItemRequest
import il.co.calrivia.mcdonalds.server_requests.EmptyCartRequest
import il.co.calrivia.mcdonalds.server_requests.GetStoresRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserLastOrdersServerRequest
import il.co.calrivia.mcdonalds.server_requests.MakeOrderServerRequest
import il.co.calrivia.mcdonalds.server_requests.RemoveItemRequest
import il.co.calrivia.mcdonalds.server_requests.SetOrderTableServerRequest
import il.co.calrivia.mcdonalds.server_requests.SetPackingOptionsRequest
import il.co.calrivia.mcdonalds.server_requests.SetPickUpChannelRequest
import il.co.calrivia.mcdonalds.server_requests.UnsetOrderTableRequest
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.mcdonalds.server_responses.BlankResponse
import il.co.calrivia.mcdonalds.server_responses.CancelOrderResponse
import il.co.calrivia.mcdonalds.server_responses.ConfirmOrderResponse
import il.co.calrivia.mcdonalds.server_responses.EmptyCartResponse
import il.co.calrivia.mcdonalds.server_responses.GetStoresResponse
import il.co.calrivia.mcdonalds.server_responses.MakeOrderResponse
import il.co.calrivia.mcdonalds.server_responses.RemoveItemResponse
import il.co.calrivia.mcdonalds.server_responses.SetPackingOptionsResponse
import il.co.calrivia.mcdonalds.server_responses.SetPickUpChannelResponse
import il.co.calrivia.mcdonalds.server_responses.UnsetOrderTableResponse
import il.co.calrivia.mcdonalds.utils.SharedPreferencesHandler
import il.co.calrivia.mcdonalds.utils.WifiScanReceiver
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.singleton_holders.SingletonHolder

/**
 * Open, so subclasses can override pullOrderStatusIfNeeded and sendSetOrderTableServerRequest.
 * Several methods read state through app().orderManager and not through this, so they act on
 * whichever instance the application holds.
 */
open class OrderManager : McBaseManager() {

    /**
     * Set to the pickup channel string from either set-pickup-channel success handler. It stays
     * empty until one of them has run.
     */
    var orderType: String = ""

    /**
     * The setter posts nothing. It sets the outgoing order's cart LiveData to null before
     * swapping, so observers of the old cart see it emptied. When onEmptyCartResponse assigns
     * Order(), the old cart's observers receive null.
     */
    var currentOrder = Order()
        set(value) {
            field.cart.value = null
            field = value
        }

    /**
     * A linked map keyed by orderIdForServer, which keeps insertion order for display. The methods
     * below mutate the current map in place and post it again, so observers get the same instance
     * with new contents.
     */
    var ongoingOrdersLiveData: MutableLiveData<LinkedHashMap<String, Order>?> =
        MutableLiveData<LinkedHashMap<String, Order>?>(
            linkedMapOf()
        )

    /**
     * Nullable and null until posted. It is posted true only after menu parsing finishes,
     * following a successful packing type request.
     */
    var isOrderFlowEnrolled = MutableLiveData<Boolean?>()
    var didChooseStore = MutableLiveData<Boolean?>()
    /**
     * Posted true once the dine-in pickup channel is accepted by the server.
     */
    var isComingFromOrderFlow = MutableLiveData<Boolean>()

    /**
     * The setter keeps finishedPackingTypeSelection in step with this value. A non-null type marks
     * selection as done, and null, as set by onEmptyCartResponse, clears it.
     */
    var selectedPackingType: PackingType? = null
        set(value) {
            finishedPackingTypeSelection = value != null
            field = value
        }

    /**
     * Derived from selectedPackingType through its setter. Writing it directly lets the two
     * disagree.
     */
    var finishedPackingTypeSelection = false

    /**
     * Overwritten from the set-pickup-channel response each time a dine-in or delivery flow
     * starts.
     */
    var shouldShowCompensationExpireMessage = false
    var shouldWaitToShowCompensationMessage = false

    /**
     * Both car flags are reset to false in onEmptyCartResponse, so every new flow starts without a
     * car chosen.
     */
    var isServeToCarFlow = false
    var didChooseCar = false

    var shouldShowBigWheelGameHashMap = HashMap<String, Boolean>()

    var userLastOrdersList: List<Order> = ArrayList()

    /**
     * One-shot listeners. notifyOnOrderSetupFinishedListeners calls them and then clears the set,
     * and while the set is non-empty they replace the normal menu launch after packing selection.
     */
    val onOrderSetupFinishedListeners: MutableSet<OnOrderSetupFinishedListener> = mutableSetOf()

    interface OnOrderSetupFinishedListener {
        fun onFinished()
    }

    /**
     * Forces the server cart empty and, only on success, sets pickup channel "1" for the
     * restaurant flow. It is also called again after a required login, so the cart is emptied a
     * second time.
     */
    fun startDineInFlow() {
        sendEmptyCartRequest(true, object : OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: EmptyCartRequest, baseResponse: EmptyCartResponse) {
                sendSetPickUpChannelRequestRestaurant("1")
            }

            override fun onFailure(requestName: String, baseServerRequest: EmptyCartRequest, serverRequestFailure: ServerRequestFailureResponse) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
    }

    /**
     * Returns false when the map is null or empty, and true when at least one stored order reports
     * isActive.
     */
    fun hasActiveOrders(): Boolean {
        return ongoingOrdersLiveData.value?.values?.any { it.isActive } ?: false
    }

    /**
     * On success it records the channel and order type, then shows StoresFragment. On failure only
     * the not-logged-in error is handled: it asks for login and then restarts the whole dine-in
     * flow.
     */
    private fun sendSetPickUpChannelRequestRestaurant(orderTypeSelected: String) {
        val request = SetPickUpChannelRequest(SetPickUpChannelRequestData(orderTypeSelected), object : OnServerRequestDoneListener<SetPickUpChannelRequest, SetPickUpChannelResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: SetPickUpChannelRequest, baseResponse: SetPickUpChannelResponse) {
                shouldShowCompensationExpireMessage = baseResponse.shouldShowCompensationExpireMessage
                currentOrder.pickupChannel = "" + orderTypeSelected
                currentOrder.selectedOrderType = OrderConstants.ORDER_TYPE_STORE
                orderType = orderTypeSelected
                isComingFromOrderFlow.postValue(true)
                val storesFragment = StoresFragment()
                // When isFamiliarIp is true, the store list is fetched first and the stores screen
                // is pushed only if that fetch succeeds. A failed fetch leaves the user on the
                // current screen.
                if (app().requestManager.isFamiliarIp) {
                    app().requestManager.addToRequestQueue(GetStoresRequest(object : OnServerRequestDoneListener<GetStoresRequest, GetStoresResponse> {
                        override fun onSuccess(requestName: String, baseServerRequest: GetStoresRequest, baseResponse: GetStoresResponse) {
                            app().currentActivity?.pushFragment(storesFragment, PushFragmentOption(shouldForceFragment = true,
                                shouldAnimate = true, shouldClearFragmentsBackstack = false, shouldAddToBackStack = true))
                        }

                        override fun onFailure(requestName: String, baseServerRequest: GetStoresRequest, serverRequestFailure: ServerRequestFailureResponse) {
                        }
                    }))
                } else {
                    app().currentActivity?.pushFragment(storesFragment, PushFragmentOption(shouldForceFragment = true,
                        shouldAnimate = true, shouldClearFragmentsBackstack = false, shouldAddToBackStack = true))
                }
                // Last orders are requested only for logged-in users. The request has no listener
                // here, so its result is handled wherever that request type handles it.
                if (app().userManager.isLoggedIn) {
                    app().requestManager.addToRequestQueue(GetUserLastOrdersServerRequest(RequestOptions(false, true)))
                }
            }

            override fun onFailure(requestName: String, baseServerRequest: SetPickUpChannelRequest, serverRequestFailure: ServerRequestFailureResponse) {
                // Any other error id falls through with no action and no default failure handling.
                if (serverRequestFailure.errorId == SetPickUpChannelRequest.SetPickUpChannelErrors.USER_NOT_LOGGED_IN.errorId) {
                    app().userManager.requireLogin(object : UserManager.UserLoginListener {
                        override fun onLoggedIn(user: User) {
                            startDineInFlow()
                        }
                    })
                }
            }
        })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * Assigns selectedPackingType before the request is sent, so finishedPackingTypeSelection
     * becomes true even if the server call later fails.
     */
    fun sendSetPackingTypeRequestRestaurant(packingType: PackingType) {
        selectedPackingType = packingType
        val request = SetPackingOptionsRequest(SetPackingOptionsRequestData(packingType.id), object : OnServerRequestDoneListener<SetPackingOptionsRequest, SetPackingOptionsResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: SetPackingOptionsRequest, baseResponse: SetPackingOptionsResponse) {
                // `&&` binds tighter than `||`, so dialogManager.isSoldier alone is enough to send
                // the soldier order request. A logged-in user flagged as a soldier also qualifies.
                if (app().userManager.isLoggedIn && app().userManager.user?.isSoldier == true || app().dialogManager.isSoldier) {
                    app().userManager.sendSoldierOrderRequest(true, null)
                }
                val customerPickupChannelNA = baseResponse.customerPickupChannelNA
                // The back stack is cleared before the order is updated and before the menu or
                // listeners are reached, so the menu opens over a fresh stack.
                app().currentActivity?.clearAllFragmentsBackStack()
                // The pickup channel chosen earlier is replaced by the customerPickupChannelNA
                // value the server returns.
                currentOrder.pickupChannel = customerPickupChannelNA.toString()
                currentOrder.selectedPackingType = packingType.id.toInt()
                // An observer is attached only when a fragment is showing, is added and has a
                // view, because viewLifecycleOwner needs a view. Otherwise nothing opens after
                // packing selection. A new observer receives the latest value at once, so an
                // already-finished parse triggers immediately. Each call adds another observer.
                if (app().currentActivity?.fragmentShowing != null && app().currentActivity?.fragmentShowing?.isAdded == true && app().currentActivity?.fragmentShowing?.view != null) {
                    app().storesManager.didFinishMenuParsing.observe(app().currentActivity?.fragmentShowing?.viewLifecycleOwner!!, {
                        if (it == true) {
                            isOrderFlowEnrolled.postValue(true)
                            // Nothing happens if storeMenu is still null. Registered setup
                            // listeners take precedence, and the menu fragment is launched only
                            // when none are waiting.
                            app().storeMenuManager.storeMenu?.let { menu ->
                                if (onOrderSetupFinishedListeners.isNotEmpty()) {
                                    notifyOnOrderSetupFinishedListeners()
                                } else {
                                    app().storeMenuManager.launchStoreMenuFragment(menu)
                                }
                            }
                        }
                    })
                }
            }

            override fun onFailure(requestName: String, baseServerRequest: SetPackingOptionsRequest, serverRequestFailure: ServerRequestFailureResponse) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * Each listener fires once. The set is cleared after the loop, so listeners must register
     * again for the next setup.
     */
    fun notifyOnOrderSetupFinishedListeners() {
        for (listener in onOrderSetupFinishedListeners) {
            listener.onFinished()
        }
        onOrderSetupFinishedListeners.clear()
    }

    /**
     * Empties the cart with no follow-up step. Local state is still reset by onEmptyCartResponse
     * whatever the server answers.
     */
    fun resetOrderFlow(shouldForceEmpty: Boolean) {
        sendEmptyCartRequest(shouldForceEmpty)
    }

    /**
     * The empty-tray sheet and the callback run only on server success. On failure the local reset
     * has still happened, but onOrderSetupFinished is never invoked.
     */
    fun startNewOrderFlow(shouldForceEmpty: Boolean, onOrderSetupFinished: (() -> Unit)? = null) {
        sendEmptyCartRequest(shouldForceEmpty, object : OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: EmptyCartRequest, baseResponse: EmptyCartResponse) {
                super.onSuccess(requestName, baseServerRequest, baseResponse)
                EmptyTrayBottomSheet().show(true)
                onOrderSetupFinished?.invoke()
            }

            override fun onFailure(requestName: String, baseServerRequest: EmptyCartRequest, serverRequestFailure: ServerRequestFailureResponse) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
    }

    /**
     * A thin pass-through: the caller's listener receives the cancel result directly, with no
     * local state changed here.
     */
    fun sendCancelOrderRequest(orderId: String, isTimeout: Boolean, onServerRequestDoneListener: OnServerRequestDoneListener<CancelOrderServerRequest, CancelOrderResponse>) {
        app().requestManager.addToRequestQueue(CancelOrderServerRequest(orderId, isTimeout, onServerRequestDoneListener))
    }

    /**
     * Mirrors startDineInFlow: it forces the cart empty and, on success only, sets pickup channel
     * "4".
     */
    fun startDeliveryFlow() {
        sendEmptyCartRequest(true, object : OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: EmptyCartRequest, baseResponse: EmptyCartResponse) {
                sendSetPickUpChannelRequestDelivery("4")
            }

            override fun onFailure(requestName: String, baseServerRequest: EmptyCartRequest, serverRequestFailure: ServerRequestFailureResponse) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
    }

    /**
     * On success it marks the order as a delivery order and pushes DeliveriesFragment. Unlike the
     * restaurant variant, a login error gets only the default failure handling.
     */
    fun sendSetPickUpChannelRequestDelivery(selectedOrderType: String) {
        val request = SetPickUpChannelRequest(SetPickUpChannelRequestData(selectedOrderType), object : OnServerRequestDoneListener<SetPickUpChannelRequest, SetPickUpChannelResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: SetPickUpChannelRequest, baseResponse: SetPickUpChannelResponse) {
                shouldShowCompensationExpireMessage = baseResponse.shouldShowCompensationExpireMessage
                currentOrder.selectedOrderType = OrderConstants.ORDER_TYPE_DELIVERY
                currentOrder.pickupChannel = "" + selectedOrderType
                orderType = selectedOrderType
                app().currentActivity?.pushFragment(DeliveriesFragment(), PushFragmentOption(shouldForceFragment = true,
                    shouldAnimate = true, shouldClearFragmentsBackstack = false, shouldAddToBackStack = true))
            }

            override fun onFailure(requestName: String, baseServerRequest: SetPickUpChannelRequest, serverRequestFailure: ServerRequestFailureResponse) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * Returns the AddItemResponse entries found in itemsMap for the given keys and removes every
     * key from both local maps. Keys with no entry are still removed but are not returned. For
     * keys [A, C] where only A is in itemsMap, the result is A's response alone.
     * compensationRelatedItemMap must be non-null.
     */
    fun getAddItemsResponseRemoved(itemsKey: List<String>): List<AddItemResponse> {
        val order = app().orderManager.currentOrder
        val itemsRemoved = mutableListOf<AddItemResponse>()
        for (itemKey in itemsKey) {
            val addItemResponse = order.itemsMap[itemKey]
            if (addItemResponse != null) {
                itemsRemoved.add(addItemResponse)
            }
            order.itemsMap.remove(itemKey)
            order.compensationRelatedItemMap!!.remove(itemKey)
        }
        return itemsRemoved
    }

    /**
     * The key is first expanded to include linked compensation items, so the server removes them
     * together. On success the cart posted from the response replaces the local one. Then the
     * local maps are cleaned and one remove_from_cart event is logged per removed entry.
     */
    fun sendRemoveItemRequest(itemKey: String, cartItem: CartItem?) {
        val itemsKey: List<String> = geItemKeyAndCompensationKeyList(itemKey)
        val request = RemoveItemRequest(RemoveItemRequestData(itemsKey.toMutableList()), object : OnServerRequestDoneListener<RemoveItemRequest, RemoveItemResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: RemoveItemRequest, baseResponse: RemoveItemResponse) {
                app().orderManager.currentOrder.cart.postValue(baseResponse.updatedCart)

                itemsKey?.let { keys ->
                    getAddItemsResponseRemoved(keys).forEach { itemRemoved ->
                        val eventMap = Bundle().apply {
                            putString("item_info_quantity", "1")
                            putString("item_info_item_name", itemRemoved.mainMeitAppName)
                            putString("item_info_item_id", itemRemoved.itemKey)
                            // Every event carries quantity "1" and the price of the single
                            // cartItem passed in, even when several linked keys are removed.
                            putString("item_info_price", cartItem?.price)
                            putString("item_info_currency", "ILS")
                        }
                        AnalyticsManager.getInstance().sendEventToAnalytics("remove_from_cart", eventMap, null, null)
                    }
                }
            }

            // A failed removal changes nothing locally, so itemsMap still holds the keys and the
            // cart LiveData keeps its last value.
            override fun onFailure(requestName: String, baseServerRequest: RemoveItemRequest, serverRequestFailure: ServerRequestFailureResponse) {}
        })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * Duplicating asks the server for amount more units of the tray line; reducing removes the line.
     */
    fun sendItemDuplicateOrReduce(itemKey: String, cartItem: CartItem?, amount: Int, isDuplicate: Boolean) {
        // Reducing ignores amount and removes the whole line, together with its compensation keys.
        if (!isDuplicate) {
            sendRemoveItemRequest(itemKey, cartItem)
            return
        }
        // amount is sent as its decimal string. On success the returned item is merged through
        // onGetItemResponse. No onFailure override is given, so the listener's default applies.
        val request = DuplicateItemRequest(DuplicateItemRequestData(itemKey, amount.toString()), object : OnServerRequestDoneListener<DuplicateItemRequest, AddItemResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: DuplicateItemRequest, baseResponse: AddItemResponse) {
                onGetItemResponse(baseResponse)
            }
        })
        app().requestManager.addToRequestQueue(request)
    }

    // Collects the given item keys together with their linked compensation keys.
    fun geItemKeyAndCompensationKeyList(vararg itemsKey: String): List<String> {
        val setToRemove: MutableSet<String> = HashSet()
        var theCompensationItemKeyToRemove = ""
        for (itemKey in itemsKey) {
            var theItemKeyToRemove = itemKey
            if (currentOrder.isContainsCompensation(theItemKeyToRemove))
            {
                theCompensationItemKeyToRemove = theItemKeyToRemove
                theItemKeyToRemove = currentOrder.getItemKeyByCompensationKey(theItemKeyToRemove)
            }
            else {
                val addItemResponse = currentOrder.itemsMap!![theItemKeyToRemove]

                if (addItemResponse != null) {
                    theCompensationItemKeyToRemove = addItemResponse.compensationItemKey
                }
            }

            if (theItemKeyToRemove.isNotEmpty()) {
                setToRemove.add(theItemKeyToRemove)
            }

            if (theCompensationItemKeyToRemove.isNotEmpty()) {
                setToRemove.add(theCompensationItemKeyToRemove)
            }
            val compensationMap = app().orderManager.currentOrder.compensationRelatedItemMap
            if (compensationMap != null) {
                for ((key, value) in compensationMap) {
                    if (value.isNotEmpty() && (value == theItemKeyToRemove || value == theCompensationItemKeyToRemove)) {
                        setToRemove.add(key)
                    }
                }
            }
        }
        return setToRemove.toMutableList()
    }

    /**
     * An existing key is overwritten. A null LiveData value is replaced by a new empty map before
     * insertion.
     */
    fun addOrderToOnGoingList(key: String, order: Order) {
        val ongoingOrderMap = ongoingOrdersLiveData.value ?: linkedMapOf()
        ongoingOrderMap[key] = order
        ongoingOrdersLiveData.postValue(ongoingOrderMap)
    }

    /**
     * A missing key still triggers a post, so observers are notified even when nothing changed.
     */
    fun removeOrderFromOnGoingList(key: String) {
        val ongoingOrderMap = ongoingOrdersLiveData.value ?: linkedMapOf()
        ongoingOrderMap.remove(key)
        ongoingOrdersLiveData.postValue(ongoingOrderMap)
    }

    /**
     * If the order status screen is showing, the make-order time is saved before the request is
     * queued.
     */
    fun makeOrderRequest(storeIndex: String, orderIdForServer: String, relevantOrder: Order) {
        if (app().currentActivity?.fragmentShowing is OrderStatusFragment) {
            (app().currentActivity?.fragmentShowing as OrderStatusFragment).saveMakeOrderTimeToDisk()
        }
        val request = MakeOrderServerRequest(orderIdForServer, storeIndex, "", object : OnServerRequestDoneListener<MakeOrderServerRequest, MakeOrderResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: MakeOrderServerRequest, baseResponse: MakeOrderResponse) {
                // A non-empty 3DS url defers confirmation until the payment web view reports
                // success. Without one, the order is confirmed immediately.
                if (baseResponse.url3ds != null && !baseResponse.url3ds.isNullOrEmpty()) {
                    val paymentWebViewFragment = PaymentWebViewFragment()
                    paymentWebViewFragment.isDoPayment = false
                    paymentWebViewFragment.url = baseResponse.url3ds!!
                    paymentWebViewFragment.paymentMethodTypeId = (relevantOrder.orderIdForServer)
                    paymentWebViewFragment.onMakeOrder3DSListener = object : PaymentWebViewFragment.OnMakeOrder3DSListener {
                        override fun onMakeOrderSuccess(response: MakeOrderResponse) {
                            // Confirmation receives the original make-order response, not the
                            // response handed back by the web view.
                            confirmOrderRequest(relevantOrder, baseResponse)
                        }

                        override fun onMakeOrderFailed(response: MakeOrderResponse) {
                            app().mcPaymentManager.handleMakeOrderFailure()
                        }
                    }

                    app().currentActivity?.pushFragment(paymentWebViewFragment)

                    // On the 3DS path the balance is updated right away. On the direct path it is
                    // updated later in handleConfirmOrderSuccess, from the same response.
                    if (!baseResponse.mcmoneyBalance.isNullOrEmpty()) {
                        app().userManager.user?.mcCoinsBalance = baseResponse.mcmoneyBalance
                    }
                } else {
                    confirmOrderRequest(relevantOrder, baseResponse)
                }
            }

            // On failure it shows the start cooking button again, registers the network receiver
            // again, resets the shared changed flag and returns to the main screen with the back
            // stack cleared.
            override fun onFailure(requestName: String, baseServerRequest: MakeOrderServerRequest, serverRequestFailure: ServerRequestFailureResponse) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)

                if (app().currentActivity?.fragmentShowing is OrderStatusFragment) {
                    (app().currentActivity?.fragmentShowing as OrderStatusFragment).startCookingButton.setVisibility(View.VISIBLE)
                }
                if (app().currentActivity is UnifiedMcActivity) {
                    (app().currentActivity as UnifiedMcActivity).registerToNetworkStateChangedReceiver()
                }
                WifiScanReceiver.isOngoingsOrdersChanged = false

                app().currentActivity?.pushFragment(MainFragmentNewDesign(), PushFragmentOption(shouldForceFragment = true,
                    shouldAnimate = true, shouldClearFragmentsBackstack = true, shouldAddToBackStack = true))
            }
        })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * The UI is told that confirmation started before the request is queued. A successful response
     * flagged isTimeout is treated exactly like a transport failure.
     */
    fun confirmOrderRequest(order: Order, makeOrderResponse: MakeOrderResponse) {
        sendOrderStatusToUi(order.orderIdForServer, WifiScanReceiver.CONFIRM_ORDER_STARTED_KEY, WifiScanReceiver.CONFIRM_ORDER_STARTED)

        val request = ConfirmOrderServerRequest(order.orderIdForServer, object : OnServerRequestDoneListener<ConfirmOrderServerRequest, ConfirmOrderResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: ConfirmOrderServerRequest, baseResponse: ConfirmOrderResponse) {
                if (!baseResponse.isTimeout) {
                    handleConfirmOrderSuccess(order, makeOrderResponse, baseResponse)
                } else {
                    handleConfirmOrderFailure(order, makeOrderResponse)
                }
            }

            override fun onFailure(requestName: String, baseServerRequest: ConfirmOrderServerRequest, serverRequestFailure: ServerRequestFailureResponse) {
                // The local failure handling runs before the default failure handling.
                handleConfirmOrderFailure(order, makeOrderResponse)
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * Copies the display id, status and table-service flag from the confirm response into the
     * order. orderStatus must be non-null. It then persists ongoing orders, broadcasts success
     * with the order id and the make-order message, and releases one wifi lock count. Finally it
     * clears the back stack and opens the tracker.
     */
    private fun handleConfirmOrderSuccess(order: Order, makeOrderResponse: MakeOrderResponse, confirmOrderResponse: ConfirmOrderResponse) {
        order.orderIdForDisplay = (confirmOrderResponse.orderIdForServer)
        order.orderStatus = (confirmOrderResponse.orderStatus!!)
        order.isServeToTable = (confirmOrderResponse.isTableServiceEnabled)

        WifiScanReceiver().saveOngoingOrders(true, true)
        val data = HashMap<String, String>()
        data[WifiScanReceiver.CONFIRM_ORDER_SUCCESS_KEY] = WifiScanReceiver.CONFIRM_ORDER_SUCCESS
        data[WifiScanReceiver.ORDER_ID_FOR_SERVER_KEY] = confirmOrderResponse.orderIdForServer.toString()
        data[WifiScanReceiver.ORDER_MESSAGE] = makeOrderResponse.message.toString()
        sendOrderStatusToUi(order.orderIdForServer, data)
        countDownWifiProcessLocked()

        app().currentActivity?.clearAllFragmentsBackStack()

        // Asks whether the coins game is valid for this order id right after confirmation.
        app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(order.orderIdForServer)

        if (!makeOrderResponse.mcmoneyBalance.isNullOrEmpty()) {
            app().userManager.user?.mcCoinsBalance = makeOrderResponse.mcmoneyBalance
        }

        app().currentActivity?.pushFragment(TrackerRestaurantFragment(order), PushFragmentOption(shouldForceFragment = true, shouldAnimate = false, shouldClearFragmentsBackstack = false, shouldAddToBackStack = true))
    }

    /**
     * Does nothing unless the app is in the foreground. Each map entry becomes a string extra next
     * to the order id on one ORDER_STATUS_CHANGED_RECEIVER broadcast.
     */
    private fun sendOrderStatusToUi(orderId: String, data: HashMap<String, String>) {
        if (BaseApplication.isAppInForeground) {
            val mIntent = Intent(WifiScanReceiver.ORDER_STATUS_CHANGED_RECEIVER)
            mIntent.putExtra(WifiScanReceiver.ORDER_ID, orderId)
            for (key in data.keys) {
                mIntent.putExtra(key, data[key])
            }
            app().applicationContext.sendBroadcast(mIntent)
        }
    }

    private fun handleConfirmOrderFailure(order: Order, makeOrderResponse: MakeOrderResponse) {
        if (!BaseApplication.isAppInForeground) {
            sendOrderStatusToUi(order.orderIdForServer, WifiScanReceiver.CONFIRM_ORDER_SUCCESS_KEY, WifiScanReceiver.CONFIRM_ORDER_FAILURE)
        }

        showTryAgainConfirmOrderAlert(order, makeOrderResponse)
    }

    /**
     * Asks the UI to show its start cooking alert by broadcasting START_COOKING_ALERT_SHOWN under
     * START_COOKING_ALERT_SHOW_KEY for this order.
     */
    private fun showTryAgainConfirmOrderAlert(order: Order, makeOrderResponse: MakeOrderResponse) {
        sendOrderStatusToUi(order.orderIdForServer, WifiScanReceiver.START_COOKING_ALERT_SHOW_KEY, WifiScanReceiver.START_COOKING_ALERT_SHOWN)
    }

    /**
     * Decrements the shared static counter and clamps it at zero, so extra releases cannot go
     * negative. For example, 2 becomes 1, and 0 becomes -1 and is then set back to 0.
     */
    private fun countDownWifiProcessLocked() {
        WifiScanReceiver.wifiProcessLocked--

        if (WifiScanReceiver.wifiProcessLocked < 0) {
            WifiScanReceiver.wifiProcessLocked = 0
        }
    }

    /**
     * The single-extra form of the broadcast above, with the same foreground-only rule.
     */
    private fun sendOrderStatusToUi(orderId: String, key: String, status: String) {
        if (BaseApplication.isAppInForeground) {
            val mIntent = Intent(WifiScanReceiver.ORDER_STATUS_CHANGED_RECEIVER)
            mIntent.putExtra(WifiScanReceiver.ORDER_ID, orderId)
            mIntent.putExtra(key, status)
            app().applicationContext.sendBroadcast(mIntent)
        }
    }

    /**
     * Wraps the caller's optional listener. The local reset runs before the listener in both
     * outcomes, so callers see a fresh Order inside their callbacks. shouldForceEmpty is passed to
     * the server unchanged.
     */
    fun sendEmptyCartRequest(
        shouldForceEmpty: Boolean,
        listener: OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse>? = null
    ) {
        val request = EmptyCartRequest(EmptyCartRequestData(shouldForceEmpty), object : OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: EmptyCartRequest, baseResponse: EmptyCartResponse) {
                onEmptyCartResponse()
                listener?.onSuccess(requestName, baseServerRequest, baseResponse)
            }

            override fun onFailure(requestName: String, baseServerRequest: EmptyCartRequest, serverRequestFailure: ServerRequestFailureResponse) {
                onEmptyCartResponse()
                listener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * Replacing currentOrder also nulls the old cart through its setter. The payment LiveData
     * values are posted as null, and the selected store is posted as an empty Store, not null.
     * Setting selectedPackingType to null clears finishedPackingTypeSelection as well.
     */
    fun onEmptyCartResponse() {
        app().orderManager.currentOrder = Order()
        app().storeMenuManager.storeMenu = null
        app().mcPaymentManager.isContinuePayment.postValue(null)
        app().mcPaymentManager.shouldUseMccoins.postValue(null)
        app().mcPaymentManager.doPaymentResponse.postValue(null)
        app().mcPaymentManager.approveDuplicateOrder.postValue(null)
        app().orderManager.didChooseCar = false
        app().orderManager.selectedPackingType = null
        app().orderManager.isServeToCarFlow = false
        app().storesManager.selectedStoreLiveData.postValue(Store())
        app().mcPaymentManager.isSoldierOrderInServer = false
        app().mcPaymentManager.mcWalletAvailable = false
        app().carManager.carVerificationNotes = ""
        app().mcPaymentManager.mcWalletAvailable = false
    }

    /**
     * Polls only when all three conditions hold: the status is in make or ready mode, the order is
     * a store order, and PaymentMethodType.isPaymentPaypalCreditOrClub accepts the payment method
     * id.
     */
    open fun pullOrderStatusIfNeeded(order: Order) {
        val orderIdForServer = order.orderIdForServer
        val orderStatus = order.orderStatus
        val selectedPaymentMethodId = order.selectedPaymentMethodId
        val selectedOrderType = order.selectedOrderType
        if (Order.isInMakeOrReadyMode(orderStatus) &&
            selectedOrderType == OrderConstants.ORDER_TYPE_STORE && PaymentMethodType.isPaymentPaypalCreditOrClub(selectedPaymentMethodId)
        ) {
            pullOrderStatus(orderIdForServer, order.orderStatusUrl)
        }
    }

    /**
     * Polling also requires a loaded generalDeclaration with isGetOrderStatusEnabled. The url may
     * be null and is passed on as is.
     */
    private fun pullOrderStatus(orderId: String, url: String?) {
        val generalDeclaration = app().generalDeclaration
        if (generalDeclaration!= null && generalDeclaration.isGetOrderStatusEnabled()) {
            app().orderStatusManager.sendGetOrderStatusRequest(orderId, url)
        }
    }

    /**
     * For each incoming order it may poll status, then keeps the order in the ongoing map when its
     * channel and status fit the pending, make, ready, taken or future mode, or when its status is
     * "4". The map is posted once per kept order and saved to disk once after the loop.
     */
    fun updateOngoingOrders(orders: List<Order>) {
        for (order in orders) {
            val pickupChannel: String = order.pickupChannel
            val orderStatus: String = order.orderStatus
            val isOrderWithFutureStatus = Order.isInPendingMakeOrReadyFutureMode(pickupChannel, orderStatus)
            if (isOrderWithFutureStatus && !currentOrder.isOrderSelected()) {
                order.pickupChannel
            }
            // Orders whose expiration time has passed are still considered for the ongoing map,
            // but they are never polled.
            if (!order.isExpirationTimePassed) {
                pullOrderStatusIfNeeded(order)
            }
            if (Order.isInPendingMakeReadyTakenFutureMode(pickupChannel, orderStatus) ||
                orderStatus == "4"
            ) {
                // If the LiveData holds null, put does nothing and null is posted again.
                val ongoingOrdersMap = ongoingOrdersLiveData.value
                ongoingOrdersMap?.put(order.orderIdForServer, order)
                ongoingOrdersLiveData.postValue(ongoingOrdersMap)
            }
        }
        saveOngoingOrdersToDisk()
    }

    /**
     * Backed by a set, so adding the same listener twice still fires it only once.
     */
    fun addOnOrderSetupFinishedListener(listener: OnOrderSetupFinishedListener) {
        onOrderSetupFinishedListeners.add(listener)
    }

    private fun saveOngoingOrdersToDisk() {
        saveOngoingOrdersToDisk(false)
    }

    private fun saveOngoingOrdersToDisk(removeOngoingOrders: Boolean) {
        saveOngoingOrdersToDisk(removeOngoingOrders, null)
    }

    /**
     * All overloads end here and hand persistence to
     * SharedPreferencesHandler.increaseOngoingOrdersToDisk, built with app().
     */
    private fun saveOngoingOrdersToDisk(
        removeOngoingOrders: Boolean,
        ongoingOrdersSavedListener: SharedPreferencesHandler.NewOnOngoingOrdersSavedListener?
    ) {
        SharedPreferencesHandler(app()).increaseOngoingOrdersToDisk()
    }

    /**
     * Posts the server cart and stores the response under its itemKey, overwriting any earlier
     * entry. geItemKeyAndCompensationKeyList and getAddItemsResponseRemoved later read this map.
     */
    fun onGetItemResponse(addItemResponse: AddItemResponse) {
        app().orderManager.currentOrder.cart.postValue(addItemResponse.cart)
        currentOrder.itemsMap.put(addItemResponse.itemKey, addItemResponse)
    }

    /**
     * Nothing happens when there is no current activity. Choosing a table sends the set request
     * and logs an analytics event. Cancelling unsets the table only when one is already chosen.
     */
    fun showInsertTableNumDialog(order: Order) {
        app().currentActivity?.let {
            val fragment = ServeToTableFragment().apply {
                onTableSelected = { tableNum ->
                    sendSetOrderTableServerRequest(order, tableNum)
                    AnalyticsManager.getInstance().sendEventToAnalytics("delivery_table_number", null, null, null)
                }

                onCancelTable = {
                    if (!currentOrder.chosenTableNumber.value.isNullOrBlank()) {
                        sendUnsetOrderTableRequest(order)
                    }
                }
            }

            it.pushFragment(
                fragment, PushFragmentOption(
                    shouldForceFragment = true,
                    shouldAnimate = true,
                    shouldClearFragmentsBackstack = false,
                    shouldAddToBackStack = true
                )
            )
        }
    }

    private fun sendUnsetOrderTableRequest(order: Order) {
        val request = UnsetOrderTableRequest(UnsetOrderTableRequestData(order.orderIdForServer), onServerRequestDoneListener = object : OnServerRequestDoneListener<UnsetOrderTableRequest, UnsetOrderTableResponse> {
                override fun onSuccess(requestName: String, baseServerRequest: UnsetOrderTableRequest, baseResponse: UnsetOrderTableResponse) {
                    // The local table number becomes whatever the server returns after the unset.
                    // A status poll follows if the order qualifies.
                    currentOrder.chosenTableNumber.value = baseResponse.tableNumber
                    pullOrderStatusIfNeeded(currentOrder)
                }

                override fun onFailure(requestName: String, baseServerRequest: UnsetOrderTableRequest, serverRequestFailure: ServerRequestFailureResponse) {
                    super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }
            })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * The table number is stored on the order only after the server accepts it. A failure leaves
     * the previous value in place.
     */
    open fun sendSetOrderTableServerRequest(order: Order, tableNum: String) {
        val request = SetOrderTableServerRequest(SetOrderTableRequestData(order.orderIdForServer, tableNum), onServerRequestDoneListener = object : OnServerRequestDoneListener<SetOrderTableServerRequest, BlankResponse> {
                override fun onSuccess(requestName: String, baseServerRequest: SetOrderTableServerRequest, baseResponse: BlankResponse) {
                    order.chosenTableNumber.value = tableNum
                }

                override fun onFailure(requestName: String, baseServerRequest: SetOrderTableServerRequest, serverRequestFailure: ServerRequestFailureResponse) {
                    super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }
            })
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * SingletonHolder gets the no-argument constructor reference and supplies a shared instance
     * through the companion.
     */
    companion object : SingletonHolder<OrderManager>(::OrderManager)
}
