/*
 * Tracks the status of placed orders by polling, either by fetching a status URL with JsonTask on
 * the AsyncTask thread pool or by queuing a GetOrderStatusServerRequest when no URL is given. Each
 * reply goes through a wrapping listener that, on the UI thread, compares it with the cached
 * reply, updates the matching ongoing order, caches the reply and then forwards it to the caller's
 * listener. A Handler runnable repeats the request at the interval in the general declaration
 * until it is stopped or restarted. It also shows the "you are sure in store" confirmation that
 * drops the geofence and sends the order.
 */
package il.co.calrivia.mcdonalds.managers

import android.os.AsyncTask
import android.os.Handler
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.OrderConstants
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.server_requests.GetOrderStatusServerRequest
import il.co.calrivia.mcdonalds.server_responses.OrderStatusResponse
import il.co.calrivia.mcdonalds.utils.JsonTask
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton

class OrderStatusManager: McBaseManager(){
    private val SORT_ORDER = 100

    private val FILE_NAME = "PullOrdersStatusService"
    val ORDER_ID = "orderId"
    val URL = "url"
    private val orderStatusRefreshHandler = Handler()
    private var orderStatusRefreshRunnable: Runnable? = null
    /**
     * Last reply per order id, used both to detect status changes and to carry the sampling flag
     * forward.
     */
    var orderStatusResponses: LinkedHashMap<String, OrderStatusResponse>? = null


    fun showYouAreSureInStoreDialog(store: Store?, order: Order?) {
        val translations = app().appManager.translations
        // The store and its name must be non-null, or the !! throws a NullPointerException before
        // any dialog is shown.
        val message = "${translations.getTranslation  ("mobile_alert_message_you_are_sure_in_store")} ${store?.name!!}?"
        app().dialogManager.showTwoChoiceDialog(
            "", message, DialogButton(text = translations.getTranslation("mobile_alert_btn_yes")) { dialog, which ->
                dialog?.dismiss()
                AnalyticsManager.getInstance()
                    .sendEventToAnalytics("takeaway_order_waiting", null, null, null)
                AnalyticsManager.getInstance()
                    .sendEventToAnalytics("approve_im_on_my_way", null, null, null)
                // Only "yes" removes the geofence and sends the order; "no" just closes the
                // dialog.
                app().geoFenceManager.removeGeoFence(app().orderManager.currentOrder)
                // Nothing is sent when the order or its server id is null.
                order?.orderIdForServer?.let {
                    app().orderManager.makeOrderRequest(store.storeIndex, it, order)
                }
            }, negativeButton = DialogButton(text = translations.getTranslation("mobile_alert_btn_no"))
        )
    }

    /**
     * Passes a null listener, so the reply still updates and caches the status through the
     * wrapping listener, but no caller is told.
     */
    fun sendGetOrderStatusRequest(orderId: String?, url: String?) {
        if (orderId == null) return
        else {
            sendGetOrderStatusRequest(orderId, url, null)
        }
    }

    /**
     * The listener is queued as given, without the wrapping. So when this overload is called
     * directly, the status cache and the ongoing orders are not updated.
     */
    fun sendGetOrderStatusRequest(orderId: String?, onServerRequestDoneListener: OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse>?) {
        if (orderId == null) return
        val getOrderStatusServerRequest = GetOrderStatusServerRequest(
            orderId,onServerRequestDoneListener
        )
        app().requestManager.addToRequestQueue(getOrderStatusServerRequest)
    }

    fun sendGetOrderStatusRequest(orderId: String, url: String?, onServerRequestDoneListener: OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse>?) {
        // A non-empty URL selects the direct fetch. A null or empty URL falls back to the queued
        // server request. Both paths wrap the caller's listener.
        if (!url.isNullOrEmpty()) sendGetOrderStatusRequestS3(orderId, url, getOrderStatusRequestDoneListener(onServerRequestDoneListener))
        else sendGetOrderStatusRequest(orderId, getOrderStatusRequestDoneListener(onServerRequestDoneListener))
    }

    private fun sendGetOrderStatusRequestS3(orderId: String?, url: String, onServerRequestDoneListener: OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse>?) {
        // This request object only gives JsonTask something to pass back to the listener. It is
        // never queued, and a null id becomes an empty string.
        val getOrderStatusServerRequest = GetOrderStatusServerRequest(
            orderId ?: "",onServerRequestDoneListener
        )
        JsonTask<GetOrderStatusServerRequest, OrderStatusResponse>(onServerRequestDoneListener,orderId,getOrderStatusServerRequest).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
    }

    fun getOrderStatusRequestDoneListener(onServerRequestDoneListener: OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse>?) = object : OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse> {

        override fun onSuccess(
            requestName: String,
            baseServerRequest: GetOrderStatusServerRequest,
            baseResponse: OrderStatusResponse
        ) {
            // If the current activity is missing or is not a UnifiedMcActivity, the reply is
            // dropped: nothing is cached and the caller's listener is not called.
            if (app().currentActivity != null && app().currentActivity is UnifiedMcActivity) {
                val mcActivity = app().currentActivity
                mcActivity?.runOnUiThread {
                    // This must run before saving. Saving first would overwrite the cached status,
                    // so every reply would look unchanged.
                    updateOrderStatusResponse(baseResponse)
                    saveOrderStatusResponse(baseResponse)
                    onServerRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse)
                }
            }
        }

