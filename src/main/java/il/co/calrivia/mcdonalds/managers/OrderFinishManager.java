/*
 * Runs the checkout sequence that starts from the tray. It verifies the cart with the server, may
 * offer upsales, makes sure the user is logged in, asks for a car/store choice, may ask for extra
 * address details, and then hands off to the payment manager. sendVerifyCartRequest is the entry
 * point and stores the caller's Bundle in pushBundle, which later upsale steps mark. Every success
 * path, and an upsale-fetch failure, leads to attemptToStartPaymentProcess, which branches on
 * login state. Two listener lists let other components hear about cart changes made from the
 * upsale dialog and about benefit refreshes after each payment hand-off.
 */
package il.co.calrivia.mcdonalds.managers;

import android.content.DialogInterface;
import android.os.Bundle;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.data.DeliveryTimeSlot;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.Upsale;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.dialogs.UpsalesDialog;
import il.co.calrivia.mcdonalds.fragments.FutureDeliveryFragment;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import il.co.calrivia.mcdonalds.server_requests.GetUpsalesServerRequest;
import il.co.calrivia.mcdonalds.server_requests.VerifyCartServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUpsalesResponse;
import il.co.calrivia.mcdonalds.server_responses.ListUpsalesResponse;
import il.co.calrivia.mcdonalds.server_responses.VerifyCartResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.ArrayList;
import java.util.List;

public class OrderFinishManager extends BaseManager {

    /**
     * Created lazily by getInstance. The constructor is public, so other instances can still be
     * built directly.
     */
    private static OrderFinishManager instance;

    /**
     * Set on each sendVerifyCartRequest call. showUpsales and launchStoreMenuFragment mark it true
     * under isComingFromMyTrayFragmentKey.
     */
    private Bundle pushBundle;
    private List<OnCartUpdated> onCartUpdatedList = new ArrayList<>();
    private List<OnBenefitsUpdated> onBenefitsUpdatedList = new ArrayList<>();

    private static final int SORT_ORDER = 23;

    public OrderFinishManager(App app) {
        super(app);
    }

    /**
     * The app argument is used only on the first call. Later calls return the stored instance and
     * ignore it.
     */
    public static OrderFinishManager getInstance(App app) {
        if (instance == null) instance = new OrderFinishManager(app);
        return instance;
    }

