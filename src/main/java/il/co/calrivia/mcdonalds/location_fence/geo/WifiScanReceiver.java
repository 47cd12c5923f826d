/*
 * Reacts to Wi-Fi scan broadcasts by finding stored ongoing orders that are waiting to start
 * cooking. When a scanned access point's BSSID matches an order's store, or when there are no scan
 * results and the last known distance is within a radius, it raises a start-cooking dialog in the
 * foreground or a notification in the background. Accepting the dialog starts a chain of server
 * calls: make order, an optional 3DS step, confirm order, and a retry-or-cancel dialog if
 * confirming fails. Orders are loaded from and saved to disk through SharedPrefrencesHandler. A
 * static counter blocks new scans until each raised alert's flow lowers it again.
 */
package il.co.calrivia.mcdonalds.location_fence.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import il.co.calrivia.mcdonalds.McDonaldsFirebaseService;
import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseActivity;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.PaymentMethod;
import il.co.calrivia.mcdonalds.data.SessionData;
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment;
import il.co.calrivia.mcdonalds.managers.TimeManager;
import il.co.calrivia.mcdonalds.server_requests.CancelOrderServerRequest;
import il.co.calrivia.mcdonalds.server_requests.ConfirmOrderServerRequest;
import il.co.calrivia.mcdonalds.server_requests.MakeOrderServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.ConfirmOrderResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.server_responses.MakeOrderResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.SharedPrefrencesHandler;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.RequestUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.OrderStatusStep2Translate;

/**
 * Instance fields carry the context and order map that the asynchronous listeners use later. The
 * lock counter and the change flag are static, so every receiver instance shares them.
 */
public class WifiScanReceiver extends BroadcastReceiver {

    /**
     * The last context passed to any entry point. Listeners that run after a server reply or a
     * dialog click use it, so one of the public entry points must have set it first.
     */
    private Context context;
    /**
     * Ongoing orders keyed as stored on disk. The map is reloaded at each scan and again when the
     * start-cooking dialog is answered. It is written back whole by saveOngoingOrders, so flags
     * set on its orders are persisted.
     */
    private LinkedHashMap<String, Order> ongoingOrders;

    /**
     * Names ending in KEY are extra names put on the ORDER_STATUS_CHANGED_RECEIVER intent, and the
     * other strings are the values sent under them. Receivers in the UI have to use these exact
     * strings.
     */
    public static final String START_COOKING_ALERT_CLICKED_KEY = "startCookingAlertClickedKey";
    public static final String START_COOKING_ALERT_SHOW_KEY = "startCookingAlertShowKey";
    public static final String START_COOKING_ALERT_CLICKED_OK = "startCookingAlertOk";
    public static final String START_COOKING_ALERT_CLICKED_LATER = "startCookingAlertLater";
    public static final String START_COOKING_ALERT_SHOWN = "startCookingAlertShown";
    public static final String CONFIRM_ORDER_SUCCESS_KEY = "confirmOrderSuccessKey";
    public static final String CONFIRM_ORDER_STARTED_KEY = "confirmOrderKey";
    public static final String CONFIRM_ORDER_STARTED = "confirmOrderValue";
    public static final String CONFIRM_ORDER_SUCCESS = "confirmOrderSuccess";
    public static final String ORDER_MESSAGE = "orderMessage";
    public static final String MAKE_ORDER_KEY = "makeOrderKey";
    public static final String MAKE_ORDER_SUCCESS = "makeOrderSuccess";
    public static final String MAKE_ORDER_FAILURE = "makeOrderFailure";
    public static final String CONFIRM_ORDER_FAILURE = "confirmOrderFailure";
    public static final String CANCEL_ORDER_KEY = "cancelOrderKey";
    public static final String CANCEL_ORDER_SUCCESS = "cancelOrderSuccess";
    public static final String ORDER_STATUS_CHANGED_RECEIVER = "il.co.calrivia.mcdonalds.location_fence.geo.WifiScanner.orderStatusChangedReceiver";
    public static final String ORDER_ID = "orderId";
    public static final String ORDER_ID_FOR_SERVER_KEY = "orderIdForServer";
    /**
     * Other code can set this flag when the stored orders change. The next per-order check then
     * throws to abort the current scan, and a positive answer to the dialog no longer sends the
     * make-order request.
     */
    public static boolean isOngoingsOrdersChanged = false;
    public static final String KEY_IS_POPUP_SHOW_FOR_ORDER = "IS_POPUP_SHOW_FOR_ORDER";