        override fun onFailure(
            requestName: String,
            request: GetOrderStatusServerRequest,
            response: ServerRequestFailureResponse
        ) {
            // Only the interface's default handling runs. The caller's listener gets no failure
            // callback.
            super.onFailure(requestName, request, response)
        }
    }

    private fun saveOrderStatusResponse(orderStatusResponse: OrderStatusResponse) {
        val oldOrderStatusResponse = orderStatusResponses?.get(orderStatusResponse.id)
        // The sampling flag is only copied forward when it was true, so a new reply can never
        // clear a started sampling state.
        if (oldOrderStatusResponse?.isSamplingStarted == true) {
            // keep the sampling state of the previous response
            orderStatusResponse.isSamplingStarted = oldOrderStatusResponse.isSamplingStarted
        }
        orderStatusResponses?.put(orderStatusResponse.id, orderStatusResponse)
    }

    private fun updateOrderStatusResponse(orderStatusResponse: OrderStatusResponse) {
        // When the status is the same as the cached one, the order is left as it is and no sound
        // or analytics fire.
        if (isOrderStatusChanged(orderStatusResponse)) {
            val orderStatus = orderStatusResponse.orderStatus
            val orderListLiveData = app().orderManager.ongoingOrdersLiveData.value
            val order: Order? = orderListLiveData?.get(orderStatusResponse.id)
            order?.isVerify3DSForSoldier = orderStatusResponse.isVerify3DSForSoldier
            // Only the statuses "7" and "4" are copied onto the order. "5" triggers the ready
            // notification.
            when (orderStatus) {
                "7" -> order?.orderStatus = orderStatusResponse.orderStatus
                "4" -> order?.orderStatus = orderStatusResponse.orderStatus
                "3" -> if (app().currentActivity != null) {
                    if (app().sessionData != null) {
                        if (order != null && order.isSoldierOrder && order.isServeToTable) {
                        }
                    }
                }
                "6" -> {
                }
                "5" -> {
                    showOrderReadyDialog(orderStatusResponse)
                }
                "16" -> if (order != null && order.selectedOrderType == OrderConstants.ORDER_TYPE_FUTURE_DELIVERY) {
                }
            }
        }
    }

    private fun isOrderStatusChanged(orderStatusResponse: OrderStatusResponse): Boolean {
        val oldStatusResponse = orderStatusResponses?.get(orderStatusResponse.id)
        // With no cached reply the old status is treated as empty. So the first reply, for example
        // "4", counts as a change, while "4" followed by "4" does not.
        val oldOrderStatus: String = oldStatusResponse?.orderStatus ?: ""
        return orderStatusResponse.orderStatus != oldOrderStatus
    }

    private fun showOrderReadyDialog(orderStatusResponse: OrderStatusResponse) {
        val orderListLiveData = app().orderManager.ongoingOrdersLiveData.value
        val order: Order? = orderListLiveData?.get(orderStatusResponse.id)

        // The sound and the analytics event only fire when the order is ongoing, has a
        // notification map, and that map has no entry for the current status.
        if (order?.notificationHashMap == null) return
        else if (!order.notificationHashMap!!.containsKey(orderStatusResponse.orderStatus)) {
            app().mediaPlayerManager.playNotificationSound(R.raw.sound) {
            }
            AnalyticsManager.getInstance()
                .sendEventToAnalytics("takeaway_popup", null, null, null)
        }
    }


    fun startRefreshingOrderStatus(
        orderIdForServer: String,
        orderStatusUrl: String
    ) {
        // Any pending poll is cancelled and the runnable is rebuilt for the id and URL passed on
        // this call.
        orderStatusRefreshRunnable?.let { orderStatusRefreshHandler.removeCallbacks(it) }
        orderStatusRefreshRunnable = getOrderStatusRefreshRunnable(orderIdForServer, orderStatusUrl)
        // Runs the first poll at once; later polls are scheduled by the runnable itself, so
        // only one polling chain runs at a time.
        orderStatusRefreshRunnable!!.run()
    }

    private fun getOrderStatusRefreshRunnable(
        orderIdForServer: String,
        orderStatusUrl: String
    ): Runnable {
        return  Runnable {
            // The finally block reschedules even when sending throws, so one failed attempt does
            // not end the polling.
            try {
                sendGetOrderStatusRequest(orderIdForServer, orderStatusUrl)
            } finally {
                val generalDeclaration = app().generalDeclaration
                // With no general declaration, nothing is posted and polling stops after this run.
                generalDeclaration?.let {
                    val refreshOrderStatusPagesInterval = generalDeclaration.refreshOrderStatusPagesInterval
                    // The delay is in milliseconds. The field is read when the post happens, and
                    // that field is this runnable as long as no later start has replaced it.
                    orderStatusRefreshHandler.postDelayed(orderStatusRefreshRunnable!!,refreshOrderStatusPagesInterval)
                }
            }
        }
    }

    fun stopRefreshingOrderStatus() {
        // Does nothing if polling was never started, since the runnable is still null.
        orderStatusRefreshRunnable?.let { orderStatusRefreshHandler.removeCallbacks(it) }
    }

    /**
     * Returns the fixed value 100.
     */
    fun getSortOrder(): Int {
        return SORT_ORDER
    }
    companion object: SingletonHolder<OrderStatusManager>(::OrderStatusManager)
}