    /**
     * A failed upsale fetch does not block checkout; it goes straight on to the payment flow. On
     * success, the server's list is cut to the server's count, and only a non-empty result opens
     * the dialog.
     */
    protected void showUpsales(final LoginManager.LoginRequestCallback loginRequestCallback) {
        GetUpsalesServerRequest getUpsalesServerRequest = new GetUpsalesServerRequest(app, new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                attemptToStartPaymentProcess(loginRequestCallback);
            }

            @Override
            public void onSuccess(String requestName, Object responseObject) {
                LoggingHelper.entering();
                GetUpsalesResponse response = ((GetUpsalesResponse) responseObject);
                List<Upsale> upsalesToShow = getUpsalesToShow(response.getUpsales(), response.getUpsalesToShow());
                if (!upsalesToShow.isEmpty()) {
                    pushBundle.putBoolean("isComingFromMyTrayFragmentKey", true);
                    showUpsalesDialog(upsalesToShow, loginRequestCallback);
                } else {
                    attemptToStartPaymentProcess(loginRequestCallback);
                }
            }
        });
        app.sendRequest(getUpsalesServerRequest);
    }

    /**
     * pushBundle is assigned before the request is sent, so the asynchronous callbacks and later
     * upsale steps act on this call's extras.
     */
    public void sendVerifyCartRequest(Bundle extras, final LoginManager.LoginRequestCallback loginRequestCallback, final OrderManager.OnCartChangedListener onCartChangedListener) {
        pushBundle = extras;
        LoggingHelper.entering();
        VerifyCartServerRequest verifyCartServerRequest = new VerifyCartServerRequest(app, true, true, new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                // Any failure clears the progress dialog and reports failure to the payment
                // manager. Only error id 2007 goes on to open the future delivery hours screen,
                // built from the order's own time slots.
                DialogHelper.hideProgressDialog(activity());
                LoggingHelper.d(requestName + " " + errorMessage);
                app.getPaymentManager().notifyOnServerRequestDoneListenerFailure();
                if (errorMessage != null && 2007 == errorMessage.getErrorId()) {
                    app.getOrderTypeManager().pushFutureDeliveryHoursFragment(app.getCurrentSessionData().getCurrentOrder().getFutureDeliveryTimeSlots(),
                            new FutureDeliveryFragment.OnDeliveryHourSelectedListener() {
                                @Override
                                public void selectedDeliveryHour(DeliveryTimeSlot calendar) {
                                    app.getCurrentSessionData().getCurrentOrder().setDeliveryTimeSlot(calendar);
                                    app.getCurrentActivity().popFragment();
                                }
                            });
                }
            }

            @Override
            public void onSuccess(String requestName, Object responseObject) {
                LoggingHelper.d(responseObject.toString());
                // The order manager's cart is updated only for a VerifyCartResponse carrying a
                // non-null cart. The flow continues to upsales or payment either way.
                if (responseObject instanceof VerifyCartResponse) {
                    VerifyCartResponse verifyCartResponse = (VerifyCartResponse) responseObject;
                    if (verifyCartResponse.getCart() != null) {
                        app.getOrderManager().onCartChanagedResponse(verifyCartResponse.getCart(), onCartChangedListener);
                    }
                }
                // The order's upsale flag is cleared once the dialog reports that display is done,
                // so later checkouts of the same order skip the upsale step.
                if (shouldShowUpSales()) {
                    showUpsales(loginRequestCallback);
                } else {
                    attemptToStartPaymentProcess(loginRequestCallback);
                }

            }
        });
        app.sendRequest(verifyCartServerRequest);
    }

    /**
     * Used after a login made during checkout. The cart is reloaded first, then the car/store
     * dialog is shown, then the address step or payment.
     */
    private void sendGetCartRequest() {
        app.getOrderManager().sendGetCartRequest(new OrderManager.OnCartChangedListener() {
            @Override
            public void onCartChanged(Cart cart) {
                app.getCarManager().showCarStoreDialog(new CarManager.OnCarSelectedListener() {
                    @Override
                    public void selectedCar() {
                        launchAddressInputStep2OrContinuePayment();
                    }
                });
            }
        });
    }

    /**
     * With no callback, the caller gets no login success, failure or dismissal notice.
     */
    protected void attemptToStartPaymentProcess() {
        attemptToStartPaymentProcess(null);
    }

    /**
     * A logged-in user goes straight to the car/store dialog. Otherwise login is requested, and
     * success resumes the flow through sendGetCartRequest.
     */
    protected void attemptToStartPaymentProcess(final LoginManager.LoginRequestCallback loginRequestCallback) {
        if (app.isUserLoggedIn()) {
            app.getCarManager().showCarStoreDialog(new CarManager.OnCarSelectedListener() {
                @Override
                public void selectedCar() {
                    launchAddressInputStep2OrContinuePayment();
                }
            });
        } else {
            activity().attemptLoginPopBack(new LoginManager.LoginRequestCallback() {
                @Override
                public void onLoginSuccess(User user) {
                    // The cart reload is started before the caller's own success callback runs.
                    sendGetCartRequest();
                    if (loginRequestCallback != null) loginRequestCallback.onLoginSuccess(user);
                }

                @Override
                public void onLoginFailure(String message) {
                    LoggingHelper.entering();
                    // Handled the same way as a failed cart verification: progress is hidden and
                    // the payment manager is told of the failure before the caller hears of it.
                    DialogHelper.hideProgressDialog(activity());
                    app.getPaymentManager().notifyOnServerRequestDoneListenerFailure();
                    if (loginRequestCallback != null) loginRequestCallback.onLoginFailure(message);
                }

                @Override
                public void onLoginDismissed() {
                    if (loginRequestCallback != null) loginRequestCallback.onLoginDismissed();
                }
            });
        }
    }

    public void launchStoreMenuFragment(ListUpsalesResponse listUpsalesResponse) {
        // pushBundle is null until sendVerifyCartRequest has run, hence the check here.
        if (pushBundle != null) {
            pushBundle.putBoolean("isComingFromMyTrayFragmentKey", true);
        }
        // The localized not-found message is passed along with the upsale's group string and menu
        // title for use by the store menu manager.
        String errorMessage = getTranslators().getAlertsTranslate().getMessageItemNotFoundedInStore();
        app.getStoreMenuManager().attemptLaunchStoreMenuFragmentOrAddItem(listUpsalesResponse.getGroupStr(), listUpsalesResponse.getMenuTitle(), errorMessage);
    }

    private void launchAddressInputStep2OrContinuePayment() {
        Order order = app.getCurrentSessionData().getCurrentOrder();
        // Order type 4 needs the second address step until the order records that it is finished.
        // All other types, or a finished step, go straight to payment.
        if ((4 == app.getCurrentSessionData().getCurrentOrder().getSelectedOrderType()) &&
                !order.getDidFinishAddressInputStep2()) {
            app.getUserAddressManager().pushExtraAddressDetailsFragment(new UserAddressManager.ExtraAddressDetailsCallback() {
                @Override
                public void onExtraDetailsAdded() {
                    // The completion steps (pop, mark the step done, start payment) run only when
                    // the current activity is a MainActivity.
                    if (app.getCurrentActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) app.getCurrentActivity();
                        mainActivity.popFragment();
                        mainActivity.app().getCurrentSessionData().getCurrentOrder().setDidFinishAddressInputStep2(true);
                        app.getPaymentManager().paymentProcess();
                    }
                }
            });
            // The progress dialog is hidden here because the flow now waits on the user filling in
            // the address fragment.
            DialogHelper.hideProgressDialog(activity());
        } else {
            app.getPaymentManager().paymentProcess();
        }
        // Benefit listeners fire in both branches, right after the fragment push or the payment
        // call, not after the address step ends.
        notifyOnBenefitsUpdated();
    }

    private void showUpsalesDialog(final List<Upsale> upsales, final LoginManager.LoginRequestCallback loginRequestCallback) {
        UpsalesDialog upsalesDialog = new UpsalesDialog(activity(), upsales, App.getInstance().getMediaServerUrlPrefix());
        upsalesDialog.show(new UpsalesDialog.OnUpsalesAdded() {

            // Kept per dialog instance across callbacks, so one added upsale is remembered until
            // display is done.
            private boolean isUpsaleAdded;

            @Override
            public void onUpsalesAdded(Upsale upsale, Cart cart, boolean isAdded, boolean upsalesDisplyDone) {
                if (isAdded) isUpsaleAdded = true;
                Order order = app.getCurrentSessionData().getCurrentOrder();
                // Every reported upsale is recorded as shown on the order, whether or not it was
                // added.
                order.getUpSalesShown().add(upsale);
                if (cart != null) {
                    ((MainActivity)app.getCurrentActivity()).setCart(cart);
                    notifyOnCartUpdated(cart);
                }
                if (upsalesDisplyDone) {
                    order.setShouldShowUpSales(false);
                    // Payment starts only if no upsale was added during this dialog. Otherwise
                    // nothing further is started from here.
                    if (!isUpsaleAdded) {
                        attemptToStartPaymentProcess(loginRequestCallback);
                    }
                }
            }

            @Override
            public void goToStoreMenu(ListUpsalesResponse listUpsalesResponse) {
                // Failure is reported to the payment manager before leaving for the store menu.
                app.getPaymentManager().notifyOnServerRequestDoneListenerFailure();
                launchStoreMenuFragment(listUpsalesResponse);
            }

        });
        upsalesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The tray's payment button is re-enabled on dismiss only if the tray fragment is
                // the one showing.
                if (app.getCurrentActivity().getFragmentShowing() instanceof MyTrayFragment) {
                    ((MyTrayFragment) app.getCurrentActivity().getFragmentShowing()).togglePaymentButton(true);
                }
            }
        });
        upsalesDialog.show();
    }

    /**
     * For example, five upsales with a count of 3 give the first three; with a count of 8, all
     * five are returned.
     */
    private List<Upsale> getUpsalesToShow(List<Upsale> upsales, int upsalesToShow) {
        List<Upsale> allowedUpsales = new ArrayList<>();
        // upsalesToShow is taken as a count of leading entries, capped at upsales.size(); zero or
        // a negative count yields an empty list, which sends the flow straight to payment.
        for (int i = 0; i < Math.min(upsalesToShow, upsales.size()); i++) {
            allowedUpsales.add(upsales.get(i));
        }
        return allowedUpsales;
    }

    protected boolean shouldShowUpSales() {
        // Read from the current order. The upsale dialog sets it to false once display is done.
        return app.getCurrentSessionData().getCurrentOrder().getShouldShowUpSales();
    }

    /**
     * Callers assume the current activity is a MainActivity; the cast throws ClassCastException
     * otherwise.
     */
    private MainActivity activity() {
        return (MainActivity) app.getCurrentActivity();
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }

    public void addOnCartUpdated(OnCartUpdated onCartUpdated) {
        // The list allows duplicates, so a listener added twice is notified twice. Remove drops
        // only the first match.
        onCartUpdatedList.add(onCartUpdated);
    }

    public void removeOnCartUpdated(OnCartUpdated onCartUpdated) {
        onCartUpdatedList.remove(onCartUpdated);
    }

    /**
     * Listeners are called in registration order on a plain ArrayList. Adding or removing a
     * registration from inside a callback would break the iteration.
     */
    private void notifyOnCartUpdated(Cart cart) {
        if (onCartUpdatedList != null)
            for (OnCartUpdated onCartUpdated : onCartUpdatedList) {
                onCartUpdated.updatedCart(cart);
            }
    }


    public void addOnBenefitsUpdated(OnBenefitsUpdated onBenefitsUpdated) {
        onBenefitsUpdatedList.add(onBenefitsUpdated);
    }

    public void removeOnBenefitsUpdated(OnBenefitsUpdated onBenefitsUpdated) {
        onBenefitsUpdatedList.remove(onBenefitsUpdated);
    }

    /**
     * Fired from launchAddressInputStep2OrContinuePayment each time the flow reaches the address
     * or payment decision.
     */
    private void notifyOnBenefitsUpdated() {
        if (onBenefitsUpdatedList != null)
            for (OnBenefitsUpdated onBenefitsUpdated : onBenefitsUpdatedList) {
                onBenefitsUpdated.updatedBenefits();
            }
    }



    /**
     * Receives the cart returned when an upsale is handled in the dialog.
     */
    public interface OnCartUpdated {
        void updatedCart(Cart cart);
    }

    /**
     * Carries no data; receivers must read the current state themselves.
     */
    public interface OnBenefitsUpdated {
        void updatedBenefits();
    }


}
