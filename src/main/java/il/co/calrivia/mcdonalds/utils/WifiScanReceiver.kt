/*
 * Reacts to Wi-Fi scan broadcasts by picking the ongoing in-store orders that have status "2", a
 * qualifying payment method, an open store and no alert shown yet. It matches each order's store
 * network address against the scanned BSSIDs, or against a sentinel address when the scan finds
 * nothing and the distance is within range. On a match it shows a start-cooking dialog in the
 * foreground, or posts a notification in the background, and plays a sound once per round. A
 * positive answer chains a make-order request into a confirm-order request, whose result updates
 * the order, saves ongoing orders and broadcasts extras to the UI. The shared counter
 * wifiProcessLocked is raised when a flow starts and lowered when it ends, and new scans are
 * ignored while it is above zero.
 */
package il.co.calrivia.mcdonalds.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer.OnCompletionListener
import android.net.wifi.WifiManager
import android.os.Bundle
import android.widget.Toast
import il.co.calrivia.base.BaseApplication.AppState
import il.co.calrivia.base.BaseApplication.Companion.getAppState
import il.co.calrivia.base.BaseApplication.Companion.isAppInForeground
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.application.McApplication.Companion.app
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.OrderConstants
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment.Companion.POPUP_SHOWED
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment
import il.co.calrivia.mcdonalds.managers.PaymentMethodType.Companion.isPaymentPaypalCreditOrClub
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.mcdonalds.server_requests.ConfirmOrderServerRequest
import il.co.calrivia.mcdonalds.server_requests.MakeOrderServerRequest
import il.co.calrivia.mcdonalds.server_responses.ConfirmOrderResponse
import il.co.calrivia.mcdonalds.server_responses.MakeOrderResponse
import il.co.calrivia.mcdonalds.services.McDonaldsFirebaseService
import il.co.calrivia.mcdonalds.utils.RequestUtility.Companion.isNetworkAvailable
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.utils.DialogButton
import java.util.Locale

class WifiScanReceiver : BroadcastReceiver() {
    /**
     * Set on every receive and by checkMacAddressAndShowStartCookingAlert. sendOrderStatusToUi and
     * baseApplication read it with !!, so one of those entry points must run before either is
     * used.
     */
    private var context: Context? = null
    /**
     * Snapshot of the live data value taken at the start of each scan round; it may be null, which
     * yields no candidate orders.
     */
    private var ongoingOrders: LinkedHashMap<String, Order>? = null

    companion object {
        /**
         * When true as an order is about to be checked, checkOngoingOrdersStatusChanged resets it
         * and throws, ending the round. A positive dialog answer given while it is true is handled
         * as "later". A full pass over the orders resets it to false.
         */
        var isOngoingsOrdersChanged = false
        /**
         * Incremented when an alert or notification starts and decremented in the confirm-success
         * path, when the make-order request fails, when an alert is answered, or when the sound of
         * a background notification completes; it is clamped at zero so extra decrements cannot
         * drive it negative.
         */
        var wifiProcessLocked = 0
        /**
         * Action of the status broadcasts. ORDER_ID carries the server order id, and each *_KEY
         * below is an extra name whose value is one of the status constants declared next to it.
         */
        val ORDER_STATUS_CHANGED_RECEIVER = "il.co.calrivia.mcdonalds.utils.WifiScanReceiver"
        val ORDER_ID = "orderId"
        val ORDER_ID_FOR_SERVER_KEY = "orderIdForServer"
        val ORDER_MESSAGE = "orderMessage"
        val START_COOKING_ALERT_SHOW_KEY = "startCookingAlertShowKey"
        val START_COOKING_ALERT_SHOWN = "startCookingAlertShown"
        val START_COOKING_ALERT_CLICKED_KEY = "startCookingAlertClickedKey"
        val START_COOKING_ALERT_CLICKED_OK = "startCookingAlertOk"
        val START_COOKING_ALERT_CLICKED_LATER = "startCookingAlertLater"
        val MAKE_ORDER_KEY = "makeOrderKey"
        val MAKE_ORDER_SUCCESS = "makeOrderSuccess"
        val MAKE_ORDER_FAILURE = "makeOrderFailure"
        val CONFIRM_ORDER_STARTED_KEY = "confirmOrderKey"
        val CONFIRM_ORDER_STARTED = "confirmOrderValue"
        val CONFIRM_ORDER_SUCCESS_KEY = "confirmOrderSuccessKey"
        val CONFIRM_ORDER_SUCCESS = "confirmOrderSuccess"
        val CONFIRM_ORDER_FAILURE = "confirmOrderFailure"
        val CANCEL_ORDER_KEY = "cancelOrderKey"
        val CANCEL_ORDER_SUCCESS = "cancelOrderSuccess"
        val KEY_IS_POPUP_SHOW_FOR_ORDER = "IS_POPUP_SHOW_FOR_ORDER"
    }

