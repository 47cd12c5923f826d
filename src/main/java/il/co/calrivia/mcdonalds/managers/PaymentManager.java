package il.co.calrivia.mcdonalds.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renvavan.googlepayandroid.external.GooglePayManager;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.PaymentMethod;
import il.co.calrivia.mcdonalds.data.SessionData;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.dialogs.PaymentTypeChooserDialog;
import il.co.calrivia.mcdonalds.dialogs.PinLockDialog;
import il.co.calrivia.mcdonalds.dialogs.SoldierDialog;
import il.co.calrivia.mcdonalds.fragments.BitFragment;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import il.co.calrivia.mcdonalds.fragments.PaymentFragment;
import il.co.calrivia.mcdonalds.fragments.PaymentWebviewFragment;
import il.co.calrivia.mcdonalds.fragments.SavedPaymentTokenFragment;
import il.co.calrivia.mcdonalds.interfaces.DialogSelectableType;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.location_fence.geo.GeoFenceManager;
import il.co.calrivia.mcdonalds.server_requests.DoPaymentServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetPaymentOptionsServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse;
import il.co.calrivia.mcdonalds.server_responses.DuplicateOrderData;
import il.co.calrivia.mcdonalds.server_responses.GetPaymentOptionsResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.MyTrayTranslate;
import li.co.inmanage.mcdonalds.translate.Payment3dsTranslate;

import org.json.JSONException;

/**
 * The app field used throughout comes from the superclass chain, which receives it in the
 * constructor.
 */
public class PaymentManager extends BaseManager {

    private static final int SORT_ORDER = 22;
    public static final String TAG = "payment_manager";

    /**
     * Set only in startPaymentProcess; showChoosePaymentOptionOfDoPayment reads its total, so that
     * method needs an earlier startPaymentProcess on this instance.
     */
    private Cart cart;
    /**
     * Kept so only one chooser shows at a time, and so the Bit branch can dismiss it before
     * starting.
     */
    private PaymentTypeChooserDialog paymentTypeChooserDialog;

    /**
     * Method id of the latest payment request, written by the seven-argument
     * sendDoPaymentServerRequest and read by the shared reply listener when it records success or
     * opens the web view.
     */
    protected String paymentMethodId;

    /**
     * In-memory half of the PIN lock: it starts true, a successful PIN clears it, and opening the
     * saved tokens list sets it back to true. It only matters when the user's passcode preference
     * is also on.
     */
    protected boolean isCreditCardLocked = true;
    /**
     * Last payment reply; its amount due feeds the charge label and the Google Pay amount.
     * paymentProcess resets it to null.
     */
    protected DoPaymentResponse doPaymentResponse;
    /**
     * When non-null, a non-success URL from the reply goes to this callback instead of the web
     * view; each send overwrites it, and the overloads without it store null.
     */
    protected PaymentFragment.OnGetUrlResponse onGetUrlResponse;

    private boolean isCheckBoxSelected = false;
    private boolean isUseMcMoney = false;
    /**
     * True from building a payment request until its reply arrives; the delayed runnables show a
     * progress dialog only while it is still true.
     */
    private boolean isDoPaymentRequestPending = false;

    /**
     * Observers told the outcome by the notify methods; they always receive an empty request name
     * and a null payload or error.
     */
    private List<OnServerRequestDoneListener> onServerRequestDoneListeners =
            new ArrayList<>();

    public PaymentManager(App app) {
        super(app);
    }

    private static PaymentManager sharedInstance;

    /**
     * Lazily creates one shared instance without synchronization, so calls must come from a single
     * thread; the app argument is ignored after the first call.
     */
    public static PaymentManager getInstance(App app) {
        if (sharedInstance == null) {
            sharedInstance = new PaymentManager(app);
        }
        return sharedInstance;
    }