    /**
     * Counter shared by every receiver instance. It goes up each time a start-cooking alert or
     * notification is raised and comes down when confirming succeeds, the make-order request
     * fails or a save asks for it. While it is above zero, new scans are ignored, so one order is
     * not alerted twice while a flow is running.
     */
    private static int wifiProcessLocked = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Scans are ignored without a network, because every alert leads to server requests.
        if (!RequestUtility.isNetworkAvailable(context)) return;

        if (wifiProcessLocked != 0) return;

        // Catches every failure, including the deliberate exception thrown when the ongoing orders
        // changed mid-scan, and logs it to a file so the broadcast never crashes.
        try {
            handleWifiScan(context);
        } catch (Exception e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
        }
    }

    /**
     * Public and declared to throw, so any caller other than onReceive must handle the abort
     * exception itself.
     */
    public void handleWifiScan(Context context) throws Exception {


        this.context = context;
        ongoingOrders = SharedPrefrencesHandler.getOngoingOrdersFromDisk(context);

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();

        // Only the orders that pass the start-cooking predicate are checked against scan results.
        // If none qualify, nothing else is read.
        List<Order> ordersPendingModeAndNotCashId = getOrdersInPendingModeCashIdAndSeatInStore(ongoingOrders);

        if (ordersPendingModeAndNotCashId.isEmpty()) return;
        boolean isGeoFenceSuccess = false;
        // Every BSSID is tested against every candidate order. After an order matches, its
        // alert-shown flag is set, so later scan results skip it, and each order is alerted at
        // most once per scan.
        for (ScanResult scanResult : scanResults) {
            String macAddress = scanResult.BSSID;
            LoggingHelper.d("BSSID:" + scanResult.BSSID + " SSID:" + scanResult.SSID);
            if (checkOrdersAndShowStartCookingAlert(ordersPendingModeAndNotCashId, macAddress))
                isGeoFenceSuccess = true;
        }


        // The distance fallback runs only when the scan list is empty, not when results exist but
        // none match.
        if (scanResults.isEmpty()) {

            //no wifi results: fall back to the distance from the restaurant
            int geoFenceRadiusLimit = 80;
            // The 80-unit default radius stays in effect unless the app, its session data and the
            // general declaration response are all available. In that case the server's distance
            // value replaces it.
            App app = App.getInstance();
            if (app != null) {
                SessionData sessionData = app.getCurrentSessionData();
                if (sessionData != null) {
                    GetGeneralDeclarationResponse getGeneralDeclarationResponse = sessionData.getGeneralDeclarationResponse();
                    if (getGeneralDeclarationResponse != null)
                        geoFenceRadiusLimit = getGeneralDeclarationResponse.getDistanceFromRestaurantToShowWelcomePopup();
                }
            }
            // Example: with the server value 50 and OrderStatusFragment.distance 30, every
            // candidate is alerted by way of the fixed literal. With a distance of 60, nothing
            // happens.
            if (OrderStatusFragment.distance <= geoFenceRadiusLimit) {
                if (checkOrdersAndShowStartCookingAlert(ordersPendingModeAndNotCashId, "Yael"))
                    isGeoFenceSuccess = true;
            }
        }

        // One sound plays for the whole scan, however many orders were alerted. Its completion
        // listener saves the orders so the alert-shown flags reach disk.
        if (isGeoFenceSuccess) {
            ((App) getBaseApplication()).getMediaPlayerManager()
                    .playNotificationSound(R.raw.sound_alert, getOnCompletionListener());
        }
    }

    /**
     * Builds the candidate list in the map's iteration order. A null map gives an empty list,
     * which makes handleWifiScan return early.
     */
    public List<Order> getOrdersInPendingModeCashIdAndSeatInStore(LinkedHashMap<String, Order> ordersMap) {
        List<Order> orderList = new ArrayList<>();
        if (ordersMap == null) return orderList;
        Set<String> ordersMapKeysSet = ordersMap.keySet();
        for (String keyForOrdersMap : ordersMapKeysSet) {
            Order order = ordersMap.get(keyForOrdersMap);
            if (isOrdersInPendingModeCashIdAndSeatInStore(order))
                orderList.add(order);
        }
        return orderList;
    }

    /**
     * All conditions must hold: order type 1, status string "2", a payment method accepted by
     * PaymentMethod.isPaymentPaypalCreditOrClub, no alert shown yet, the store open at the current
     * offset time from TimeManager, and not a soldier order.
     */
    private boolean isOrdersInPendingModeCashIdAndSeatInStore(Order order) {

        String orderStatus = order.getOrderStatus();
        String selectedPaymentMethodId = order.getSelectedPaymentMethodId();
        boolean isOpen = order.getSelectedStore().isOpen(TimeManager.getCurrentTimeWithOffestInMili(App.getInstance()));

        return (order.getSelectedOrderType() == 1
                && orderStatus.equals("2")
                && PaymentMethod.isPaymentPaypalCreditOrClub(selectedPaymentMethodId)
                && !order.isStartCookingAlertShown()
                && isOpen)
                && !order.isSoldierOrder();
    }

    /**
     * Checks the change flag before each order, so a change made mid-loop stops the scan with an
     * exception. On a normal finish the flag is cleared, so a change raised during the loop does
     * not carry into the next call.
     */
    private boolean checkOrdersAndShowStartCookingAlert(List<Order> ordersPendingModeAndNotCashId, String macAddress) throws Exception {
        boolean isGeoFenseSuccess = false;
        for (Order order : ordersPendingModeAndNotCashId) {
            checkOngoingOrdersStatusChanged();
            boolean wasStarCookingAlertShown = checkMacAddressAndShowStartCookingAlert(context, order, macAddress);
            // Set after every order checked, whether or not its alert was raised.
            OrderStatusFragment.POPUP_SHOWED = true;
            if (wasStarCookingAlertShown) {
                isGeoFenseSuccess = true;
            }
        }
        isOngoingsOrdersChanged = false;

        return isGeoFenseSuccess;
    }

    private void checkOngoingOrdersStatusChanged() throws Exception {
        if (isOngoingsOrdersChanged) {
            isOngoingsOrdersChanged = false;
            throw new Exception("the ongoing orders changed finish the search wifi and wait to next round");
        }
    }

    /**
     * Returns true only when it raised an alert for this order. It needs the order, its store and
     * the store's MAC to be non-null, and otherwise returns false.
     */
    public boolean checkMacAddressAndShowStartCookingAlert(Context context, Order order, String macAddress) {
        this.context = context;
        if (order != null
                && order.getSelectedStore() != null
                && order.getSelectedStore().getMacAddress() != null) {

            // The fallback literal bypasses the MAC match, so the full predicate is checked again
            // here for callers that did not filter the order first.
            if (macAddress.equalsIgnoreCase("Yael")
                    && !isOrdersInPendingModeCashIdAndSeatInStore(order))
                return false;

            //or mac address not same
            if (!(order.getSelectedStore().getMacAddress().toLowerCase().equals(macAddress)
                    || macAddress.equalsIgnoreCase("Yael"))
                    || order.isStartCookingAlertShown()
                    || order.isSoldierOrder())
                return false;

            OrderStatusFragment.POPUP_SHOWED = true;
            // Sets the flag on the map's own order object, so a later save records that this order
            // was already alerted.
            order.setStartCookingAlertShown(true);
            // The foreground path raises the lock inside showStartCookingAlert. The background
            // path raises it here, and the sound completion save lowers it again.
            if (App.isAppInForeground())
                showStartCookingAlert(order);
            else {
                countUpWifiProcessLocked();
                Bundle data = new Bundle();
                String message = getNotificationMessage(order);
                data.putString("message", message);
                McDonaldsFirebaseService.sendNotification(context, data);
            }

            // The order's geofence is removed once it has been alerted by either route.
            removeOrderFromGeoFence(order);
            return true;
        }
        return false;
    }

    private MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Saves without restarting the app; a background notification's lock is lowered
                // here, a foreground alert's when it is answered.
                saveOngoingOrders(!App.isAppInForeground(), false);
            }
        };
    }

    /**
     * Raises the lock before the dialog appears. It is lowered by a "later" answer, by a failed
     * make-order request, or when confirming succeeds.
     */
    private void showStartCookingAlert(Order order) {
        countUpWifiProcessLocked();

        String message = getNotificationMessage(order);
        AlertsTranslate alertTranslator = GetGeneralDeclarationResponse.getTranslators(getBaseApplication()).getAlertsTranslate();
        String title = alertTranslator.getMcdonalds();
        String startCooking = alertTranslator.getStartCooking();
        String later = alertTranslator.getLater();

        sendOrderStatusToUi(order.getOrderIdForServer(), START_COOKING_ALERT_SHOW_KEY, START_COOKING_ALERT_SHOWN);

        App app = ((App) getBaseApplication());
        app.getAnalyticsManager().sendEventToAnalytics("ready_to_prepare_popup", null, null, null);
        // The dialog is shown on the application context, not on an activity.
        DialogHelper.showTwoChoiceAlert(getBaseApplication(), title, message, startCooking, later, getShowStartCookingAlertListener(order));
    }

    /**
     * Creates a new GeoFenceManager for each removal, with no shared instance.
     */
    public void removeOrderFromGeoFence(Order order) {
        new GeoFenceManager(((BaseApplication) getBaseApplication())).removeGeoFence(order);
    }

    /**
     * Joins the welcome text, a space, the store's long name, the ready text with no space before
     * it, and then the order-number label and server order id, each after a space. For example, W,
     * S, R, L and 123 give "W SR L 123".
     */
    private String getNotificationMessage(Order order) {
        AlertsTranslate alertTranslator = GetGeneralDeclarationResponse.getTranslators(context).getAlertsTranslate();
        OrderStatusStep2Translate orderStatusStep2Translate = GetGeneralDeclarationResponse.getTranslators(context).getOrderStatusStep2Translate();
        String welcome = alertTranslator.getNotificationMessageWelcomeToMcdonalds();
        String orderReady = alertTranslator.getNotificationMessageOrderReady();

        String message = welcome + " " + order.getSelectedStore().getStoreNameLong() + orderReady;
        message += " " + orderStatusStep2Translate.getInmanageNumber() + " " + order.getOrderIdForServer();
        return message;
    }

    private DialogHelper.OnAlertClickListener getShowStartCookingAlertListener(final Order order) {
        return new DialogHelper.OnAlertClickListener() {
            @Override
            public void onAlertClickListener(boolean isPositiveAnswer) {
                // Reloads the orders from disk before acting, because the answer can come long
                // after the scan and the stored map may have changed in the meantime.
                ongoingOrders = SharedPrefrencesHandler.getOngoingOrdersFromDisk(context);
                String firebaseEventType;
                if (isPositiveAnswer) {
                    firebaseEventType = "start_prepare_popup";
                } else {
                    firebaseEventType = "prepare_later_popup";
                }
                App app = ((App) getBaseApplication());
                app.getAnalyticsManager().sendEventToAnalytics(firebaseEventType, null, null, null);
                // Accepting sends the make-order request unless the orders changed. Both "later"
                // and a change flag lead to a save that lowers the lock.
                if (isPositiveAnswer && !isOngoingsOrdersChanged) {
                    makeOrderRequest(order);
                } else {
                    saveOngoingOrders(true, false);
                }
                // The choice is broadcast after the request or save has started. The UI receives
                // OK or later with the order's server id.
                String orderStatus = isPositiveAnswer ? START_COOKING_ALERT_CLICKED_OK : START_COOKING_ALERT_CLICKED_LATER;
                sendOrderStatusToUi(order.getOrderIdForServer(), START_COOKING_ALERT_CLICKED_KEY, orderStatus);
            }
        };
    }

    /**
     * Decrements the counter and floors it at zero, so extra decrements cannot make it negative
     * and lock out future scans.
     */
    private void countDownWifiProcessLocked() {
        wifiProcessLocked--;
        if (wifiProcessLocked < 0)
            wifiProcessLocked = 0;
    }

    private void countUpWifiProcessLocked() {
        wifiProcessLocked++;
    }

    /**
     * Sends the order id and store index to the server. The listener below drives the next step in
     * the chain.
     */
    private void makeOrderRequest(final Order order) {

        MakeOrderServerRequest makeOrderServerRequest = new MakeOrderServerRequest(getBaseApplication(),
                order.getOrderIdForServer(),
                order.getSelectedStore().getStoreIndex(),
                null,
                new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String requestName, Object value) {
                        MakeOrderResponse makeOrderResponse = (MakeOrderResponse) value;
                        // When the server needs 3DS, this same listener goes to the 3DS manager
                        // and the confirm step is skipped for now.
                        if (makeOrderResponse.is3DS() && order.getOrderIdForServer() != null) {
                            App app = App.getInstance();
                            app.get3DSManager().makeOrder3DS(order.getOrderIdForServer(), makeOrderResponse.getUrl3ds(), this);
                            return;
                        }
                        ((McdonaldsBaseActivity) getBaseApplication().getCurrentActivity()).showToast(((McdonaldsBaseActivity) getBaseApplication().getCurrentActivity()).getTranslators().getPaymentTranslate().getThanksForBuying());
                        // The toast is shown through the current activity, and then confirmation
                        // starts with the same make-order response.
                        confirmOrderRequest(order, makeOrderResponse);
                        sendOrderStatusToUi(order.getOrderIdForServer(), MAKE_ORDER_KEY, MAKE_ORDER_SUCCESS);
                    }

                    @Override
                    public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                        sendOrderStatusToUi(order.getOrderIdForServer(), MAKE_ORDER_KEY, MAKE_ORDER_FAILURE);
                        // A failure lowers the lock. In the background, the error toast is shown
                        // and the start-cooking alert is raised again, which raises the lock once
                        // more.
                        countDownWifiProcessLocked();
                        if (!App.isAppInForeground()) {
                            ((McdonaldsBaseActivity) getBaseApplication().getCurrentActivity()).showToast(errorMessage != null ? errorMessage.getResponseMessage() : "");
                            showStartCookingAlert(order);
                        }
                    }
                });

        getBaseApplication().sendRequest(makeOrderServerRequest);

    }

    /**
     * Reports that confirming has started. In the background, the app shows a long toast with the
     * loader text because no screen will show progress.
     */
    private void confirmOrderRequest(final Order order, final MakeOrderResponse makeOrderResponse) {
        sendOrderStatusToUi(order.getOrderIdForServer(), CONFIRM_ORDER_STARTED_KEY, CONFIRM_ORDER_STARTED);
        if (!App.isAppInForeground()) {
            String makeLoader = GetGeneralDeclarationResponse.getTranslators(getBaseApplication()).getOrderStatusTranslate().getMakeLoader();
            Toast.makeText(getBaseApplication(), makeLoader, Toast.LENGTH_LONG).show();
        }

        OnServerRequestDoneListener onConfirmOrderRequestDoneListener = new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object value) {

                ConfirmOrderResponse confirmOrderResponse = (ConfirmOrderResponse) value;
                // A server reply flagged as a timeout is handled the same way as a failed request.
                if (!confirmOrderResponse.isTimeout())
                    handleConfirmOrderSuccess(order, makeOrderResponse, confirmOrderResponse);
                else
                    handleConfirmOrderFailure(order, makeOrderResponse);
            }

            @Override
            public void onFailure(String eventName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                handleConfirmOrderFailure(order, makeOrderResponse);
            }
        };


        ConfirmOrderServerRequest confirmOrderServerRequest = new ConfirmOrderServerRequest(getBaseApplication(), order.getOrderIdForServer(), false, onConfirmOrderRequestDoneListener);
        getBaseApplication().sendRequest(confirmOrderServerRequest);
    }

    /**
     * Copies the server's display id, status and table-service flag onto the order. Every stored
     * entry with the same server id is then replaced by this order before saving.
     */
    private void handleConfirmOrderSuccess(Order order, MakeOrderResponse makeOrderResponse, ConfirmOrderResponse confirmOrderResponse) {

        order.setOrderIdForDisplay(confirmOrderResponse.getOrderIdForServer());
        order.setOrderStatus(confirmOrderResponse.getOrderStatus());
        order.setServeToTable(confirmOrderResponse.isTableServiceEnabled());
        if (ongoingOrders != null && order.getOrderIdForServer() != null) {
            for (String key : ongoingOrders.keySet()) {
                Order storedOrder = ongoingOrders.get(key);
                if (storedOrder != null && order.getOrderIdForServer().equals(storedOrder.getOrderIdForServer()))
                    ongoingOrders.put(key, order);
            }
        }
        // This save lowers the lock and restarts the app if it is not in the foreground. The
        // countdown at the end lowers it again, and the floor at zero keeps it from going
        // negative.
        saveOngoingOrders(true, true);
        HashMap<String, String> results = new HashMap<>();
        results.put(CONFIRM_ORDER_SUCCESS_KEY, CONFIRM_ORDER_SUCCESS);
        results.put(ORDER_ID_FOR_SERVER_KEY, confirmOrderResponse.getOrderIdForServer());
        results.put(ORDER_MESSAGE, makeOrderResponse.getMessage());
        // All three results go in one intent, so the UI gets the new id and message together.
        sendOrderStatusToUi(order.getOrderIdForServer(), results);
        countDownWifiProcessLocked();
    }

    /**
     * The retry dialog is shown in both states, but the failure broadcast is sent only in the
     * foreground. The lock stays up while the user decides.
     */
    private void handleConfirmOrderFailure(Order order, MakeOrderResponse makeOrderResponse) {
        if (App.isAppInForeground()) {
            sendOrderStatusToUi(order.getOrderIdForServer(), CONFIRM_ORDER_SUCCESS_KEY, CONFIRM_ORDER_FAILURE);
        }
        showTryAgainConfirmOrderAlert(order, makeOrderResponse);
    }

    private void showTryAgainConfirmOrderAlert(final Order order, final MakeOrderResponse makeOrderResponse) {
        // This reuses the start-cooking show key, so the UI treats the retry dialog like the first
        // alert.
        sendOrderStatusToUi(order.getOrderIdForServer(), START_COOKING_ALERT_SHOW_KEY, START_COOKING_ALERT_SHOWN);
        AlertsTranslate translate = GetGeneralDeclarationResponse.getTranslators(getBaseApplication()).getAlertsTranslate();
        String title = translate.getMcdonalds();
        String message = translate.getMsgNotConnectionWithStore();
        String tryAgain = translate.getBtnTryAgain();
        String btnCancelOrder = translate.getBtnCancel();
        DialogHelper.showTwoChoiceAlert(getBaseApplication(),
                title,
                message,
                tryAgain,
                btnCancelOrder,
                getTryAgainConfirmOrderListener(order, makeOrderResponse));
    }

    private DialogHelper.OnAlertClickListener getTryAgainConfirmOrderListener(final Order order, final MakeOrderResponse makeOrderResponse) {
        return new DialogHelper.OnAlertClickListener() {
            @Override
            public void onAlertClickListener(boolean isPositiveAnswer) {
                String orderStatus = isPositiveAnswer ? START_COOKING_ALERT_CLICKED_OK : START_COOKING_ALERT_CLICKED_LATER;
                sendOrderStatusToUi(order.getOrderIdForServer(), START_COOKING_ALERT_CLICKED_KEY, orderStatus);
                if (isPositiveAnswer)
                    confirmOrderRequest(order, makeOrderResponse);
                else
                    cancelOrderRequest(order.getOrderIdForServer());
            }
        };
    }

    private void cancelOrderRequest(final String orderId) {
        // When the cancel succeeds, the app is brought back if it was not in the foreground, and
        // then the UI is told. A failed cancel does nothing and sends no UI update.
        CancelOrderServerRequest cancelOrderServerRequest = new CancelOrderServerRequest(getBaseApplication(), orderId, true,
                new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String requestName, Object value) {
                        startApplicationIfNeeded();
                        sendOrderStatusToUi(orderId, CANCEL_ORDER_KEY, CANCEL_ORDER_SUCCESS);
                    }

                    @Override
                    public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                    }
                });
        getBaseApplication().sendRequest(cancelOrderServerRequest);

    }

    /**
     * Broadcasts are sent only while the app is in the foreground. Updates made in the background
     * are dropped, and the UI has nothing to catch up from.
     */
    private void sendOrderStatusToUi(String orderId, String key, String value) {
        if (App.isAppInForeground()) {
            Intent intent = new Intent(ORDER_STATUS_CHANGED_RECEIVER);
            intent.putExtra(ORDER_ID, orderId);
            intent.putExtra(key, value);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends all result pairs as extras of one intent, alongside the order id.
     */
    private void sendOrderStatusToUi(String orderId, HashMap<String, String> results) {
        if (App.isAppInForeground()) {
            Intent intent = new Intent(ORDER_STATUS_CHANGED_RECEIVER);

            intent.putExtra(ORDER_ID, orderId);
            Set<String> keySet = results.keySet();
            for (String key : keySet) {
                String value = results.get(key);
                intent.putExtra(key, value);
            }
            context.sendBroadcast(intent);
        }
    }

    private void startApplicationIfNeeded() {
        // Restarts the app for any state other than FOREGROUND.
        if (App.getAppState() != BaseApplication.AppState.FOREGROUND)
            ((BaseApplication) getBaseApplication()).restartApp();
    }

    //to avoid with 2 java thread run together
    private synchronized void saveOngoingOrders(final boolean isCountDownWifiProcessLocked, final boolean isRestartApp) {
        // The counter is lowered and the app restarted only inside the saved callback. The lock
        // therefore holds until the write reports completion, so the next scan, which reads from
        // disk, sees the saved flags.
        SharedPrefrencesHandler.setOngoingOrdersToDisk(context, ongoingOrders, new SharedPrefrencesHandler.NewOnOngoingOrdersSavedListener() {
            @Override
            public void onOngoingOrdersSaved(LinkedHashMap<String, Order> ongoingOrdersMap) {
                if (isCountDownWifiProcessLocked)
                    countDownWifiProcessLocked();

                if (isRestartApp)
                    startApplicationIfNeeded();
            }
        });
    }

    /**
     * Needs the context field to be set already. Every server request and dialog here goes through
     * this application instance.
     */
    private BaseApplication getBaseApplication() {
        return (BaseApplication) context.getApplicationContext();
    }


}