    /**
     * Does nothing without a network or while a flow holds the lock. Any exception, including the
     * deliberate abort thrown on changed orders, is printed and swallowed here.
     */
    override fun onReceive(context: Context, intent: Intent) {
        this.context = context
        if (isNetworkAvailable(context) && wifiProcessLocked == 0) {
            try {
                handleWifiScan(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Throws(Exception::class)
    fun handleWifiScan(context: Context) {
        val app = McApplication.app
        this.context = context
        // The value may be null. getOrdersInPendingModeCashIdAndSeatInStore then returns an empty
        // list, and the method returns before any scan results are read.
        ongoingOrders = app.orderManager.ongoingOrdersLiveData.value
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val scanResults = wifiManager.scanResults
        val ordersInPendingModeCashIdAndSeatInStore = getOrdersInPendingModeCashIdAndSeatInStore(ongoingOrders)
        if (ordersInPendingModeCashIdAndSeatInStore.isEmpty()) return

        var shouldPlaySound = false
        // Every BSSID is checked against every candidate order. shouldPlaySound ends true if any
        // pair matched, so the sound is requested at most once per round.
        for (scanResult in scanResults) {
            val macAddress = scanResult.BSSID
            if (checkOrdersAndShowStartCookingAlert(ordersInPendingModeCashIdAndSeatInStore, macAddress))
                shouldPlaySound = true
        }

        // no networks found: fall back to the distance from the restaurant
        if (scanResults.isEmpty()) {
            // The !! throws if no general declaration is loaded, and onReceive catches it. For
            // example, with a threshold of 200 and a current distance of 150, 200 >= 150 holds and
            // the sentinel match runs.
            val distanceToShowWelcomePlay = app.generalDeclaration?.distanceFromRestaurantToShowWelcomePopup!!
            if (distanceToShowWelcomePlay >= OrderStatusFragment.distance &&
                checkOrdersAndShowStartCookingAlert(ordersInPendingModeCashIdAndSeatInStore, "InmanageMc"))
                shouldPlaySound = true
        }
        if (shouldPlaySound)
            // The listener saves orders and lowers the lock only when the app is in the
            // background, matching the notification path; in the foreground the dialog answer
            // lowers the lock instead.
            app.mediaPlayerManager.playNotificationSound(R.raw.sound, onCompletionListener)
    }

    /**
     * Keeps the map's insertion order. A null map gives an empty list.
     */
    fun getOrdersInPendingModeCashIdAndSeatInStore(ongoingOrders: LinkedHashMap<String, Order>?): List<Order> {
        val list: MutableList<Order> = ArrayList()
        if (ongoingOrders == null) return list

        for (key in ongoingOrders.keys) {
            val order = ongoingOrders[key]
            if (isOrdersInPendingModeCashIdAndSeatInStore(order)) list.add(order!!)
        }
        return list
    }

    /**
     * A null order or a null status turns into the string "null", which can never equal "2". The
     * store must be open at the current time with the server offset.
     */
    private fun isOrdersInPendingModeCashIdAndSeatInStore(order: Order?): Boolean {
        val orderStatus = order?.orderStatus.toString()
        val selectedPaymentMethodId = order?.selectedPaymentMethodId.toString()
        val isInStore = order?.selectedStore?.isOpen(TimeManager.getCurrentTimeWithOffsetInMillis()) == true
        return order != null && order.selectedOrderType == OrderConstants.ORDER_TYPE_STORE && orderStatus == "2" &&
            isPaymentPaypalCreditOrClub(selectedPaymentMethodId) &&
            !order.isStartCookingAlertShown && isInStore && !order.isSoldierOrder
    }

    @Throws(Exception::class)
    private fun checkOrdersAndShowStartCookingAlert(ordersPendingModeAndNotCashId: List<Order>,
                                                    macAddress: String): Boolean {
        var shouldPlaySound = false
        for (order in ordersPendingModeAndNotCashId) {
            // Runs before each order, so a change flagged mid-loop skips the remaining orders and
            // propagates out of handleWifiScan.
            checkOngoingOrdersStatusChanged()
            val playSound = checkMacAddressAndShowStartCookingAlert(context, order, macAddress)
            // Set for every checked order, whether it matched or not.
            POPUP_SHOWED = true
            if (playSound) shouldPlaySound = true
        }
        // Reached only when the whole loop ran without the abort.
        isOngoingsOrdersChanged = false
        return shouldPlaySound
    }

    @Throws(Exception::class)
    private fun checkOngoingOrdersStatusChanged() {
        if (isOngoingsOrdersChanged) { // going into changed status, finish work and wait to next work
            isOngoingsOrdersChanged = false
            throw Exception("the ongoing orders changed finish the search wifi and wait to next round")
        }
    }

    /**
     * Returns true when an alert or notification was triggered. It stores the context itself
     * because it is public and may be called outside onReceive.
     */
    fun checkMacAddressAndShowStartCookingAlert(context: Context?, order: Order?,
                                                macAddress: String): Boolean {
        this.context = context
        val store = order?.selectedStore ?: return false
        // A store without an address never alerts, not even through the sentinel path.
        if (store.macAddress == null) return false

        // "InmanageMc" stands for being near the store without a matching network
        if (macAddress.equals("InmanageMc", ignoreCase = true) &&
            !isOrdersInPendingModeCashIdAndSeatInStore(order)) return false

        // Only the stored address is lowercased, using the default locale. The scanned BSSID is
        // compared as is, so it matches only if it is already in that case.
        if ((order.selectedStore?.macAddress?.lowercase(Locale.getDefault()).toString() == macAddress ||
                macAddress.equals("InmanageMc", ignoreCase = true)) && !order.isStartCookingAlertShown &&
            !order.isSoldierOrder) {
            POPUP_SHOWED = true
            if (isAppInForeground) showStartCookingAlert(order)
            else {
                // The background lock is released when the notification sound completes, through
                // onCompletionListener.
                countUpWifiProcessLocked()
                val orderMessage = getNotificationMessage(order)
                val bundle = Bundle()
                bundle.putString("message", orderMessage)
                context?.let { McDonaldsFirebaseService.sendNotification(it, bundle) }
            }
            // Once an order alerts, its geofence is removed through the geofence manager.
            removeOrderFromGeoFence(order)
            return true
        }
        return false
    }

    /**
     * A new listener is built on each access. The sound completes after the scan round, so
     * isAppInForeground is read at that later point.
     */
    private val onCompletionListener: OnCompletionListener
        get() = OnCompletionListener { saveOngoingOrders(!isAppInForeground, false) }

    /**
     * The lock is raised before the dialog opens. It is lowered by the "later" save, by a
     * make-order failure or by a confirm success.
     */
    private fun showStartCookingAlert(order: Order) {
        countUpWifiProcessLocked()
        sendOrderStatusToUi(order.orderIdForServer, START_COOKING_ALERT_SHOW_KEY, START_COOKING_ALERT_SHOWN)
        app.analyticsManager.sendEventToAnalytics("ready_to_prepare_popup", null, null, null)
        val translations = app.appManager.translations as ITranslations
        app.dialogManager.showTwoChoiceDialog(translations.getTranslation("mobile_mcdonalds"), getNotificationMessage(order),
            DialogButton(translations.getTranslation("mobile_alert_start_cooking")) { _, _ -> onStartCookingAlertClicked(order, true) },
            DialogButton(translations.getTranslation("mobile_alert_later")) { _, _ -> onStartCookingAlertClicked(order, false) })
    }

    private fun onStartCookingAlertClicked(order: Order, isPositiveAnswer: Boolean) {
        app.analyticsManager.sendEventToAnalytics(if (isPositiveAnswer) "start_prepare_popup" else "prepare_later_popup", null, null, null)
        // A positive answer goes to the server only if the ongoing orders did not change meanwhile;
        // otherwise it counts as "later" and the save lowers the lock.
        if (isPositiveAnswer && !isOngoingsOrdersChanged) makeOrderRequest(order) else saveOngoingOrders(true, false)
        // The UI learns which answer was chosen whether or not a request was sent.
        sendOrderStatusToUi(order.orderIdForServer, START_COOKING_ALERT_CLICKED_KEY,
            if (isPositiveAnswer) START_COOKING_ALERT_CLICKED_OK else START_COOKING_ALERT_CLICKED_LATER)
    }

    private fun makeOrderRequest(order: Order) {
        // A missing store index falls back to an empty string. On success the confirm request
        // follows; on failure the lock is lowered.
        val request = MakeOrderServerRequest(order.orderIdForServer, order.selectedStore?.storeIndex ?: "", "",
            object : OnServerRequestDoneListener<MakeOrderServerRequest, MakeOrderResponse> {
                override fun onSuccess(requestName: String, baseServerRequest: MakeOrderServerRequest, baseResponse: MakeOrderResponse) {
                    // The confirm request is queued before MAKE_ORDER_SUCCESS is broadcast.
                    confirmOrderRequest(order, baseResponse)
                    sendOrderStatusToUi(order.orderIdForServer, MAKE_ORDER_KEY, MAKE_ORDER_SUCCESS)
                }

                override fun onFailure(requestName: String, baseServerRequest: MakeOrderServerRequest,
                                       serverRequestFailure: ServerRequestFailureResponse) {
                    sendOrderStatusToUi(order.orderIdForServer, MAKE_ORDER_KEY, MAKE_ORDER_FAILURE)
                    countDownWifiProcessLocked()
                }
            })
        baseApplication.requestManager.addToRequestQueue(request)
    }

    fun removeOrderFromGeoFence(order: Order?) {
        if (order != null) {
            app.geoFenceManager.removeGeoFence(order)
        }
    }

    /**
     * The parts are joined without a space between the store name and the ready text. For example,
     * "W", store "S", "R", "N" and id 12 give "W SR N 12", and a null store name is inserted as
     * "null".
     */
    private fun getNotificationMessage(order: Order): String {
        val translations = app.appManager.translations as ITranslations
        val first = translations.getTranslation("mobile_notification_message_welcome_to_mcdonalds")
        val second = translations.getTranslation("mobile_notification_message_order_ready")
        val branchName = first + " " + order.selectedStore?.name + second + " "
        val inmanageNumber = translations.getTranslation("mobile_status_order2_inmanage_number") +
            " " + order.orderIdForServer
        return branchName + inmanageNumber
    }

    /**
     * Clamps at zero: a lock of 0 becomes -1 and is then set back to 0.
     */
    private fun countDownWifiProcessLocked() {
        if (--wifiProcessLocked < 0) wifiProcessLocked = 0
    }

    private fun countUpWifiProcessLocked() {
        wifiProcessLocked++
    }

    /**
     * Broadcasts the confirm start, then shows a loading toast only when the app is in the
     * background.
     */
    private fun confirmOrderRequest(order: Order, makeOrderResponse: MakeOrderResponse) {
        sendOrderStatusToUi(order.orderIdForServer, CONFIRM_ORDER_STARTED_KEY, CONFIRM_ORDER_STARTED)
        if (!isAppInForeground) {
            val translations = app.appManager.translations as ITranslations
            val loader = translations.getTranslation("make_loader")
            Toast.makeText(baseApplication, loader, Toast.LENGTH_LONG).show()
        }
        val confirmOrderServerRequest = ConfirmOrderServerRequest(order.orderIdForServer,
            object : OnServerRequestDoneListener<ConfirmOrderServerRequest, ConfirmOrderResponse> {
                override fun onSuccess(requestName: String, baseServerRequest: ConfirmOrderServerRequest,
                                       baseResponse: ConfirmOrderResponse) {
                    // A response flagged as a timeout goes down the failure path even though the
                    // request itself succeeded.
                    if (!baseResponse.isTimeout)
                        handleConfirmOrderSuccess(order, makeOrderResponse, baseResponse)
                    else
                        handleConfirmOrderFailure(order, makeOrderResponse)
                }

                override fun onFailure(requestName: String, baseServerRequest: ConfirmOrderServerRequest,
                                       serverRequestFailure: ServerRequestFailureResponse) {
                    handleConfirmOrderFailure(order, makeOrderResponse)
                }
            })
        baseApplication.requestManager.addToRequestQueue(confirmOrderServerRequest)
    }

    private fun handleConfirmOrderSuccess(order: Order, makeOrderResponse: MakeOrderResponse,
                                          confirmOrderResponse: ConfirmOrderResponse) {
        // The order is updated from the confirm response before the save, so the new display id,
        // status and table-service flag are stored.
        order.orderIdForDisplay = confirmOrderResponse.orderIdForServer
        order.orderStatus = confirmOrderResponse.orderStatus.toString()
        order.isServeToTable = confirmOrderResponse.isTableServiceEnabled

        // Lowers the lock and restarts the app when it is not in the foreground. The lock is
        // lowered again below, and the clamp keeps it at zero.
        saveOngoingOrders(true, true)

        val attachObject = HashMap<String, String?>()
        attachObject[CONFIRM_ORDER_SUCCESS_KEY] = CONFIRM_ORDER_SUCCESS
        attachObject[ORDER_ID_FOR_SERVER_KEY] = confirmOrderResponse.orderIdForServer.toString()
        attachObject[ORDER_MESSAGE] = makeOrderResponse.message.toString()
        sendOrderStatusToUi(order.orderIdForServer, attachObject)
        countDownWifiProcessLocked()
        // Pushes the tracker screen only when a current activity exists.
        app.currentActivity?.pushFragment(TrackerRestaurantFragment(order), PushFragmentOption(shouldForceFragment = true, shouldAnimate = false, shouldClearFragmentsBackstack = false, shouldAddToBackStack = true))
    }

    /**
     * Broadcasts the failure only in the foreground, but the retry dialog is shown in both cases.
     */
    private fun handleConfirmOrderFailure(order: Order, makeOrderResponse: MakeOrderResponse) {
        if (isAppInForeground)
            sendOrderStatusToUi(order.orderIdForServer, CONFIRM_ORDER_SUCCESS_KEY, CONFIRM_ORDER_FAILURE)
        showTryAgainConfirmOrderAlert(order, makeOrderResponse)
    }

    /**
     * Marks the alert as shown to the UI, then opens a two-choice dialog whose buttons carry only
     * text, with the cancel button passed first.
     */
    private fun showTryAgainConfirmOrderAlert(order: Order, makeOrderResponse: MakeOrderResponse) {
        sendOrderStatusToUi(order.orderIdForServer, START_COOKING_ALERT_SHOW_KEY, START_COOKING_ALERT_SHOWN)
        val translations = app.appManager.translations as ITranslations
        val title = translations.getTranslation("mobile_mcdonalds")
        val message = translations.getTranslation("mobile_alert_msg_not_connection_with_branch")
        val positiveButtonText = translations.getTranslation("mobile_alert_btn_try_again")
        val negativeButtonText = translations.getTranslation("mobile_alert_btn_cancel")
        val positiveButton = DialogButton(positiveButtonText)
        val negativeButton = DialogButton(negativeButtonText)
        app.dialogManager.showTwoChoiceDialog(title, message, negativeButton, positiveButton)
    }

    /**
     * Broadcasts only in the foreground. It needs context to be set.
     */
    private fun sendOrderStatusToUi(orderId: String?, key: String, status: String) {
        if (isAppInForeground) {
            val intent = Intent(ORDER_STATUS_CHANGED_RECEIVER)
            intent.putExtra(ORDER_ID, orderId)
            intent.putExtra(key, status)
            context!!.sendBroadcast(intent)
        }
    }

    /**
     * Each map entry becomes a string extra on one broadcast, and null values are put as null.
     */
    private fun sendOrderStatusToUi(orderId: String?, data: HashMap<String, String?>) {
        if (isAppInForeground) {
            val intent = Intent(ORDER_STATUS_CHANGED_RECEIVER)
            intent.putExtra(ORDER_ID, orderId)
            for (key in data.keys) intent.putExtra(key, data[key])
            context!!.sendBroadcast(intent)
        }
    }

    /**
     * The restart is requested whenever the app state is anything other than FOREGROUND.
     */
    private fun startApplicationIfNeeded() {
        if (getAppState(app) != AppState.FOREGROUND)
            baseApplication.restartApp()
    }

    /**
     * Requires context to be set, and its application context must be the McApplication.
     */
    private val baseApplication: McApplication
        get() = context!!.applicationContext as McApplication

    /**
     * Synchronized on this receiver instance. It writes to disk first, then lowers the lock if
     * asked, and restarts last if asked.
     */
    @Synchronized
    fun saveOngoingOrders(isCountDownWifiProcessLocked: Boolean, isRestartApp: Boolean) {
        SharedPreferencesHandler(app).increaseOngoingOrdersToDisk()
        if (isCountDownWifiProcessLocked) countDownWifiProcessLocked()
        if (isRestartApp) startApplicationIfNeeded()
    }
}