    /**
     * Listener for an options request that re-offers payment choices for a continued payment. Its
     * success branch formats doPaymentResponse's amount due, so it needs a stored payment reply;
     * it also flags a visible SavedPaymentTokenFragment as a continuation before branching.
     */
    public OnServerRequestDoneListener getStartPaymentProccessRequestListener() {
        return new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                if (app.getCurrentActivity().getFragmentShowing() instanceof SavedPaymentTokenFragment) {
                    SavedPaymentTokenFragment savedPaymentTokenFragment = (SavedPaymentTokenFragment) app.getCurrentActivity().getFragmentShowing();
                    savedPaymentTokenFragment.setContinuationPayment(true);
                }
                // The soldier flag is stored on the order before branching, so
                // handleSuccessfulPayment later skips the geofence for soldier orders.
                GetPaymentOptionsResponse response = (GetPaymentOptionsResponse) responseObject;
                //Store soldier attribute
                app.getCurrentSessionData().getCurrentOrder().setSoldierOrder(response.isShowSoldierDialog());
                if (response.isShowSoldierDialog()) {
                    // Charge label, e.g. amount due 23.5 gives "₪23.50", formatted with the
                    // device's default locale.
                    showSoldierDialog(response, true, "₪" + String.format("%.2f", doPaymentResponse.getAmountDue()));
                } else {
                    showChoosePaymentOptionOfDoPayment(response, true, "₪" + String.format("%.2f", doPaymentResponse.getAmountDue()));
                }
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                // Only registered listeners hear of the failure; no dialog is shown here.
                notifyOnServerRequestDoneListenerFailure();
            }
        };
    }

    /**
     * Starts checkout from scratch: clearing the old reply leaves the charge label null in the
     * options callback, and the empty listener leaves the outcome to the options callback and the
     * registered listeners. The checkbox flag comes from the field set by setCheckBoxSelected.
     */
    protected void paymentProcess() {
        doPaymentResponse = null;
        startPaymentProcess(new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {

            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }
        }, isCheckBoxSelected, false);
    }

    protected void startPaymentProcess(OnServerRequestDoneListener onServerRequestDoneListener, boolean isCheckBoxSelected, boolean isContinuePayment) {
        startPaymentProcess(onServerRequestDoneListener, isCheckBoxSelected, isContinuePayment, null);
    }

    /**
     * Caches the order's cart before the request because showChoosePaymentOptionOfDoPayment later
     * reads its total. The store id is sent as a decimal string; approveDuplicateOrder is null on
     * a first attempt and "1" after the user confirms the duplicate-order popup.
     */
    protected void startPaymentProcess(OnServerRequestDoneListener onServerRequestDoneListener, boolean isCheckBoxSelected, boolean isContinuePayment, String approveDuplicateOrder) {
        int selectedStoreId = app.getCurrentSessionData().getCurrentOrder().getSelectedStoreId();
        cart = app.getCurrentSessionData().getCurrentOrder().getCart();
        sendGetPaymentOptionsServerRequest(selectedStoreId + "", onServerRequestDoneListener, isCheckBoxSelected, isContinuePayment, approveDuplicateOrder);
    }

    /**
     * Routes a chosen method id. Logged-in users get separate handling for "8", "64", "32", "512"
     * and "1024". Any other id, and every id for a guest, pays at once when the user has no saved
     * tokens for it and otherwise goes to the saved tokens flow, which may first ask for the PIN.
     */
    protected void onPaymentMethodSelected(final String paymentMethodId, final boolean isUseMcMoney, final boolean isContinuationPayment) {
        final User user = app.getCurrentSessionData().getUser();

        if (user.isLoggedIn()) {
            // If logged in to an account then
            if (paymentMethodId.equals("8")) {
                // Id "8" here only opens the add-coupon dialog with type "2"; the listener ignores
                // state changes, so this branch sends no payment.
                showAddCuponDialog("2", "", new CouponManager.OnAddCuponListener() {
                    @Override
                    public void onCouponStateChanged(int what, Bundle data) {

                    }
                });
            } else if (paymentMethodId.equals("64")) {

                // The chooser is dismissed so it does not stay over the Bit screens.
                if (paymentTypeChooserDialog != null && paymentTypeChooserDialog.isShowing())
                    paymentTypeChooserDialog.dismiss();

                // Both "paymentId" and "type" carry the same method id. The listener goes into the
                // bundle as a Serializable, so the Bit process reads it back from these arguments.
                Bundle arguments = new Bundle();
                arguments.putSerializable("bitSamplingParams", app.getCurrentSessionData().getGeneralDeclarationResponse().getBitSamplingParams());
                arguments.putString("paymentId", paymentMethodId);
                arguments.putString("type", paymentMethodId);
                arguments.putBoolean("isUseMcmoney", isUseMcMoney);
                arguments.putBoolean("is_continue", isContinuationPayment);
                arguments.putSerializable("onBitPaymentListener ", new BitManager.OnBitPaymentListener() {
                    @Override
                    public void cancel() {
                        // Pops only when the Bit screen is on top, so some other fragment is not
                        // removed.
                        if (app.getCurrentActivity().getFragmentShowing() instanceof BitFragment)
                            app.getCurrentActivity().popFragment();
                    }

                    @Override
                    public void finish(DoPaymentResponse doPaymentResponse) {
                        // A null reply is ignored. Success with a non-empty order id records the
                        // order; success with no order id is only reported to analytics. A failure
                        // shows the server's error text, if any, and may open the web view with
                        // this reply.
                        if (doPaymentResponse != null) {

                            doPaymentResponse.setShowDialog(false);

                            if (doPaymentResponse.isSuccess()) {

                                PaymentManager.this.reportToAnalytics(doPaymentResponse);

                                // in case the payment is success the result will contain the order id
                                if (doPaymentResponse.getOrderId() != null && !doPaymentResponse.getOrderId().isEmpty()) {
                                    handleSuccessfulPayment(paymentMethodId, doPaymentResponse);
                                }
                            } else {

                                if (!doPaymentResponse.getContentError().isEmpty()) {
                                    DialogHelper.showDialog(app,
                                            "",
                                            doPaymentResponse.getContentError());
                                }

                                if (PaymentMethod.isPaymentPaypalOrCredit(paymentMethodId)) {
                                    launchPaymentWebViewFragment(paymentMethodId, doPaymentResponse);
                                }
                            }
                        }
                    }

                    @Override
                    public void callDeepLink() {
                        launchBitFragment();
                    }
                });
                // The analytics event is sent right after starting the process, whatever its later
                // outcome.
                app.getAppManager().startProcess(AppManager.ProcessTypeEnum.BIT_PAYMENT, arguments);
                app.getAnalyticsManager().sendEventToAnalytics("select_bit_payment", null, null, null);

            } else if (paymentMethodId.equals("32") || paymentMethodId.equals("512")) {
                // Meal cards always go through the saved payment tokens flow
                attemptToLaunchSavedPaymentTokensFragment(paymentMethodId, user, isUseMcMoney, isContinuationPayment);
            } else if (paymentMethodId.equals("1024")) {
                // Google pay flow

                requestGooglePayPayment(paymentMethodId, isUseMcMoney, isContinuationPayment);

            } else {

                // If it has no saved tokens- it will proceed the normal flow without notifying the user
                if (!user.hasSavedPaymentTokens(paymentMethodId)) {
                    // No saved tokens: the payment is sent at once with no card id, sub type or
                    // Google Pay token.
                    sendDoPaymentServerRequest(paymentMethodId, null, isUseMcMoney, null, isContinuationPayment);
                    // Otherwise let the user choose one of the saved tokens
                } else {
                    attemptToLaunchSavedPaymentTokensFragment(paymentMethodId, user, isUseMcMoney, isContinuationPayment);
                }
            }

        } else {
            // User is not logged in

            if (!user.hasSavedPaymentTokens(paymentMethodId)) {
                // Guests follow the same saved-token rule as the general logged-in branch.
                sendDoPaymentServerRequest(paymentMethodId, null, isUseMcMoney, null, isContinuationPayment);
            } else {
                // pay with the saved payment method.
                attemptToLaunchSavedPaymentTokensFragment(paymentMethodId, user, isUseMcMoney, isContinuationPayment);
            }
        }
    }


    /**
     * Shared by every request built in getDoPaymentServerRequest. Branches are tried in order:
     * 3DS, amount still due, URL, plain success, error; e.g. a reply with no 3DS, amount due 0,
     * empty URL and success true records the order. Recording runs only while the app is in the
     * foreground, while analytics are sent either way.
     */
    private OnServerRequestDoneListener onDoPaymentServerRequestDoneListener = new OnServerRequestDoneListener() {
        @Override
        public void onSuccess(String requestName, Object responseObject) {

            // Clearing the flag first stops a delayed runnable from showing the progress dialog
            // after the reply; the dialog is hidden in case it already appeared.
            isDoPaymentRequestPending = false;
            DialogHelper.hideProgressDialog(activity());
            AnalyticsManager.getInstance(app).sendEventToAnalytics("add_payment_info", null, null, null);
            AnalyticsManager.getInstance(app).sendEventToAnalytics("pay", null, null, null);

            doPaymentResponse = (DoPaymentResponse) responseObject;

            if (doPaymentResponse.is3DS()) {
                // The 3DS result replaces the stored reply. On failure only its error text is
                // shown; listeners are not notified from here.
                app.get3DSManager().doPayment3DS(doPaymentResponse.getUrl3ds(), new Payment3DSManager.On3DSResult() {
                    @Override
                    public void onSuccess(BaseServerRequestResponse responseObject) {

                        doPaymentResponse = (DoPaymentResponse) responseObject;

                        reportToAnalytics(doPaymentResponse);

                        if (App.getAppState() == BaseApplication.AppState.FOREGROUND)
                            handleSuccessfulPayment(paymentMethodId, doPaymentResponse);
                    }

                    @Override
                    public void onFailure(BaseServerRequestResponse responseObject) {
                        doPaymentResponse = (DoPaymentResponse) responseObject;

                        if (!doPaymentResponse.getContentError().isEmpty()) {
                            DialogHelper.showDialog(app,
                                    "",
                                    doPaymentResponse.getContentError());
                        }

                    }
                });
                // in case the client has an amount to pay then show it to him using balancePopup from the doPayment Resposne
            } else if (doPaymentResponse.getAmountDue() > 0) {
                // Money still owed, e.g. amount due 12.5: listeners get failure and a balance
                // popup appears. Its button flags a visible saved-token screen as a continuation
                // and reruns the options request with isContinuePayment true and no caller
                // listener.
                app.getPaymentManager().notifyOnServerRequestDoneListenerFailure();
                DialogHelper.showDialog(app,
                        doPaymentResponse.getBalancePopup().getTitle(),
                        doPaymentResponse.getBalancePopup().getTopContent()
                                + "\n\n" + doPaymentResponse.getBalancePopup().getBottomContent(),
                        new DialogButton(doPaymentResponse.getBalancePopup().getButtonText(), "",
                                false,
                                new OnDialogClickListener() {
                                    @Override
                                    public void onDialogConfirmClicked(BaseDialog dialog) {
                                        if (app.getCurrentActivity().getFragmentShowing() instanceof SavedPaymentTokenFragment) {
                                            ((SavedPaymentTokenFragment) app.getCurrentActivity().getFragmentShowing()).setContinuationPayment(true);
                                        }
                                        startPaymentProcess(null, isUseMcMoney, true);
                                    }

                                    @Override
                                    public void onDialogCancelClicked(BaseDialog dialog) {

                                    }
                                }));
                // in case the server returned a url
            } else if (doPaymentResponse.getUrl() != null && !doPaymentResponse.getUrl().isEmpty()) {
                // A URL without "success" needs the user: the URL callback passed with this
                // request takes it if there is one, otherwise the payment web view opens.
                if (!doPaymentResponse.getUrl().contains("success")) {
                    if (onGetUrlResponse != null) {
                        onGetUrlResponse.getUrl(doPaymentResponse.getUrl());
                    } else {
                        launchPaymentWebViewFragment(paymentMethodId, doPaymentResponse);
                    }
                } else {
                    // A url containing "success" is parsed as the response itself. If parsing
                    // throws, the later steps are skipped.
                    DoPaymentResponse doPaymentResponse = null;
                    try {
                        // The outer field is named explicitly because the local variable shadows
                        // it.
                        doPaymentResponse = new DoPaymentResponse(PaymentManager.this.doPaymentResponse.getUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    PaymentManager.this.doPaymentResponse = doPaymentResponse;
                    reportToAnalytics(PaymentManager.this.doPaymentResponse);
                    if (App.getAppState() == BaseApplication.AppState.FOREGROUND)
                        handleSuccessfulPayment(paymentMethodId, PaymentManager.this.doPaymentResponse);
                }
                // there is no url and no amount due so if success, then payment successful
            } else if (doPaymentResponse.isSuccess()) {

                // Analytics come before the foreground check, so a payment finished in the
                // background is still reported.
                reportToAnalytics(doPaymentResponse);

                if (App.getAppState() == BaseApplication.AppState.FOREGROUND)
                    handleSuccessfulPayment(paymentMethodId, doPaymentResponse);

            } else {

                // Any server error text is shown; only methods accepted by isPaymentPaypalOrCredit
                // also notify listeners and reopen the web view with this reply.
                if (!doPaymentResponse.getContentError().isEmpty()) {
                    DialogHelper.showDialog(app,
                            "",
                            doPaymentResponse.getContentError());
                }

                if (PaymentMethod.isPaymentPaypalOrCredit(paymentMethodId)) {
                    app.getPaymentManager().notifyOnServerRequestDoneListenerFailure();
                    launchPaymentWebViewFragment(paymentMethodId, doPaymentResponse);
                }
            }
        }

        @Override
        public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            // A failed request gets the same flag and dialog cleanup as a reply, then the
            // handleFailurePayment hook, then listeners.
            isDoPaymentRequestPending = false;
            DialogHelper.hideProgressDialog(activity());
            handleFailurePayment();
            notifyOnServerRequestDoneListenerFailure();
        }
    };

    /**
     * Does nothing here; called on payment request failure before listeners are notified, and
     * protected so a subclass can add handling.
     */
    protected void handleFailurePayment() {

    }

    /**
     * Records a paid order. Listeners are notified and a progress dialog is shown first. The
     * reply's fields are copied onto the current order before it is added to the ongoing orders
     * and saved, so the saved copy already holds its server id, status and times;
     * finishOrderRequests runs last, after the next screen is launched.
     */
    protected void handleSuccessfulPayment(final String paymentMethodId, DoPaymentResponse doPaymentResponse) {
        DialogHelper.showProgressDialog(activity());

        notifyOnServerRequestDoneListenerSuccess();
        app.getAnalyticsManager().getFlyerAnalyticsManager().sendTracking("paymentsuccess", "");


        SessionData sessionData = app.getCurrentSessionData();
        // complete the remaining operations
        Order order = sessionData.getCurrentOrder();

        order.setOrderPreparationTimeMinutes(doPaymentResponse.getPrepareTime());
        order.setOrderStatus(doPaymentResponse.getOrderStatus());
        order.setOrderIdForServer(doPaymentResponse.getOrderId());
        LoggingHelper.d("setOrderIdForDisplay : " + doPaymentResponse.getOrderId());
        order.setMcCoinsAccumulationAmount(doPaymentResponse.getMcmoneyAccumulationAmount());
        order.setSelectedPaymentMethodId(paymentMethodId);
        order.setSummeryDealActive(doPaymentResponse.isSummeryDealActive());
        order.setOrderStatusUrl(doPaymentResponse.getOrderStatusUrl());
        order.setEstimatedDeliveryTime(doPaymentResponse.getEstimatedDeliveryTime());
        // Adding and then saving keeps the ongoing orders on disk in step with memory; the rating
        // flow is reset by posting false just before.
        sessionData.addOrderToOngoingOrders(order);
        app.getMcRatingFlowManager().getDidFlowEnd().postValue(false);
        activity().saveOngoingOrdersToDisk();

        // show the ongoing order indicator based on this order info
        activity().showOngoingOrdersIndicator(order.getSelectedOrderType() + "");

        // geo fence logic
        if (order.getSelectedOrderType().intValue() == 1) {
            // A geofence is added only for order type 1, a method accepted by
            // isPaymentPaypalCreditOrClub and a non-soldier order; e.g. a soldier order of type 1
            // gets none.
            if (PaymentMethod.isPaymentPaypalCreditOrClub(paymentMethodId)) {
                if (!order.isSoldierOrder()) {
                    addGeoFence(order);
                }
            }
        }

        // An empty balance string leaves the user's stored balance unchanged.
        if (!doPaymentResponse.getMcMoneyBalance().isEmpty()) {
            sessionData.getUser().setMcMoneyBalance(doPaymentResponse.getMcMoneyBalance());
        }

        // launch the fragments
        launchOrderStatusOrSuccessDeliveryFargment(order.getOrderIdForServer(), order.getSelectedOrderType());

        app.getOrderManager().finishOrderRequests(doPaymentResponse);
    }

    /**
     * Opens the web view for the reply's URL with the method id and the user's QA flag. For method
     * "1" on a delivery or future delivery order while 3DS is on in the general declaration, a
     * translated warning is shown first. Completion inside the web view records the order, runs a
     * silent login and reports analytics, in that order.
     */
    public void launchPaymentWebViewFragment(final String paymentMethodId, DoPaymentResponse doPaymentResponse) {
        boolean activate_3DS = app.getCurrentSessionData().getGeneralDeclarationResponse().getActivate_3DS();
        boolean futureDeliveryOrDelivery = app.getCurrentSessionData().getCurrentOrder().isFutureDeliveryOrDelivery();
        if (activate_3DS && futureDeliveryOrDelivery && paymentMethodId.equals("1")) {
            Payment3dsTranslate payment3dsTranslate = activity().getTranslators().getPayment3dsTranslate();
            DialogHelper.showDialog(app,
                    "",
                    payment3dsTranslate.getWarning3DSPopUpTranslate());
        }

        Bundle arguments = new Bundle();
        arguments.putString("url", doPaymentResponse.getUrl());
        arguments.putString("paymentMethodId", paymentMethodId);

        // pass the QA flag of the user to the web view
        boolean isQAMode = app.getCurrentSessionData().getUser().isQaUser();
        arguments.putBoolean("isQaUser", isQAMode);

        PaymentWebviewFragment paymentWebviewFragment = new PaymentWebviewFragment();
        paymentWebviewFragment.setOnAddCardResponse(new OnAddCardResponse() {
            @Override
            public void addCardSuccessful(DoPaymentResponse doPaymentResponse) {
                handleSuccessfulPayment(paymentMethodId, doPaymentResponse);
                app.getLoginManager().attemptSilentLogin(null, true);
                reportToAnalytics(doPaymentResponse);
            }
        });
        paymentWebviewFragment.setArguments(arguments);

        activity().pushFragments(paymentWebviewFragment, true, false);
    }

    /**
     * Three outcomes: while locked, the PIN dialog with action 1, whose success calls back here;
     * method "512", or "32" with no saved tokens, opens the add meal card screen, passing "12"
     * only for "512"; otherwise the saved tokens list for that method id.
     */
    public void attemptToLaunchSavedPaymentTokensFragment(String paymentMethodId, User user, boolean isUseMcmoney, boolean isContinuationPayment) {
        // ask for the pin code while the saved cards are locked
        if (isCreditCardLocked()) {
            showLockScreen(1, paymentMethodId, isUseMcmoney, isContinuationPayment);
        } else if ((paymentMethodId.equals("32") && !user.hasSavedPaymentTokens(paymentMethodId)) || paymentMethodId.equals("512"))
        {
            app.getAccountManager().pushAddMealCardFragment(isUseMcmoney, isContinuationPayment, paymentMethodId.equals("512") ? "12" : null);
        } else {
            SavedPaymentTokenFragment savedPaymentTokenFragment = new SavedPaymentTokenFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("isUseMcmoney", isUseMcmoney);
            // The list stored for this method id is cast to Serializable; a list type that is not
            // Serializable would throw ClassCastException here.
            arguments.putSerializable("creditCards", (Serializable) user.getSavedPaymentTokens().get(paymentMethodId));
            arguments.putString("paymentMethodId", paymentMethodId);
            arguments.putBoolean("isPaymentMode", true);
            arguments.putBoolean("isContinuationPayment", isContinuationPayment);
            savedPaymentTokenFragment.setArguments(arguments);
            // lock the cards again once they were shown
            isCreditCardLocked = true;

            activity().pushFragments(savedPaymentTokenFragment, true, true);
        }
    }

    private void launchBitFragment() {
        activity().launchBitFragment();
    }

    /**
     * Order type 4 opens the delivery tracker without popping the back stack; any other type pops
     * to the main fragment first and then shows the order status. The id passed is the server
     * order id.
     */
    private void launchOrderStatusOrSuccessDeliveryFargment(String orderIdForDisplay, final int selectedOrderType) {
        if (selectedOrderType != 4) {
            activity().popToMainFragment();
            activity().launchOrderStatusFragment(orderIdForDisplay);
        } else {
            activity().launchDeliveryTracker(orderIdForDisplay);
        }
    }

    /**
     * Builds one purchase bundle from the current order and sends it twice: as "purchase" to the
     * Firebase manager, then, after adding content ids and revenue to the same bundle, as
     * "af_purchase". Missing values take defaults: total 0.0, tax and quantity "", transaction id
     * "0", item id "0". Only NullPointerException is caught; it is logged and ends the report.
     */
    protected void reportToAnalytics(DoPaymentResponse doPaymentResponse) {

        try {
            Order order = app.getCurrentSessionData().getCurrentOrder();

            Bundle bundle = new Bundle();
            bundle.putString("coupon", "false");
            bundle.putDouble("value", order.getCart().getTotalAmount() != null ? Double.parseDouble(order.getCart().getTotalAmount()) : 0.0);
            bundle.putString("currency", "ILS");
            bundle.putString("tax", order.getCart().getTotalVat() != null ? order.getCart().getTotalVat() : "");
            if (order.getPackingType() != null) {
                if (order.getPackingType().getTitle() != null)
                    bundle.putString("shipping", order.getPackingType().getTitle());
            }
            bundle.putString("transaction_id", doPaymentResponse.getOrderId() != null ? doPaymentResponse.getOrderId() : "0");
            bundle.putString("quantity", order.getCart().getItemsCount() != null ? order.getCart().getItemsCount() : "");

            List<Bundle> productBundleList = new ArrayList<>();
            ArrayList<String> arrayIds = new ArrayList<>();
            StringBuilder items = new StringBuilder();

            // One product bundle per cart item; titles also go into arrayIds and a comma-joined
            // string, e.g. titles A, B, C give "A,B,C" with no trailing comma.
            for (int i = 0; i < order.getCart().getItems().size(); i++) {
                Bundle productBundle = new Bundle();
                items.append(order.getCart().getItems().get(i).getTitle());
                items.append(i != order.getCart().getItems().size() - 1 ? "," : "");

                productBundle.putString("item_name", order.getCart().getItems().get(i).getTitle());
                arrayIds.add(order.getCart().getItems().get(i).getTitle());
                productBundle.putString("item_id", order.getCart().getItems().get(i).getItemKey() != null ? order.getCart().getItems().get(i).getItemKey() : "0");
                // A null price also stays 0.
                double price = 0;

                try {
                    if (order.getCart().getItems().get(i).getPrice() != null)
                        price = Double.parseDouble(order.getCart().getItems().get(i).getPrice());
                } catch (Exception e) {
                    // an unparsable price is reported as zero
                }
                productBundle.putDouble("price", price);

                productBundleList.add(productBundle);
            }

            // Copied into an array because the bundle stores products with putParcelableArray.
            Bundle[] productBundles = new Bundle[productBundleList.size()];
            for (int i = 0; i < productBundleList.size(); i++)
                productBundles[i] = productBundleList.get(i);

            bundle.putParcelableArray("items", productBundles);


            // The nested conditionals give "" when either the packing type or its title is null;
            // location falls back the same way for a missing store or name.
            bundle.putString("affiliation", (order.getPackingType() != null) ? order.getPackingType().getTitle() != null ? order.getPackingType().getTitle() : "" : "");

            bundle.putString("location", order.getSelectedStore() != null ? order.getSelectedStore().getName() != null ? order.getSelectedStore().getName() : "" : "");
            bundle.putString("purchase_payment_type", order.getSelectedPaymentMethodId() != null ? order.getSelectedPaymentMethodId() : "");
            AnalyticsManager.getInstance(app).getFirebaseAnalyticsManager().sendEvent("purchase", bundle);

            bundle.putSerializable("af_content_id", arrayIds);
            bundle.putSerializable("af_revenue", order.getCart().getTotalAmount() != null ? Double.parseDouble(order.getCart().getTotalAmount()) : 0.0);

            AnalyticsManager.getInstance(app).getFlyerAnalyticsManager().sendEvent("af_purchase", bundle);
        } catch (NullPointerException e) {

            LoggingHelper.d("report analytics error : " + e);
        }
    }

    /**
     * Shows the PIN dialog. Only a result code of 3 unlocks; any other code keeps the cards locked
     * and does nothing more. On unlock the method id is read from the dialog's returned arguments
     * rather than the one passed here, and the saved tokens flow is tried again.
     */
    protected void showLockScreen(int action, String paymentMethodId, final boolean isUseMcmoney, final boolean isContinuationPayment) {
        Bundle arguments = new Bundle();
        arguments.putInt("action", action);
        arguments.putString("paymentMethodId", paymentMethodId);
        PinLockDialog pinLockDialog = new PinLockDialog(activity(), arguments);
        pinLockDialog.setOnPinLockListener(new PinLockDialog.OnPinLockListener() {
            @Override
            public void onPinlock(int isSucceed, int action, boolean isFirstTimeDefine, Bundle arguments) {
                PaymentManager.this.isCreditCardLocked = isSucceed != 3;

                if (!isCreditCardLocked) {
                    String paymentMethodId = arguments.getString("paymentMethodId");
                    PaymentManager.this.attemptToLaunchSavedPaymentTokensFragment(paymentMethodId, app.getCurrentSessionData().getUser(), isUseMcmoney, isContinuationPayment);
                }
            }
        });
        pinLockDialog.show();
    }

    /**
     * A new chooser is built only when none is showing, so calls while one is open are ignored
     * along with their arguments. A selection goes to onPaymentMethodSelected with the McMoney and
     * continuation flags captured here.
     */
    protected void showChoosePaymentMethodDialog(List<DialogSelectableType> dialogSelectableTypes, final boolean isUseMcmoney, final boolean isContinuationPayment, String chargeAmount) {

        if (paymentTypeChooserDialog == null || !paymentTypeChooserDialog.isShowing()) {
            paymentTypeChooserDialog = new PaymentTypeChooserDialog(activity(),
                    dialogSelectableTypes,
                    chargeAmount,
                    new MyTrayFragment.OnPaymentMethodTypeSelectedListener() {
                        @Override
                        public void onPaymentMethodTypeSelected(MainActivity activity, String paymentMethodId) {

                            onPaymentMethodSelected(paymentMethodId, isUseMcmoney, isContinuationPayment);
                        }
                    });
            paymentTypeChooserDialog.show();
        }
    }

    /**
     * Two-choice popup for a duplicate order. Confirm reruns the options request with
     * approveDuplicateOrder "1" and the same flags; cancel closes the center views, shows the home
     * button, loads the user's last orders and sends a request to empty the cart.
     */
    protected void showDuplicateOrderPopup(DuplicateOrderData duplicateOrderData, final boolean isCheckBoxSelected, final OnServerRequestDoneListener onServerRequestDoneListener, final boolean isContinuePayment) {
        DialogHelper.showTwoChoiceTitleDialog(app, "",
                duplicateOrderData.getContent(),
                new DialogButton(duplicateOrderData.getRightButtonText(),
                        duplicateOrderData.getLeftBtnText(),
                        false,
                        new OnDialogClickListener() {
                            @Override
                            public void onDialogConfirmClicked(BaseDialog dialog) {
                                // Continue payment
                                startPaymentProcess(onServerRequestDoneListener, isCheckBoxSelected, isContinuePayment, "1");
                            }

                            @Override
                            public void onDialogCancelClicked(BaseDialog dialog) {
                                // Back to basket
                                activity().hideAllCenterView();
                                activity().showHomeButton();
                                activity().getUserLastOrdersAndLaunchOrdersFragment(true);
                                app.getOrderManager().sendEmptyCartRequest(null);
                            }
                        }));
    }

    protected void showAddCuponDialog(String cuponType, String cuponId, CouponManager.OnAddCuponListener onAddCuponListener) {
        // The passed coupon id is not used; the dialog gets the passed type and an empty id.
        activity().attemptToAddCouponsDialog(cuponType, "", onAddCuponListener);
    }

    /**
     * Builds the soldier dialog from translated texts. Continue shows the payment choice for the
     * same reply; the other choice sends a soldier order request with false and no listener, and
     * no payment follows.
     */
    protected void showSoldierDialog(final GetPaymentOptionsResponse getPaymentOptionsResponse, final boolean isContinuationPayment, String chargeAmount) {
        MyTrayTranslate myTrayTranslate = activity().getTranslators().getMyTrayTranslate();
        Bundle soldierDialogArguments = new Bundle();
        soldierDialogArguments.putString("title",
                myTrayTranslate.getSoldierTitle());
        soldierDialogArguments.putString("subTitle",
                myTrayTranslate.getSoldierSubTitle());
        soldierDialogArguments.putString("acceptButton",
                myTrayTranslate.getSoldierContinueButton());
        soldierDialogArguments.putString("backButton",
                myTrayTranslate.getSoldierBackButton());
        soldierDialogArguments.putBoolean("back_button_device_as_back_button", false);
        soldierDialogArguments.putBoolean("coming_from_payment_fragment", true);


        new SoldierDialog(activity(), soldierDialogArguments, new SoldierDialog.OnContinueListener() {
            @Override
            public void onContinue(boolean buttonSelected) {
                if (buttonSelected) {
                    PaymentManager.this.showChoosePaymentOptionOfDoPayment(getPaymentOptionsResponse, isContinuationPayment, chargeAmount);
                } else {
                    app
                            .getOrderManager()
                            .sendSoldierOrder(
                                    false,
                                    null
                            );
                }
            }
        }).show();
    }

    /**
     * Decides how to pay from the options reply, in order: a forced payment id is paid at once
     * with its card type and sub type, empty strings sent as null; a total that fails isPricePlus
     * is paid with method "8"; a payment id asks for confirmation first; otherwise the chooser
     * lists the offered methods. Listeners get failure before the confirmation or chooser appears.
     */
    protected void showChoosePaymentOptionOfDoPayment(GetPaymentOptionsResponse getPaymentOptionsResponse, boolean isContinuationPayment, final String chargeAmount) {
        if (getPaymentOptionsResponse.hasUsePaymentId()) {
            sendDoPaymentServerRequest(getPaymentOptionsResponse.getUsePaymentIdAsString(),
                    getPaymentOptionsResponse.getCardType().isEmpty() ? null : getPaymentOptionsResponse.getCardType(),
                    isCheckBoxSelected,
                    getPaymentOptionsResponse.getSubTypeId().isEmpty() ? null : getPaymentOptionsResponse.getSubTypeId(),
                    isContinuationPayment);
        } else if (!NumberUtils.isPricePlus(cart.getTotalAmount())) {
            // If the total price is zero, it is assumed that there is no other amount to pay, and so he will pay 0.
            Handler handler = new Handler();
            // The progress dialog is posted 100 ms later rather than shown at once, and only while
            // the payment request below is still waiting for its reply.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDoPaymentRequestPending)
                        DialogHelper.showProgressDialog(app.getCurrentActivity());
                }
            }, 100);
            // getDoPaymentServerRequest sets the pending flag synchronously during this call, so
            // by the time the runnable above runs the flag shows whether the reply has come.
            sendDoPaymentServerRequest("8", null, getPaymentOptionsResponse.isUseMcmoney(), null, isContinuationPayment);

            // If it has a paymentId, then it makes sure that the client will pay using that method
        } else if (getPaymentOptionsResponse.hasPaymentId()) {
            app.getPaymentManager().notifyOnServerRequestDoneListenerFailure();
            showDoPaymentDialog(getPaymentOptionsResponse, isContinuationPayment);
        } else if (getPaymentOptionsResponse.hasUsePaymentId()) {
            onPaymentMethodSelected(getPaymentOptionsResponse.getUsePaymentIdAsString(), getPaymentOptionsResponse.isUseMcmoney(), isContinuationPayment);
        } else {
            // Otherwise show him the payment options that he can choose from
            app.getPaymentManager().notifyOnServerRequestDoneListenerFailure();
            List<DialogSelectableType> dialogSelectableTypeList = new ArrayList<>(getPaymentOptionsResponse.getPaymentMethods());
            // An empty method list shows nothing, so the flow stops after listeners hear failure.
            // The McMoney flag here is the field from setUseMcMoney, not the reply's.
            if (!dialogSelectableTypeList.isEmpty()) {
                showChoosePaymentMethodDialog(dialogSelectableTypeList, isUseMcMoney, isContinuationPayment, chargeAmount);
            }
        }
    }

    /**
     * Confirm dismisses and pays with the reply's payment id and McMoney flag, with no card, sub
     * type or token; cancel only dismisses.
     */
    protected void showDoPaymentDialog(final GetPaymentOptionsResponse getPaymentOptionsResponse, final boolean isContinuationPayment) {
        AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
        DialogButton dialogButton = new DialogButton(alertsTranslate.getBtnConfirm(), (alertsTranslate.getBtnCancel()), true,
                new OnDialogClickListener() {
                    @Override
                    public void onDialogConfirmClicked(BaseDialog dialog) {
                        dialog.dismiss();
                        sendDoPaymentServerRequest(getPaymentOptionsResponse.getPaymentId(), null, getPaymentOptionsResponse.isUseMcmoney(), null, isContinuationPayment);
                    }

                    @Override
                    public void onDialogCancelClicked(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });

        DialogHelper.showTwoChoiceDialog(app, "",
                getPaymentOptionsResponse.getMessage(),
                dialogButton);
    }

    /**
     * Shortest overload: no Google Pay token and no URL callback.
     */
    public void sendDoPaymentServerRequest(final String paymentMethodId, String selectedCreditCardId, boolean isUseMcMoney, String subPaymentId, boolean isContinuationPayment) {
        sendDoPaymentServerRequest(paymentMethodId, selectedCreditCardId, isUseMcMoney, subPaymentId, isContinuationPayment, null);
    }

    public void sendDoPaymentServerRequest(final String paymentMethodId, String selectedCreditCardId, boolean isUseMcMoney, String subPaymentId, boolean isContinuationPayment, String googlePayToken) {
        sendDoPaymentServerRequest(paymentMethodId, selectedCreditCardId, isUseMcMoney, subPaymentId, isContinuationPayment, null, googlePayToken);
    }

    /**
     * Every payment send ends here. The URL callback and method id are stored in fields for the
     * shared reply listener, so a second send before the first reply overwrites them.
     */
    public void sendDoPaymentServerRequest(final String paymentMethodId, String selectedCreditCardId, boolean isUseMcMoney, String subPaymentId, boolean isContinuationPayment, PaymentFragment.OnGetUrlResponse onGetUrlResponse, String googlePayToken) {
        this.onGetUrlResponse = onGetUrlResponse;
        this.paymentMethodId = paymentMethodId;
        app.sendRequest(getDoPaymentServerRequest(paymentMethodId, selectedCreditCardId, isUseMcMoney, subPaymentId, isContinuationPayment, googlePayToken));
    }

    /**
     * Sets the pending flag and posts a 500 ms check, so a reply within half a second shows no
     * progress dialog. new Handler() binds to the calling thread's Looper, so this must run on a
     * thread that has one. Every request gets the same shared reply listener.
     */
    private DoPaymentServerRequest getDoPaymentServerRequest(final String paymentMethodId, String selectedCreditCardId, boolean isUseMcMoney, String subPaymentId, boolean isContinuationPayment, String googlePayToken) {
        Handler handler = new Handler();
        isDoPaymentRequestPending = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDoPaymentRequestPending)
                    DialogHelper.showProgressDialog(activity());
            }
        }, 500);
        return new DoPaymentServerRequest(app, paymentMethodId, selectedCreditCardId, isUseMcMoney, subPaymentId, isContinuationPayment, googlePayToken, onDoPaymentServerRequestDoneListener);
    }

    public void sendGetPaymentOptionsServerRequest(String storeId, OnServerRequestDoneListener onServerRequestDoneListener, boolean isCheckBoxSelected, boolean isContinuePayment, String approveDuplicateOrder) {
        app.sendRequest(getGetPaymentOptionsServerRequest(storeId, onServerRequestDoneListener, isCheckBoxSelected, isContinuePayment, approveDuplicateOrder));
    }

    /**
     * Wraps the caller's listener. On success the duplicate popup wins when flagged with data;
     * otherwise the soldier flag is stored on the order and either the soldier dialog or the
     * payment choice runs. The caller's onSuccess runs afterwards in each success case, the
     * duplicate one included; on failure registered listeners hear first, then the caller.
     */
    private GetPaymentOptionsServerRequest getGetPaymentOptionsServerRequest(String storeId, OnServerRequestDoneListener onServerRequestDoneListener, boolean isCheckBoxSelected, boolean isContinuePayment, String approveDuplicateOrder) {
        return new GetPaymentOptionsServerRequest(app, storeId, isCheckBoxSelected, isContinuePayment, approveDuplicateOrder, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                final GetPaymentOptionsResponse getPaymentOptionsResponse = (GetPaymentOptionsResponse) responseObject;
                // handle the duplicate order popup
                if (getPaymentOptionsResponse.isShowDuplicateOrderPopup() && getPaymentOptionsResponse.getDuplicateOrderData() != null) {
                    DuplicateOrderData duplicateOrderData = getPaymentOptionsResponse.getDuplicateOrderData();
                    // The retry from this popup starts with a null listener, so the wrapped caller
                    // listener is not called for it.
                    showDuplicateOrderPopup(duplicateOrderData, isCheckBoxSelected, null, isContinuePayment);
                } else {
                    String chargeAmount = null;

                    if (doPaymentResponse != null) {
                        // A label exists only when an earlier payment reply is stored, e.g. amount
                        // due 7 gives "₪7.00"; otherwise null is passed on.
                        chargeAmount = "₪" + String.format("%.2f", doPaymentResponse.getAmountDue());
                    }
                    // update the is soldier property
                    app.getCurrentSessionData().getCurrentOrder().setSoldierOrder(getPaymentOptionsResponse.isShowSoldierDialog());
                    if (getPaymentOptionsResponse.isShowSoldierDialog()) {
                        // Listeners get failure before the soldier dialog waits on the user.
                        app.getPaymentManager().notifyOnServerRequestDoneListenerFailure();
                        showSoldierDialog(getPaymentOptionsResponse, isContinuePayment, chargeAmount);
                    } else {
                        showChoosePaymentOptionOfDoPayment(getPaymentOptionsResponse, isContinuePayment, chargeAmount);
                    }
                }

                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onSuccess(requestName, responseObject);
                }
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                app.getPaymentManager().notifyOnServerRequestDoneListenerFailure();
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onFailure(requestName, errorMessage);
                }
            }
        });
    }

    /**
     * A new GeoFenceManager is created for each order.
     */
    private void addGeoFence(Order order) {
        new GeoFenceManager(app).addGeofence(order);
    }

    protected boolean isCreditCardLocked() {
        String uniqueKey = app.getCurrentSessionData().getUser().getUserId() + "isCreditcardLocked"; // this key is unique for every user
        // Locked only when the user's passcode preference is true and the in-memory flag is set;
        // an absent preference reads as false, so those users never see the PIN dialog.
        return activity().getSharedPreferences("passcode", Context.MODE_PRIVATE).getBoolean(uniqueKey, false) && isCreditCardLocked;

    }

    /**
     * Casts the current activity; any other Activity type throws ClassCastException.
     */
    private MainActivity activity() {
        return (MainActivity) app.getCurrentActivity();
    }

    /**
     * Read by paymentProcess as the checkbox flag and by showChoosePaymentOptionOfDoPayment when
     * it pays a forced payment id.
     */
    public void setCheckBoxSelected(boolean checkBoxSelected) {
        isCheckBoxSelected = checkBoxSelected;
    }

    /**
     * Read when the chooser dialog is shown and by the balance popup's retry; other paths take
     * McMoney from the options reply or their caller.
     */
    public void setUseMcMoney(boolean useMcMoney) {
        isUseMcMoney = useMcMoney;
    }

    public void addOnOnServerRequestDoneListener(OnServerRequestDoneListener onServerRequestDoneListener) {
        // Duplicates are allowed; removal uses equals and drops the first match.
        onServerRequestDoneListeners.add(onServerRequestDoneListener);
    }

    public void removeOnServerRequestDoneListener(OnServerRequestDoneListener onServerRequestDoneListener) {
        onServerRequestDoneListeners.remove(onServerRequestDoneListener);
    }

    /**
     * Callbacks must not add or remove listeners: the for-each loop over the ArrayList would throw
     * ConcurrentModificationException.
     */
    public void notifyOnServerRequestDoneListenerSuccess() {
        if (onServerRequestDoneListeners != null) {
            for (OnServerRequestDoneListener onServerRequestDoneListener : onServerRequestDoneListeners)
                onServerRequestDoneListener.onSuccess("", null);
        }
    }

    public void notifyOnServerRequestDoneListenerFailure() {
        if (onServerRequestDoneListeners != null) {
            for (OnServerRequestDoneListener onServerRequestDoneListener : onServerRequestDoneListeners)
                onServerRequestDoneListener.onFailure("", null);
        }
    }


    /**
     * Chooses the amount: a positive amount due from the last reply; else the McMoney total when
     * the order uses McCoins and that total exists; else the cart total; with none of these it
     * returns without asking Google Pay. E.g. no stored reply, McCoins on and McMoney total
     * "18.90" request 18.90. Errors and cancels are ignored, so the flow stays where it is.
     */
    public void requestGooglePayPayment(final String paymentMethodId, final boolean isUseMcMoney, final boolean isContinuationPayment) {
        double totalAmountWithSummeryDeals = 0;

        if (doPaymentResponse != null && doPaymentResponse.getAmountDue() > 0) {
            totalAmountWithSummeryDeals = doPaymentResponse.getAmountDue();
        }
        else
        {
            Order order = app.getCurrentSessionData().getCurrentOrder();

            if (order.isUseMcCoins() && order.getCart().getCartMcmoney() != null && order.getCart().getCartMcmoney().getTotalWithMcmoney() != null)
                totalAmountWithSummeryDeals = Double.parseDouble(order.getCart().getCartMcmoney().getTotalWithMcmoney());
            else if (order.getCart().getTotalAmount() != null)
                totalAmountWithSummeryDeals = Double.parseDouble(order.getCart().getTotalAmount());
            else
                return;
        }

        app.getGooglePayManager(app.getCurrentActivity()).requestPayment(totalAmountWithSummeryDeals, new GooglePayManager.OnGooglePaymentResultCallback() {
            @Override
            public void onSuccess(String token) {
                doPaymentGooglePay(paymentMethodId, isUseMcMoney, isContinuationPayment, token);
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onCanceled() {
            }
        });
    }

    /**
     * Sends the payment with the Google Pay token and no card id or sub type.
     */
    private void doPaymentGooglePay(String paymentMethodId, boolean isUseMcMoney, boolean isContinuationPayment, String googlePayToken) {
        sendDoPaymentServerRequest(paymentMethodId, null, isUseMcMoney, null, isContinuationPayment, googlePayToken);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Base handling runs first; then each result is forwarded to GooglePayManager with its
        // request and result codes unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        app.getGooglePayManager(app.getCurrentActivity())
                .handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handed to PaymentWebviewFragment; the implementation in launchPaymentWebViewFragment records
     * the order from the reply it receives.
     */
    public interface OnAddCardResponse {
        void addCardSuccessful(DoPaymentResponse doPaymentResponse);
    }

    public interface OnScanCardListener {
        void cardScanned(String cardNumber, String expiryDate);
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }
}
