/*
 * Hosts the app's fragment-based main screen and routes the user between the home, store menu,
 * tray, order-status, tracker, favourites and content screens, using session data reached through
 * app(). Startup runs in two steps: onCreate restarts the app when the session has no general
 * declaration, and otherwise records deeplinks and sets up Google Pay. The first onResume then
 * builds the drawer options menu and picks the opening screen from deeplinks, push extras and
 * ongoing orders. Cart and order-type listeners are attached in onStart and detached in onStop, so
 * the tray badge and title follow changes only while the activity is visible. SMS consent codes
 * and Google sign-in results arrive through onActivityResult and are passed on to listeners
 * registered on this activity.
 */
package il.co.calrivia.mcdonalds.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.renvavan.googlepayandroid.external.GooglePayParams;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.BaseRecyclerAdapter;
import il.co.calrivia.mcdonalds.adapters.OptionsMenuListAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.DrawerManager;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseActivity;
import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.data.Compensation;
import il.co.calrivia.mcdonalds.data.ContentPage;
import il.co.calrivia.mcdonalds.data.ErrorTypeEnum;
import il.co.calrivia.mcdonalds.data.FavoriteItem;
import il.co.calrivia.mcdonalds.data.GooglePaySetupInformation;
import il.co.calrivia.mcdonalds.data.HomePageSale;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.data.OptionMenuItem;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.PackingType;
import il.co.calrivia.mcdonalds.data.PaymentMethod;
import il.co.calrivia.mcdonalds.data.Presentation;
import il.co.calrivia.mcdonalds.data.Question;
import il.co.calrivia.mcdonalds.data.SessionData;
import il.co.calrivia.mcdonalds.data.Store;
import il.co.calrivia.mcdonalds.data.StoreMenu;
import il.co.calrivia.mcdonalds.data.TransitionData;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.fragments.AboutFragment;
import il.co.calrivia.mcdonalds.fragments.BitFragment;
import il.co.calrivia.mcdonalds.fragments.ContactUsFragment;
import il.co.calrivia.mcdonalds.fragments.ContentPageFragment;
import il.co.calrivia.mcdonalds.fragments.DeliveryTrackerFragment;
import il.co.calrivia.mcdonalds.fragments.FavoriteItemsFragment;
import il.co.calrivia.mcdonalds.fragments.FavoriteOrdersFragment;
import il.co.calrivia.mcdonalds.fragments.LastOrdersFragment;
import il.co.calrivia.mcdonalds.fragments.MainScreenFragment;
import il.co.calrivia.mcdonalds.fragments.MyCompensationsFragment;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment;
import il.co.calrivia.mcdonalds.fragments.OrderStatusStep2Fragment;
import il.co.calrivia.mcdonalds.fragments.QuestionsAndAnswersFragment;
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment;
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.location_fence.geo.GeoFenceManager;
import il.co.calrivia.mcdonalds.managers.CarManager;
import il.co.calrivia.mcdonalds.managers.CarManager.OnServeCarResponse;
import il.co.calrivia.mcdonalds.managers.CouponManager;
import il.co.calrivia.mcdonalds.managers.LoginManager;
import il.co.calrivia.mcdonalds.managers.OrderManager;
import il.co.calrivia.mcdonalds.managers.OrderManager.OnCartChangedListener;
import il.co.calrivia.mcdonalds.managers.OrderManager.OnGetItemListener;
import il.co.calrivia.mcdonalds.managers.OrderTypeManager;
import il.co.calrivia.mcdonalds.managers.OrderTypeManager.OnOrderTypeSelectedListener;
import il.co.calrivia.mcdonalds.managers.StoreMenuManager;
import il.co.calrivia.mcdonalds.managers.SummeryDealManager;
import il.co.calrivia.mcdonalds.push_notification.BasePushNotificationReceiver;
import il.co.calrivia.mcdonalds.server_requests.GetContentPageServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetFaqServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetGeneralServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetUserFavoritesOrdersServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetUserLastOrdersServerRequest;
import il.co.calrivia.mcdonalds.server_requests.LogoutUserServerRequest;
import il.co.calrivia.mcdonalds.server_requests.SetUpsaleServerRequest;
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse;
import il.co.calrivia.mcdonalds.server_responses.GetContentPageResponse;
import il.co.calrivia.mcdonalds.server_responses.GetFaqResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralResponse;
import il.co.calrivia.mcdonalds.server_responses.GetStoreResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoritesOrdersResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserLastOrdersResponse;
import il.co.calrivia.mcdonalds.server_responses.HomePageSaleResponse;
import il.co.calrivia.mcdonalds.server_responses.ListUpsalesResponse;
import il.co.calrivia.mcdonalds.server_responses.SetUpsaleResponse;
import il.co.calrivia.mcdonalds.server_responses.SetUserCompnstionResponse;
import il.co.calrivia.mcdonalds.utils.android.CollectionUtils;
import il.co.calrivia.mcdonalds.utils.android.DeviceUtils;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;
import il.co.calrivia.mcdonalds.utils.android.SharedPrefrencesHandler;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.RequestUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.FavoritesItemsTranslate;
import li.co.inmanage.mcdonalds.translate.OptionsMenuTranslate;
import li.co.inmanage.mcdonalds.translate.Translators;

/**
 * Most navigation here ends in pushFragments or clearFragmentsBackstack from the base activity;
 * judging by the calls below, pushFragments takes the fragment, an animate flag and an
 * add-to-back-stack flag.
 */
public class MainActivity extends McdonaldsBaseActivity {
    /**
     * Key under FILENAME for a CSV list of order ids, written by saveAnimatedOrder and read by
     * getSavedAnimatedOrders.
     */
    public static final String ANIMATED_ORDERS = "animated_orders";
    /**
     * Request code used to start the SMS consent dialog from smsVerificationReceiver;
     * onActivityResult matches it to pull the digits out of the message.
     */
    public static final int SMS_CONSENT_REQUEST = 2;
    /**
     * Matched in onRequestPermissionsResult; only a granted first result leads to sending the log
     * by email.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 10023;

    /**
     * Created in initActivity and registered with the drawer manager; the options list's item
     * listener stores the picked item in it, and the action runs once the drawer reports it has
     * closed.
     */
    private DrawerListener drawerListener;
    /**
     * The drawer's options list, inflated once in initOptionsMenu; the drawer manager compares
     * against this instance to tell whether the options menu is the view being shown.
     */
    private RecyclerView optionsMenuListView;

    /**
     * Bundle key under which the ongoing Order is handed to the delivery and restaurant tracker
     * fragments.
     */
    public static final String CURRENT_ORDER_FROM_MAIN_ACTIVITY = "current_order_for_tracker";

    /**
     * Set in onCreate and cleared by the first onResume, so the one-time setup there (main screen,
     * drawer, opening screen) runs once per created instance; later resumes only look for
     * deeplinks.
     */
    private boolean isActivityCreated;
    private boolean isActivityStopped;
    /**
     * Guards the network receiver so it is registered at most once and unregistered only while
     * registered; Android throws IllegalArgumentException when asked to unregister a receiver it
     * does not hold.
     */
    private boolean isNetworkStateChangedReceiverRegistered;
    /**
     * Set by launchGoogleSignIn and passed to every OnGoogleSignInListener when the sign-in result
     * arrives; handleSignInResult clears it when the result is an ApiException.
     */
    private OnServerRequestDoneListener googleSignInFlowLoginCompleteListener;

    /**
     * Created with the looper of the thread that constructs the activity, normally the main
     * thread; callSmsRetriever passes it so the SMS receiver's onReceive runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Routes a failed server request by its name through three lists in errorHashMap, checked in
     * order, and the first list that contains the name wins. Store-menu errors relaunch the store
     * menu; register errors and show-login-dialog errors both go to onRegisterError. A name in
     * none of the lists is ignored.
     */
    @Override
    protected void onErrorRequest(Intent intent, HashMap<ErrorTypeEnum, List<String>> errorHashMap,
                                  String requestName){
        List<String> storeMenuErrorList = errorHashMap.get(ErrorTypeEnum.STORE_MENU);
        List<String> registerErrorList = errorHashMap.get(ErrorTypeEnum.REGISTER);
        List<String> loginDialogErrorList = errorHashMap.get(ErrorTypeEnum.SHOW_LOGIN_DIALOG);
        if (storeMenuErrorList.contains(requestName) ) {
            onStoreMenuError();
        } else if (registerErrorList.contains(requestName)) {
            onRegisterError(intent);
        } else if (loginDialogErrorList.contains(requestName)) {
            onRegisterError(intent);
        }
    }

    /**
     * Delegates to LoginManager; the callback gets onLoginSuccess with the user or onLoginFailure
     * with a message.
     */
    public void attemptLogin(LoginManager.LoginRequestCallback loginRequestCallback) {
        app().getLoginManager().attemptLogin(loginRequestCallback);
    }

    /**
     * Same as attemptLogin but passes true as LoginManager's second argument; the favourites login
     * dialog uses this variant.
     */
    public void attemptLoginPopBack(LoginManager.LoginRequestCallback loginRequestCallback) {
        app().getLoginManager().attemptLogin(loginRequestCallback,true);
    }

    /**
     * Asks the user to log in after the server refused a request. When login succeeds,
     * app().sendLastErrorLoginRequest() is called, and a failed login does nothing further. The
     * intent extra decides the path: either hide the choose-item dialog and go straight to login,
     * or show the logged-out dialog, whose confirm button first hides the custom dialog.
     */
    private void onRegisterError(Intent intent){
        String loggedOutMessage = getTranslators().getAlertsTranslate().getOperationPossibleForUsersConnected();
        LoginManager.LoginRequestCallback loginRequestCallback = new LoginManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User user) {
                app().sendLastErrorLoginRequest();
            }

            @Override
            public void onLoginFailure(String errorMessage) {

            }
        };
        // A missing extra counts as false and leads to the dialog path.
        boolean shouldHideChoseItemDialog = intent.getBooleanExtra(
                "server_request_hide_login_dialog", false);
        if (shouldHideChoseItemDialog) {
            app().getOrderTypeManager().hideChooseItemDialog();
            attemptLogin(loginRequestCallback);
        } else {
            // When the user is already logged in, showUserLoggedOutDialog skips the dialog and
            // calls onLoginSuccess straight away.
            showUserLoggedOutDialog(loggedOutMessage, new OnLogginUserDialogClickListener() {
                @Override
                public void OnLogginUserDislogClick() {
                    DialogHelper.hideCustomDialog(MainActivity.this);
                }
            }, loginRequestCallback);
        }
    }

    /**
     * Hands the failure back to the store menu manager with the flags false and true.
     */
    private void onStoreMenuError(){
        app().getStoreMenuManager().attemptToLaunchStoreMenuFragment(false,true);
    }


    /**
     * Every dialog, button and menu title in this activity takes its text from the object returned
     * here, which the static GetGeneralDeclarationResponse.getTranslators builds from this
     * activity.
     */
    public Translators getTranslators() {
        SessionData sessionData = app().getCurrentSessionData();
        GetGeneralDeclarationResponse response = sessionData.getGeneralDeclarationResponse();
        return GetGeneralDeclarationResponse.getTranslators(activity());
    }

    /**
     * If the app manager shows its stop-process dialog, the tray opens only when the positive
     * button is pressed. If no dialog is shown, the tray opens at once, so one click launches the
     * tray at most once.
     */
    @Override
    protected void onMyTrayButtonClick() {
        super.onMyTrayButtonClick();
        DialogHelper.OnAlertClickListener onAlertClickListener = new DialogHelper.OnAlertClickListener() {
            @Override
            public void onAlertClickListener(boolean isPositiveButton) {
                if (isPositiveButton) {
                    ((MainActivity) activity()).launchMyTrayFragment();
                }
            }
        };

        boolean isShowingDialog = app().getAppManager().showStopProcessDialog(onAlertClickListener);
        if (!isShowingDialog) {
            ((MainActivity) activity()).launchMyTrayFragment();
        }
    }

    /**
     * The order of steps matters. isActivityCreated is set first so the coming onResume runs the
     * first-time setup. Deeplink and Google Pay setup run only when restartAppIfNoGD has confirmed
     * the general declaration exists, because initGooglePay reads its settings from it. The
     * notification permission request runs whether or not a restart was started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isActivityCreated = true;
        // Seeds the tray badge from the current order's cart; setCart reads the item count and
        // falls back to 0.
        setCart(app().getCurrentSessionData().getCurrentOrder().getCart());

        boolean isAppRestarting = restartAppIfNoGD();
        if (!isAppRestarting) {
            Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
            if (bundle != null) {
                // A missing "deeplink" extra yields null, which attemptHandleUpsale ignores.
                TransitionData transitionData = (TransitionData) bundle.getSerializable("deeplink");
                attemptHandleUpsale(transitionData);
            }

            // Records the launch intent as the startup deeplink; attemptToHandleDeeplink consumes
            // it on the first onResume and clears it.
            app().getDeeplinkManager().attemptToSetStartupDeeplink(getIntent());
            initGooglePay();
        }
        BasePushNotificationReceiver.getNotificationPermission(this);
    }

    /**
     * Three exclusive cases. A deeplink is stored as the startup deeplink when the app is not in
     * the foreground, otherwise it is handled at once from its data string. An intent with a
     * "message_key" extra only logs an analytics event. Any other intent replaces the current one
     * so onResume sees its extras. Deeplink and push intents are not set as the current intent,
     * and the general-declaration check runs in every case.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (app().getDeeplinkManager().doesIntentContainDeeplink(intent)) {
            if (BaseApplication.getAppState() != BaseApplication.AppState.FOREGROUND) {
                app().getDeeplinkManager().attemptToSetStartupDeeplink(intent);
            } else {
                app().getDeeplinkManager().attemptHandleDeepLink(intent.getDataString());
            }
        } else if ((intent.getExtras() != null) && (intent.getExtras().keySet().contains("message_key"))) {
            app().getAnalyticsManager().sendEventToAnalytics("open_app_from_push_notification",null,null,null);
        } else {
            setIntent(intent);
        }

        restartAppIfNoGD();
    }

    /**
     * Returns true, and restarts the app, when the session data or its general declaration is
     * null; callers skip their remaining setup on true. Returns false when the declaration is
     * present.
     */
    private boolean restartAppIfNoGD() {
        SessionData sessionData = app().getCurrentSessionData();
        GetGeneralDeclarationResponse generalDeclarationResponse = null;

        if( sessionData != null ) {

            generalDeclarationResponse = sessionData.getGeneralDeclarationResponse();

        }


        if (generalDeclarationResponse == null) {
            app().restartApp();
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Chooses the opening screen when no deeplink was handled. moveToOrderScreen runs before
     * anything else, so it can already push an order screen even when a poll push then wins. A
     * poll id returns early, skipping the polls dialog. When no order screen was pushed, the deal
     * screen opens. When one was pushed and the push carries an external URL, the URL opens in a
     * new task. Every path except the poll path ends with the polls dialog.
     */
    private void moveToScreen() {
        boolean hasPollDeepLink = isIntentContainsKey("poll_id_from_poll_psuh");
        boolean orderNextScreen = moveToOrderScreen();
        SummeryDealManager summeryDealManager = app().getSummeryDealManager();
        if (hasPollDeepLink) {
            App.getInstance().getAnalyticsManager().sendEventToAnalytics("open_app_from_push_notification",null,null,null);
            summeryDealManager.launchChooseAnswerTimePollFragmnet(getDataFromPush("poll_id_from_poll_psuh"));
            return;
        } else if (!orderNextScreen) {
            summeryDealManager.launchSummeryDealMainFragment();
        } else if(!getDataFromPush("externalUrl").isEmpty()){
            App.getInstance().
                    getAnalyticsManager().sendEventToAnalytics("open_app_from_push_notification",null,null,null);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    getDataFromPush("externalUrl")));
            // NEW_TASK with CLEAR_TASK starts the viewer in a fresh task, not on top of this
            // activity's task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        summeryDealManager.showMyPollsMainDialog();
    }

    /**
     * The menu list must exist before the drawer listener starts reacting to closes.
     * updateOngoingOrders then sets the indicator or the home button for the orders held in the
     * session.
     */
    private void initActivity() {
        initOptionsMenu();
        drawerListener = new DrawerListener();
        getDrawerManager().addDrawerFinishedListener(drawerListener);

        updateOngoingOrders();
    }

    /**
     * Clears the back stack first, so the main screen becomes the only fragment; the optional
     * bundle becomes its arguments, and the push adds it to the back stack.
     */
    public void launchMainScreenFragment(boolean shouldAnimate,Bundle bundle) {
        activity().clearFragmentsBackstack();
        MainScreenFragment mainScreenFragment = new MainScreenFragment();
        if (bundle != null){
            mainScreenFragment.setArguments(bundle);
        }
        pushFragments(mainScreenFragment, shouldAnimate, true);
    }
    public void launchMainScreenFragment(boolean shouldAnimate) {

        launchMainScreenFragment(shouldAnimate, null);
    }

    public void launchMainScreenFragment() {
        launchMainScreenFragment(false);
    }

    /**
     * When the order manager reports the fresh cart, the title is hidden and the ongoing-order
     * indicator refreshed. The user is then asked to choose an order type and store, and the store
     * menu opens once that choice is made.
     */
    public void startNewOrder() {
        app().getOrderManager().startNewOrder(new OrderManager.OnCartChangedListener() {
            @Override
            public void onCartChanged(Cart cart) {
                hideTitleText();
                updateOngoingOrders();
                onEmptyCartResponse();
            }
        });
    }

    private void onEmptyCartResponse() {
        OrderTypeManager.OnOrderTypeSelectedListener onOrderTypeSelectedListener =
                new OrderTypeManager.OnOrderTypeSelectedListener() {
                    @Override
                    public void onOrderTypeSelected(int orderType, int packingType, String storeId) {
                        attemptToLaunchStoreMenuFragment(true, true);
                    }
                };
        app().getOrderTypeManager().chooseOrderTypeAndStore(onOrderTypeSelectedListener);
    }

    /**
     * Delegates to the session's current order, so the current order must not be null here.
     */
    public boolean isOrderSelected() {
        Order currentOrder = app().getCurrentSessionData().getCurrentOrder();
        return currentOrder.isOrderSelected();
    }

    /**
     * The confirm button unregisters push notifications before sending the logout request; cancel
     * only dismisses. The dialog title is an empty string.
     */
    public void logoutUser() {
        AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
        String logoutUserMessage = alertsTranslate.getMessageLogoutUser();
        String yesLogoutMessage = alertsTranslate.getBtnYesLogout();
        String noLogoutMessage = alertsTranslate.getBtnNoLogout();

        DialogButton dialogButton = new DialogButton(
                yesLogoutMessage,
                noLogoutMessage,
                true,
                new OnDialogClickListener() {
                    @Override
                    public void onDialogConfirmClicked(BaseDialog baseDialog) {
                        app().getFcmTokenManager().unregisterPushNotification();
                        sendLogoutUserRequest();
                    }

                    @Override
                    public void onDialogCancelClicked(BaseDialog baseDialog) {
                        baseDialog.dismiss();
                    }
                }
        );
        DialogHelper.showTwoChoiceDialog(app(),
                "",
                logoutUserMessage,
                dialogButton);
    }

    /**
     * Logout completes only when the server succeeds; on failure nothing changes locally. Cookie
     * removal is asynchronous, so local cleanup waits for its callback. That cleanup deletes the
     * stored ongoing orders, clears the silent-login cache, drops the current order and logs the
     * event, then restarts the app 1500 ms later.
     */
    public void sendLogoutUserRequest() {
        LogoutUserServerRequest request = new LogoutUserServerRequest(app(),
                new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String requestName, Object response) {
                        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean value) {
                                SharedPrefrencesHandler.deleteOngoingOrdersFromDisk(app());
                                LoginManager.deleteSilentLoginCacheData(MainActivity.this);
                                app().getOrderTypeManager().setCurrentOrder(null);

                                AnalyticsManager.getInstance(app()).sendEventToAnalytics("logout",null,null,null);

                                // The restart is posted to the looper of the thread that runs the
                                // cookie callback.
                                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        app().restartApp();
                                    }
                                }, 1500);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

                    }
                });
        sendRequest(request);
    }


    /**
     * Keeps the older two-flag signature and passes false for showing the select-store dialog.
     */
    public void attemptToLaunchStoreMenuFragment(final boolean shouldAddToBackStack,
                                                 final boolean shouldAnimate) {
        attemptToLaunchStoreMenuFragment(shouldAddToBackStack,shouldAnimate,false);
    }

    public void attemptToLaunchStoreMenuFragment(final boolean shouldAddToBackStack,
                                                 final boolean shouldAnimate,final boolean showSelectStoreDialog) {
        app().getStoreMenuManager().attemptToLaunchStoreMenuFragment(shouldAddToBackStack,
                shouldAnimate, showSelectStoreDialog);
    }

    /**
     * Passes the contact-us types from the general declaration under "types"; the gallery callback
     * opens the image picker through openImageIntent.
     */
    public void launchContactUsFragment() {
        LoggingHelper.entering();
        Bundle bundle = new Bundle();
        GetGeneralDeclarationResponse generalDeclarationResponse = app().getCurrentSessionData()
                .getGeneralDeclarationResponse();
        // The list's runtime type must implement Serializable, or this cast throws
        // ClassCastException.
        bundle.putSerializable("types", (Serializable) generalDeclarationResponse.getContactUsTypes());
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        contactUsFragment.setArguments(bundle);
        contactUsFragment.setOnOpenGalleryListener(new ContactUsFragment.OnOpenGalleryListener() {
            @Override
            public void onGallery() {
                openImageIntent();

            }
        });
        pushFragments(contactUsFragment, true, true);
    }

    /**
     * Returns true for a non-empty list and pushes the fragment only when it is not already on
     * top, so repeated calls do not stack copies; the back stack is cleared first when asked. A
     * null or empty list shows the no-orders dialog and returns false.
     */
    public boolean launchFavoriteOrdersFragment(List<Order> favoriteOrders,
                                                boolean shouldClearFragmentsBackstack) {
        if ((favoriteOrders != null) && (!favoriteOrders.isEmpty())) {
            if (shouldClearFragmentsBackstack) {
                clearFragmentsBackstack();
            }

            if (!isFragmentOnTop(FavoriteOrdersFragment.class.getSimpleName())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("favorites", (Serializable) favoriteOrders);
                FavoriteOrdersFragment favoriteOrdersFragment = new FavoriteOrdersFragment();
                favoriteOrdersFragment.setArguments(bundle);
                activity().pushFragments(favoriteOrdersFragment, true, true);
            }

            return true;
        } else {
            AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
            DialogHelper.showDialog(app(), "", alertsTranslate.getMessageNoOrders());
            return false;
        }
    }

    /**
     * With no favourite items, the current screen returns to the main screen (unless it is already
     * showing), and a dialog explains how to add favourites. Otherwise the favourites list is
     * pushed with animation and added to the back stack. The user's favourite list must not be
     * null.
     */
    public void launchFavoriteItemsFragment() {
        User user = app().getCurrentSessionData().getUser();
        List<FavoriteItem> favoriteItems = user.getFavoriteItems();
        if (favoriteItems.isEmpty()) {
            if ((app().getCurrentActivity() instanceof MainActivity) && (!app().getCurrentActivity().getFragmentShowing().getClass().getSimpleName().equals(MainScreenFragment.class.getSimpleName()))) {
                ((MainActivity) app().getCurrentActivity()).launchMainScreenFragment();
            }

            FavoritesItemsTranslate favoritesItemsTranslateTranslate = getTranslators().getFavoritesItemsTranslate();
            DialogHelper.showDialog(app(), "", favoritesItemsTranslateTranslate.getExplainAddToFavoriteMessage());
        } else {
            FavoriteItemsFragment favoriteItemsFragment = new FavoriteItemsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("favorites", (Serializable) favoriteItems);
            favoriteItemsFragment.setArguments(bundle);
            pushFragments(favoriteItemsFragment, true, true);
        }
    }

    /**
     * Fetches the cart from the server first, so the tray opens only after the cart request
     * succeeds.
     */
    public void launchMyTrayFragment() {
        final OnCartChangedListener onCartChangedListener = new OnCartChangedListener() {
            @Override
            public void onCartChanged(Cart cart) {
                launchMyTrayFragment(cart, true);
            }
        };
        app().getOrderManager().sendGetCartRequest(onCartChangedListener);
    }

    /**
     * Clears the back stack, so the tray becomes the only fragment; the bundle is empty.
     */
    public void launchMyTrayFragment(Cart cart, boolean shouldAnimate) {
        Bundle bundle = new Bundle();
        MyTrayFragment fragment = new MyTrayFragment();
        fragment.setArguments(bundle);
        clearFragmentsBackstack();
        activity().pushFragments(fragment, shouldAnimate, true);
    }


    /**
     * Filled by initOptionsMenu; its order is the drawer's order, and DrawerListener matches a
     * clicked item by its title.
     */
    private ArrayList<OptionMenuItem> optionsMenuItems;

    /**
     * Builds the drawer list in this order: six fixed entries with icons; "what's new" when the
     * new-app presentation is to be shown; one icon-less entry per content page; FAQ only for
     * Hebrew; and About last. For example, Hebrew with two content pages and the presentation
     * shown gives 6 + 1 + 2 + 1 + 1 = 11 entries. Clicking an entry only records it and closes the
     * drawer.
     */
    private void initOptionsMenu() {

        OptionsMenuTranslate optionsMenuTranslate = getTranslators().getOptionsMenuTranslate();
        View optionsMentItemsView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_drawer, null);
        optionsMenuListView = ((RecyclerView) optionsMentItemsView);
        optionsMenuListView.setLayoutManager(new LinearLayoutManager(app()));
        optionsMenuListView.setTag("optionsMenu");
        optionsMenuItems = new ArrayList<>();
        optionsMenuItems.add(new OptionMenuItem(optionsMenuTranslate.getMain(), R.drawable.main));
        optionsMenuItems.add(new OptionMenuItem(optionsMenuTranslate.getMenu(), R.drawable.menu));
        optionsMenuItems.add(new OptionMenuItem(optionsMenuTranslate.getStores(), R.drawable.restaurants_off));
        optionsMenuItems.add(new OptionMenuItem(optionsMenuTranslate.getMyAccount(), R.drawable.personal_area));
        optionsMenuItems.add(new OptionMenuItem(optionsMenuTranslate.getMyBenefits(), R.drawable.gift_off));
        optionsMenuItems.add(new OptionMenuItem(optionsMenuTranslate.getMyFavoritesProducts(), R.drawable.heart_off));
        // The general declaration can be absent here, in which case the optional and content-page
        // entries are left out.
        if (app().getCurrentSessionData() != null && app().getCurrentSessionData().getGeneralDeclarationResponse() != null) {
            GetGeneralDeclarationResponse generalDeclarationResponse = app().getCurrentSessionData().getGeneralDeclarationResponse();
            if (generalDeclarationResponse.getNewAppPresentation().isShowPresentation()) {
                optionsMenuItems.add(new OptionMenuItem(optionsMenuTranslate.getWhatNew(), R.drawable.whats_new));
            }
            List<ContentPage> contentPages = app().getCurrentSessionData().getGeneralDeclarationResponse().getContentPages();
            for (ContentPage contentPage : contentPages) {
                // Content-page entries carry only a title, and a click is resolved back to the
                // page by getContentPage using that title.
                optionsMenuItems.add(new OptionMenuItem(contentPage.getTitle()));
            }
        }
        if (app().getTimeManager().isLTR()) {
            optionsMenuListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        }

        Language language = App.getInstance().getTimeManager().getLanguage();
        App.getInstance().getTimeManager().isLTR();

        // The language is compared by its title with the Hebrew enum's title; a null language
        // means no FAQ entry.
        if (language != null && language.getTitle().equals(Language.LanguageEnum.HE.getTitle())) {
            optionsMenuItems.add(new OptionMenuItem(optionsMenuTranslate.getFaq()));
        }

        optionsMenuItems.add(new OptionMenuItem(getTranslators().getMyAcccountTranslate().getAbout()));
        int layout = initConvertViewWithImage();
        int noImageConvertView = setConvertViewWithNoImage();
        OptionsMenuListAdapter optionsMenuListAdapter = new OptionsMenuListAdapter(
                app(),
                layout,
                noImageConvertView,
                optionsMenuItems
        );
        // Navigation is deferred: the item is stored in drawerListener and acted on from
        // onDrawerLayoutClosed.
        optionsMenuListAdapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener<OptionMenuItem>() {
            @Override
            public void onItemSelected(OptionMenuItem value, int position, View view) {
                drawerListener.setClickedOptionsMenuItem(value);
                getDrawerManager().closeDrawer();
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(app());

        // The divider follows the layout manager's orientation, which is vertical for a default
        // LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(optionsMenuListView.getContext(),
                layoutManager.getOrientation());

        optionsMenuListView.addItemDecoration(dividerItemDecoration);

        optionsMenuListView.setLayoutManager(layoutManager);
        optionsMenuListView.setAdapter(optionsMenuListAdapter);
    }

    /**
     * Picks the row layout for entries with an icon by text direction.
     */
    private int initConvertViewWithImage() {
        if (App.getInstance().getTimeManager().isLTR()) {
            return R.layout.options_menu_item_with_image_ltr;
        } else
            return R.layout.options_menu_item_with_image;
    }

    /**
     * Same choice as initConvertViewWithImage, for entries without an icon.
     */
    private int setConvertViewWithNoImage() {
        if (App.getInstance().getTimeManager().isLTR()) {
            return R.layout.options_menu_item_no_image_ltr;
        } else
            return R.layout.options_menu_item_no_image;
    }

    /**
     * Acts as a toggle. An open drawer showing this menu is closed, and a closed drawer opens on
     * the side given by text direction. An open drawer showing some other view is left alone.
     */
    @Override
    public void onOptionsMenuClick() {
        LoggingHelper.entering();

        DrawerManager drawerManager = getDrawerManager();
        if (drawerManager.isDrawerOpened() && drawerManager.isViewVisible(optionsMenuListView)) {
            drawerManager.closeDrawer();
        } else if (!drawerManager.isDrawerOpened()) {
            openCurrectDrawer(drawerManager);
        }
    }

    @Override
    protected void onHomeButtonClick() {
        launchMainScreenFragment(true);
    }

    /**
     * Left-to-right layouts open the left drawer and right-to-left layouts the right one, so the
     * menu slides in from the reading-start side.
     */
    private void openCurrectDrawer(DrawerManager drawerManager) {
        if (app().getTimeManager().isLTR()) {
            drawerManager.openLeftDrawer(optionsMenuListView, null);
        } else {
            drawerManager.openRightDrawer(optionsMenuListView, null);
        }
    }

    /**
     * Logs in with the second LoginManager flag set to true, then shows the add-coupon dialog; a
     * failed login only logs.
     */
    public void attemptToAddCouponsDialog(final String couponType, final String couponOrOffetNumber,
                                          final CouponManager.OnAddCuponListener onAddCuponListener) {
        app().getLoginManager().attemptLogin(new LoginManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User user) {
                app().getCuponManager().showAddCuponDialog(couponType, couponOrOffetNumber, onAddCuponListener);
            }

            @Override
            public void onLoginFailure(String errorMessage) {
                LoggingHelper.entering();
            }
        }, true);
    }

    /**
     * Opens favourite items only after a successful login; on failure it only logs.
     */
    public void attemptToLaunchFavoriteItemsFragment() {
        attemptLogin(new LoginManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User user) {
                launchFavoriteItemsFragment();
            }

            @Override
            public void onLoginFailure(String errorMessage) {
                LoggingHelper.entering();
            }
        });
    }

    /**
     * After login, fetches the favourite orders from the server and shows them; a failed request
     * leaves the screen as it is.
     */
    public void attemptToLaunchFavoriteOrdersFragment(final boolean shouldClearFragmentsBackstack) {
        attemptLogin(new LoginManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User user) {
                LoggingHelper.entering();
                GetUserFavoritesOrdersServerRequest request = new GetUserFavoritesOrdersServerRequest(app(),
                        new OnServerRequestDoneListener() {
                            @Override
                            public void onSuccess(String requestName, Object response) {
                                ArrayList<Order> orders = ((GetUserFavoritesOrdersResponse) response).getOrders();
                                launchFavoriteOrdersFragment(orders, shouldClearFragmentsBackstack);
                            }

                            @Override
                            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

                            }
                        });
                sendRequest(request);
            }

            @Override
            public void onLoginFailure(String errorMessage) {
                LoggingHelper.entering();
            }
        });
    }

    /**
     * After login, asks the order manager to push its money fragment; a failed login does nothing.
     */
    public void attemptToLaunchMcCoins() {
        attemptLogin(new LoginManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User user) {
                app().getOrderManager().pushMcDonaldsMoneyFragment();
            }

            @Override
            public void onLoginFailure(String errorMessage) {

            }
        });

    }

    /**
     * Fetches the questions on every call; on success they are passed under "questions" and the
     * fragment is pushed with animation and added to the back stack, and on failure nothing
     * happens.
     */
    public void launchFaqFragment() {
        sendRequest(new GetFaqServerRequest(app(), new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object response) {
                GetFaqResponse getFaqResponse = ((GetFaqResponse) response);
                List<Question> questionList = getFaqResponse.getQuestionsList();
                Bundle bundle = new Bundle();
                bundle.putSerializable("questions", (Serializable) questionList);
                QuestionsAndAnswersFragment questionsAndAnswersFragment = new QuestionsAndAnswersFragment();
                questionsAndAnswersFragment.setArguments(bundle);
                pushFragments(questionsAndAnswersFragment, true, true);
            }

            @Override
            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

            }
        }));
    }

    /**
     * Fetches the page by id. When the returned URL contains "whatsapp", that URL is handed to
     * openWhatsappContact, and any other page opens in ContentPageFragment.
     */
    public void launchContentPageFragment(ContentPage contentPage) {
        sendRequest(new GetContentPageServerRequest(app(), contentPage.getId(),
                new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String requestName, Object response) {
                        GetContentPageResponse contentPageResponse = ((GetContentPageResponse) response);
                        String url = contentPageResponse.getUrl();
                        if (url.contains("whatsapp")) {
                            openWhatsappContact(contentPageResponse.getUrl());
                        } else {
                            pushContentPageFragment(contentPageResponse);
                        }

                    }

                    @Override
                    public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

                    }
                }));
    }

    /**
     * Appends the argument to a fixed send-link prefix and opens the result with ACTION_VIEW.
     */
    public void openWhatsappContact(String phoneNumber) {
        String url = "https://api.whatsapp.com/send?phone=" + phoneNumber;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * The fragment receives the page title, content, URL and whether the session user is a QA
     * user; it is pushed without animation and not added to the back stack.
     */
    public void pushContentPageFragment(GetContentPageResponse contentPageResponse) {
        Bundle bundle = new Bundle();
        boolean isQaUser = app().getCurrentSessionData().getUser().isQaUser();
        bundle.putString("title", contentPageResponse.getTitle());
        bundle.putString("content", contentPageResponse.getContent());
        bundle.putString("url", contentPageResponse.getUrl());
        bundle.putBoolean("isQaUser", isQaUser);

        ContentPageFragment contentPageFragment = new ContentPageFragment();
        contentPageFragment.setArguments(bundle);
        pushFragments(contentPageFragment, false, false);
    }

    /**
     * Returns the first content page whose title equals the given title exactly, or null when none
     * does; the title must not be null since equals is called on it.
     */
    public ContentPage getContentPage(String contentPageTitle) {
        GetGeneralDeclarationResponse generalDeclarationResponse = app().getCurrentSessionData()
                .getGeneralDeclarationResponse();
        List<ContentPage> contentPages = generalDeclarationResponse.getContentPages();
        for (ContentPage contentPage : contentPages) {
            if (contentPageTitle.equals(contentPage.getTitle())) {
                return contentPage;
            }
        }

        return null;
    }

    /**
     * After the sale request, the response type decides the next step: type 1 opens the store
     * menu, or adds the item, for the returned group and menu title, and type 2 shows the returned
     * message as a toast. Any other type does nothing.
     */
    public void addHomePageSale(final HomePageSale homePageSale, final boolean isStoreSelectedBeforeAddHomeSalePage) {
        app().getOrderManager().sendAddHomePageSaleRequest(homePageSale, new OrderManager.OnAddHomePageSaleListener() {
            @Override
            public void onAddHomePageSale(HomePageSaleResponse homePageSaleResponse) {
                int homeSalePageType = homePageSaleResponse.getHomePageSale().getType();

                if (homeSalePageType == 1) {
                    onHomeSaleResponse(homePageSaleResponse.getGroupStr(),
                            homePageSaleResponse.getMenuTitle(),
                            isStoreSelectedBeforeAddHomeSalePage);
                } else if (homeSalePageType == 2) {
                    showToast(homePageSaleResponse.getMessage());
                }
            }
        });

    }

    /**
     * Makes sure the store menu is loaded before trying to open it, or add the item, for the
     * group. If the item is missing and the user taps the alert, the flow is rolled back only when
     * no store had been chosen before the sale was clicked: the order is reset, the whole back
     * stack cleared and the main screen shown.
     */
    private void onHomeSaleResponse(final String groupStr, final String menuTitle,
                                    final boolean isStoreSelectedBeforeAddHomeSalePage) {
        app().getStoreMenuManager().attemptStoreMenu(new StoreMenuManager.OnStoreMenuListener() {
            @Override
            public void onStoreMenu(StoreMenu storeMenu) {
                LoggingHelper.d("arrived onHomeSaleResponse");
                String alertMessage = getTranslators().getAlertsTranslate().getMessageItemNotFoundedInStore();
                app().getStoreMenuManager().attemptLaunchStoreMenuFragmentOrAddItem(
                        groupStr, menuTitle, alertMessage,
                        new StoreMenuManager.OnItemNotFoundInStoreMenuListener() {
                            @Override
                            public void onItemNotFoundInStoreMenuClick() {
                                if (!isStoreSelectedBeforeAddHomeSalePage) {
                                    resetOrder();
                                    clearAllFragmentsBackstack();
                                    launchMainScreenFragment(true);
                                }
                            }
                        });
            }

            @Override
            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

            }
        });
    }

    /**
     * Resets the order in the order manager, then hides the title and refreshes the ongoing-order
     * indicator.
     */
    public void resetOrder() {
        OrderManager orderManager = app().getOrderManager();
        orderManager.resetOrder();
        hideTitleText();
        updateOngoingOrders();
    }

    /**
     * The store-selected flag is read before chooseOrderTypeAndStore, which may select a store, so
     * it records the state from before this flow began.
     */
    public void handleHomePageSaleClicked(final HomePageSale homePageSale) {
        final boolean isStoreSelectedBeforeAddHomeSalePage = app().getCurrentSessionData()
                .getCurrentOrder().isOrderSelected();
        OrderTypeManager.OnOrderTypeSelectedListener onOrderTypeSelectedListener =
                new OrderTypeManager.OnOrderTypeSelectedListener() {
                    @Override
                    public void onOrderTypeSelected(int orderType, int packingType, String storeId) {
                        addHomePageSale(homePageSale, isStoreSelectedBeforeAddHomeSalePage);
                    }
                };
        app().getOrderTypeManager().chooseOrderTypeAndStore(onOrderTypeSelectedListener);
    }

    /**
     * Waits for an order type and store, then loads the item from the earlier order. Success and
     * failure both reopen the last-orders list, clearing the back stack, unless that list is
     * already showing.
     */
    public void addItemFromLastOrders(final String loadFromLastOrderId, final String categoyKey, final boolean isBaseOrder, final List<Order> orders) {
        OrderTypeManager.OnOrderTypeSelectedListener onOrderTypeSelectedListener =
                new OrderTypeManager.OnOrderTypeSelectedListener() {
                    @Override
                    public void onOrderTypeSelected(int orderType, int packingType, String storeId) {
                        OnGetItemListener onGetItemListener = new OnGetItemListener() {
                            @Override
                            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {
                                onGetItem();
                            }

                            @Override
                            public void onGetItem(AddItemResponse addItemResponse) {
                                onGetItem();
                            }

                            private void onGetItem() {
                                if (getFragmentIfShowing(LastOrdersFragment.class.getSimpleName()) == null) {
                                    launchUserLastOrdersFragment(orders, true);
                                }
                            }
                        };
                        app().getOrderManager().sendLoadFromUserLastOrderRequest(loadFromLastOrderId, categoyKey, isBaseOrder, onGetItemListener);
                    }
                };
        app().getOrderTypeManager().chooseOrderTypeAndStore(onOrderTypeSelectedListener);
    }

    /**
     * Waits for an order type and store, then adds the favourite item.
     */
    public void attemptToAddItemFromFavorites(final String favoriteItemNumber) {
        OrderTypeManager.OnOrderTypeSelectedListener onOrderTypeSelectedListener =
                new OrderTypeManager.OnOrderTypeSelectedListener() {
                    @Override
                    public void onOrderTypeSelected(int orderType, int packingType, String storeId) {
                        sendAddItemFromFavoritesRequest(favoriteItemNumber);
                    }
                };
        app().getOrderTypeManager().chooseOrderTypeAndStore(onOrderTypeSelectedListener);

    }

    /**
     * Same flow as addItemFromLastOrders, but it reopens the favourite-orders list. It uses the
     * same last-order load request, with the favourite number as the id.
     */
    public void attemptToAddOrderFromFavorites(final String loadFromFavoriteItemNumber, final String categoyKey, final boolean isBaseOrder, final List<Order> orders) {
        OrderTypeManager.OnOrderTypeSelectedListener onOrderTypeSelectedListener =
                new OrderTypeManager.OnOrderTypeSelectedListener() {
                    @Override
                    public void onOrderTypeSelected(int orderType, int packingType, String storeId) {
                        OnGetItemListener onGetItemListener = new OnGetItemListener() {
                            @Override
                            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {
                                onGetItem();
                            }

                            @Override
                            public void onGetItem(AddItemResponse addItemResponse) {
                                onGetItem();
                            }

                            private void onGetItem() {
                                if (getFragmentIfShowing(FavoriteOrdersFragment.class.getSimpleName()) == null) {
                                    launchFavoriteOrdersFragment(orders, true);
                                }
                            }
                        };
                        app().getOrderManager().sendLoadFromUserLastOrderRequest(loadFromFavoriteItemNumber,categoyKey,isBaseOrder, onGetItemListener);
                    }
                };
        app().getOrderTypeManager().chooseOrderTypeAndStore(onOrderTypeSelectedListener);

    }

    /**
     * On success the store menu is loaded before the compensation result is applied; a failed
     * request does nothing.
     */
    public void attemptCompensation(final Compensation compensation){
        OnServerRequestDoneListener onServerRequestDoneListener = new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object response) {
                loadStoreMenu((SetUserCompnstionResponse)response);
            }

            @Override
            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

            }
        };
        app().getCompesationManager().attemptCompensation(compensation, onServerRequestDoneListener);

    }

    /**
     * Ensures a store menu exists before onSetCompensationResponse opens store or additions
     * screens; a menu failure drops the result.
     */
    private void loadStoreMenu(final SetUserCompnstionResponse setUserCompnstionResponse){
            app().getStoreMenuManager().attemptStoreMenu(new StoreMenuManager.OnStoreMenuListener() {
                @Override
                public void onStoreMenu(StoreMenu storeMenu) {
                    LoggingHelper.d("arrived loadStoreMenu");
                    onSetCompensationResponse(setUserCompnstionResponse);
                }

                @Override
                public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

                }
            });
    }

    /**
     * Hides the "STORE_MENU_DIALOG" progress and takes the returned cart when there is one. Action
     * type 1 shows the alert for price compensations, then either opens the additions picker
     * (second argument 0) or shows the compensations list (unless it is already up) and finishes
     * the process. Type 2 cancels the process when the group cannot be opened in the store menu.
     * Any other type opens the store menu.
     */
    private void onSetCompensationResponse(SetUserCompnstionResponse setUserCompnstionResponse){
        DialogHelper.hideProgressDialog(activity(),"STORE_MENU_DIALOG");
        SetUserCompnstionResponse.ActionCompensation actionCompensation = setUserCompnstionResponse.getActionCompensation();
        if(setUserCompnstionResponse.getCart()!=null){
            setCart(setUserCompnstionResponse.getCart());
        }
        if(actionCompensation.getType() == 1) {
            if(actionCompensation.isPriceCompensation()){
                DialogHelper.showDialog(app(),"",actionCompensation.getAlert());
            }
            if (actionCompensation.isGoToAdditionsPickerFragment()) {
                app().getOrderManager().launchAdditionsPickerFragment(actionCompensation
                                .getProductItemKey(),
                        0,
                        actionCompensation.getCompensationItemKey());
            } else {
                if(!(app().getCurrentActivity().getFragmentShowing() instanceof MyCompensationsFragment))
                    app().getCompesationManager().attemptToLaunchMyCompensationsFragment();

                app().getAppManager().finishProcess();
            }
        } else if (actionCompensation.getType() == 2) {
            //If the group to redeem isn't in store menu, cancel the process.
            String alertMessage = getTranslators().getAlertsTranslate().getCompensationGroupsIsNotInStore();
            if(!app().getStoreMenuManager().attemptLaunchStoreMenuFragmentOrAddItem(actionCompensation.getGroupStr(),
                    actionCompensation.getMenuTitle(),alertMessage)){
                app().getAppManager().cancelProcess();
            }
        }
        else
        {
            attemptToLaunchStoreMenuFragment(true, true);
        }

    }

    /**
     * Success and failure both return to the favourites list, clearing the back stack and
     * relaunching it, unless the list is already showing.
     */
    private void sendAddItemFromFavoritesRequest(String favoriteItemNumber) {
        OnGetItemListener onGetItemListener = new OnGetItemListener() {
            @Override
            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {
                onLoadFromFavoriteResponse();
            }

            @Override
            public void onGetItem(AddItemResponse addItemResponse) {
                onLoadFromFavoriteResponse();
            }

            private void onLoadFromFavoriteResponse() {
                if (getFragmentIfShowing(FavoriteItemsFragment.class.getSimpleName()) == null) {
                    activity().clearFragmentsBackstack();
                    launchFavoriteItemsFragment();
                }
            }
        };
        app().getOrderManager().sendLoadFavoriteRequest(favoriteItemNumber, onGetItemListener);
    }


    /**
     * Attached in onStart and detached in onStop, so the tray badge follows cart changes only
     * while the activity is visible.
     */
    OnCartChangedListener onCartChangedListener = new OnCartChangedListener() {
        @Override
        public void onCartChanged(Cart cart) {
            setCart(cart);
        }
    };

    /**
     * Shows the chosen store's name with the packing-type text as the title; the store is looked
     * up by id in the stores manager.
     */
    OnOrderTypeSelectedListener onOrderTypeSelectedListener = new OnOrderTypeSelectedListener() {
        @Override
        public void onOrderTypeSelected(int orderType, int packingType, String storeId) {
            Store store = app().getStoresManager().getStoreById(storeId);
            showTitleText(store.getName(), getPackingTypeText());
        }
    };

    /**
     * Pairs with onStop, which removes the same two listener instances.
     */
    @Override
    protected void onStart() {
        super.onStart();
        app().getOrderManager().addOnCartChangedListener(onCartChangedListener);
        app().getOrderTypeManager().addOnOrderTypeSelectedListener(onOrderTypeSelectedListener);
    }

    /**
     * Returns "" when the current order has no packing type, otherwise the title in parentheses;
     * for example, a packing title "Takeaway" gives "(Takeaway)".
     */
    private String getPackingTypeText() {
        Order currentOrder = app().getCurrentSessionData().getCurrentOrder();
        PackingType packingType = currentOrder.getPackingType();
        String packingTypeText = packingType == null ? "" : "(" + packingType.getTitle() + ")";
        return packingTypeText;
    }

    /**
     * The cart is stored only when there is a current order, but the badge is updated either way.
     * The count comes from the cart's item-count string: "3" gives 3, and a null cart, null count
     * or missing order gives 0.
     */
    public void setCart(Cart cart) {
        Order currentOrder = app().getCurrentSessionData().getCurrentOrder();
        int itemsCount = 0;
        if (currentOrder != null) {
            app().getCurrentSessionData().getCurrentOrder().setCart(cart);

            if (cart != null && cart.getItemsCount() != null) {
                // The parser is given 0 as its fallback value.
                itemsCount = NumberUtils.getNumberFromStringInteger(cart.getItemsCount(), 0);
            }
        }
        updateMyTrayBadgeText(itemsCount);
    }

    /**
     * The first resume after onCreate makes the main screen the root, builds the drawer, and then
     * handles a deeplink or else chooses the opening screen, before clearing the flag. Later
     * resumes only check for deeplinks. An "externalUrl" extra is opened each time it is present
     * and non-empty, then removed so the next resume does not open it again. Receivers are
     * registered on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isActivityCreated) {
            launchMainScreenFragment();
            initActivity();

            boolean isDeeplinkAttempted = attemptToHandleDeeplink();
            if (!isDeeplinkAttempted) {
                moveToScreen();
            }
            isActivityCreated = false;
        } else {
            attemptToHandleDeeplink();
        }

        // getIntent() can be null here because attemptToHandleDeeplink sets the intent to null
        // after handling it.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("externalUrl") != null
        && !getIntent().getExtras().get("externalUrl").toString().isEmpty()){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    getDataFromPush("externalUrl")));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            app().getAnalyticsManager().sendEventToAnalytics("open_app_from_push_notification",null,null,null);
            getIntent().removeExtra("externalUrl");
        }



        registerReceivers();
    }

    /**
     * Checks the current intent first; after handling it, the intent is set to null so a later
     * resume does not handle it again. Otherwise a stored startup deeplink is handled and cleared.
     * Returns true when either case ran.
     */
    private boolean attemptToHandleDeeplink() {
        if (app().getDeeplinkManager().doesIntentContainDeeplink(getIntent())) {
            app().getDeeplinkManager().attemptHandleDeepLink(getIntent().getDataString());
            setIntent(null);
            return true;
        } else if (app().getDeeplinkManager().getStartupIntent() != null) {
            app().getDeeplinkManager().attemptHandleStartupDeeplink();
            app().getDeeplinkManager().setStartupIntent(null);
            return true;
        }

        return false;
    }

    /**
     * Listens for the order-status broadcast under its own action string; RECEIVER_NOT_EXPORTED
     * limits delivery to broadcasts from this app.
     */
    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        IntentFilter filterCooking = new IntentFilter(
                "il.co.calrivia.mcdonalds.location_fence.geo." +
                        "WifiScanner.orderStatusChangedReceiver");

        ContextCompat.registerReceiver(this, startCookingReceiver, filterCooking,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The flag keeps the receiver from being registered twice; the receiver unregisters itself
     * once the network is available.
     */
    public void registerToNetworkStateChangedReceiver() {
        if (!isNetworkStateChangedReceiverRegistered) {
            isNetworkStateChangedReceiverRegistered = true;
            registerReceiver(networkStateChangedReceiver,
                    new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    /**
     * A taken-order push id takes priority. Otherwise it acts only when exactly one ongoing order
     * is pending, making, ready or future: channel "1" with status "2" opens the order status
     * screen, and channel "1" in make-or-ready opens step 2. Make-or-ready, status "2" on channel
     * "4", or channel "16" in future mode goes to step 2 or the tracker. A null channel or status
     * opens the last-orders list. Zero or several matching orders, or no rule matching, returns
     * false. For example, one order on channel "4" with status "2" and tracking enabled opens the
     * delivery tracker.
     */
    private boolean moveToOrderScreen() {
        final SessionData sessionData = app().getCurrentSessionData();
        List<Order> ordersInOngoingMap = sessionData.getOngoingOrdersList();

        ArrayList<Order> ordersInPendingMakeRedayFutureModeList = getOrdersInPendingMakeReadyFutureMode(ordersInOngoingMap);

        if (isIntentContainsKey("OrderIdFromTakenPush")) {
            String takenOrderId = getIntent().getStringExtra("OrderIdFromTakenPush");
            launchFragmentByPushTaken(takenOrderId);
            return true;
        } else if (ordersInPendingMakeRedayFutureModeList.size() == 1) {
            final Order order = ordersInPendingMakeRedayFutureModeList.get(0);

            String orderStatus = order.getOrderStatus();
            String orderId = order.getOrderIdForServer();
            String pickupChannel = order.getPickupChannel();
            // Both fields are needed for the string comparisons; without them the fallback branch
            // below runs.
            if ((pickupChannel != null) && (orderStatus != null)) {
                if ((pickupChannel.equals("1")) &&
                        (orderStatus.equals("2"))) {
                    launchOrderStatusFragment(orderId, false, true);
                    return true;
                }

                if ((pickupChannel.equals("1")) &&
                        (Order.Companion.isInMakeOrReadyMode(orderStatus))) {
                    launchOrderStatusStep2Fragment(orderId, false, true);
                    return true;
                }

                if ((Order.Companion.isInMakeOrReadyMode(orderStatus))
                        || (orderStatus.equals("2")
                            && pickupChannel.equals("4"))
                        || (pickupChannel.equals("16")
                            && Order.Companion.isInPendingMakeOrReadyFutureMode(pickupChannel,orderStatus)) ) {
                    launchOrderStatusStep2OrDeliveryTracker(orderId, pickupChannel);
                    return true;
                }
            } else {
                // The filtered list has one entry here, and the last-orders screen receives the
                // full ongoing list.
                if (!ordersInPendingMakeRedayFutureModeList.isEmpty()) {
                    launchUserLastOrdersFragment(ordersInOngoingMap, true);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies the same channel and status rules as moveToOrderScreen to a single order, without
     * its last-orders fallback, so changes to one set of rules belong in the other too. Returns
     * false when a field is null or no rule matches.
     */
    public boolean navigateToOrderFragment(Order order) {
        if ((order.getPickupChannel() != null) && (order.getOrderStatus() != null)) {
            String pickupChannel = order.getPickupChannel();
            String orderStatus = order.getOrderStatus();
            String orderId = order.getOrderIdForServer();

            if ((pickupChannel.equals("1")) &&
                    (orderStatus.equals("2"))) {
                launchOrderStatusFragment(orderId, false, true);
                return true;
            }

            if ((pickupChannel.equals("1")) &&
                    (Order.Companion.isInMakeOrReadyMode(orderStatus))) {
                launchOrderStatusStep2Fragment(orderId, false, true);
                return true;
            }


            if ((Order.Companion.isInMakeOrReadyMode(orderStatus))
                    || (orderStatus.equals("2")
                    && pickupChannel.equals("4"))
                    || (pickupChannel.equals("16")
                    && Order.Companion.isInPendingMakeOrReadyFutureMode(pickupChannel,orderStatus))) {
                launchOrderStatusStep2OrDeliveryTracker(orderId, pickupChannel);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the pickup channel from the order type number, so type 4 gives "4"; an id that is not
     * among the ongoing orders does nothing.
     */
    private void launchFragmentByPushTaken(String orderId) {
        SessionData sessionData = app().getCurrentSessionData();
        Order order = sessionData.getOngoingOrder(orderId);

        if (order != null) {
            String pickupChannel = "" + order.getSelectedOrderType();
            launchOrderStatusStep2OrDeliveryTracker(order.getOrderIdForServer(), pickupChannel);
        }
    }

    public void updateOngoingOrders() {
        SessionData sessionData = app().getCurrentSessionData();
        List<Order> ongoingOrders = sessionData.getOngoingOrdersList();
        updateOngoingOrders(ongoingOrders);
    }

    /**
     * Channels "4" and "16" open the delivery tracker only when the general declaration enables
     * tracker status; everything else opens step 2, not animated and added to the back stack.
     */
    private void launchOrderStatusStep2OrDeliveryTracker(String orderId, String pickupChannel) {
        GetGeneralDeclarationResponse generalDeclarationResponse = app().getCurrentSessionData()
                .getGeneralDeclarationResponse();
        boolean getTrackerStatusEnabled = generalDeclarationResponse.isGetTrackerStatusEnabled();

        if ((pickupChannel.equals("4")
                || pickupChannel.equals("16"))
                && getTrackerStatusEnabled) {
            launchDeliveryTracker(orderId);
        } else {
            launchOrderStatusStep2Fragment(orderId, false, true);
        }
    }

    /**
     * The indicator is hidden first so it reflects only this list; a null list returns with the
     * indicator hidden and nothing saved. For each order, a pending, make, ready or future order
     * counts only while no current order is selected, and the last one wins. Unexpired orders may
     * poll their status, and orders that are pending, making, ready, taken, future, or at status
     * "4" go into the session's ongoing orders. The ongoing orders are then saved to disk.
     */
    public void updateOngoingOrders(List<Order> orders) {
        hideOngoingOrderIndicator();

        if (orders == null) return;

        String ordersPickupChannel = "";
        for (Order order : orders) {
            if (Order.Companion.isInPendingMakeOrReadyFutureMode(order.getPickupChannel(), order.getOrderStatus())
                    && !isOrderSelected()) {
                ordersPickupChannel = order.getPickupChannel();
            }
            if (!order.isExpirationTimePassed()){
                pullOrderStatusIfNeeded(order);
            }

            boolean addOrderToOngoingOrdersMap = Order.Companion.isInPendingMakeReadyTakenFutureMode(order.getPickupChannel(), order.getOrderStatus()) || (order.getOrderStatus() != null && order.getOrderStatus().equals("4"));

            if (addOrderToOngoingOrdersMap) {
                app().getCurrentSessionData().addOrderToOngoingOrders(order);
            }
        }

        // A pickup channel shows the indicator. A selected store with no channel shows neither the
        // indicator nor the home button. Anything else shows the home button.
        if (((ordersPickupChannel != null) && (!ordersPickupChannel.isEmpty())) ||
                (app().getCurrentSessionData().getCurrentOrder().getSelectedStore() != null)) {
            if (!ordersPickupChannel.isEmpty()) {
                showOngoingOrdersIndicator(ordersPickupChannel);
            }
        } else {
            showHomeButton();
        }

        saveOngoingOrdersToDisk();
    }

    /**
     * Polls only for make-or-ready orders of order type 1 whose payment method passes the
     * PaymentMethod check, and uses the order's own status URL.
     */
    public void pullOrderStatusIfNeeded(Order order) {
        String orderIdForServer = order.getOrderIdForServer();
        String orderStatus = order.getOrderStatus();
        String selectedPaymentMethodId = order.getSelectedPaymentMethodId();
        int orderType = order.getSelectedOrderType();

        if ( Order.Companion.isInMakeOrReadyMode(orderStatus)
                && (orderType == 1)
                &&  PaymentMethod.isPaymentPaypalCreditOrClub(selectedPaymentMethodId)){
            pullOrderStatus(orderIdForServer, order.getOrderStatusUrl());
        }
    }

    /**
     * Keeps orders that are pending, making or ready, or in future mode for their channel; a null
     * list gives an empty list.
     */
    private ArrayList<Order> getOrdersInPendingMakeReadyFutureMode(List<Order> ordersInOngoingMap) {
        ArrayList<Order> ordersInPendingMakeRedayFutureModeList = new ArrayList<>();
        if(ordersInOngoingMap == null) return  ordersInPendingMakeRedayFutureModeList;
        for (Order order : ordersInOngoingMap) {
            String orderStatus = order.getOrderStatus();
            boolean isInPendingMakeOrReadyMode = Order.Companion.isInPendingMakeOrReadyMode(orderStatus);
            String orderPickupChannel = order.getPickupChannel();
            boolean isOrderInPendingMakeOrReadyFutureMode = Order.Companion
                    .isInPendingMakeOrReadyFutureMode(orderPickupChannel,orderStatus);
            if (isInPendingMakeOrReadyMode || isOrderInPendingMakeOrReadyFutureMode) {
                ordersInPendingMakeRedayFutureModeList.add(order);
            }
        }
        return ordersInPendingMakeRedayFutureModeList;
    }

    /**
     * Looks the order up by its display id; when it is not ongoing, nothing happens. The status is
     * set to "3" before the screens change, and the back stack is cleared so step 2 becomes the
     * root. The text progress bar is hidden, the geofence removed, the status possibly polled and
     * the orders saved.
     */
    public void onMakeOrderSuccess(String orderIdForDisplay, String orderTime) {
        SessionData sessionData = app().getCurrentSessionData();
        Order order = sessionData.getOngoingOrder(orderIdForDisplay);
        if (order == null) return;

        order.setOrderStatus("3");

        // fill in the selected store if it wasn't set yet
        if (order.getSelectedStore() == null) {
            order.setSelectedStore(sessionData.getStoreById(order.getSelectedStoreId()));
        }

        clearFragmentsBackstack();
        DialogHelper.hideProgressDialog(this, "PROGESS_BAR_WITH_TEXT");
        launchOrderStatusStep2Fragment(orderIdForDisplay);
        removeOrderFromGeoFence(order);
        pullOrderStatusIfNeeded(order);
        saveOngoingOrdersToDisk();
    }

    /**
     * A new GeoFenceManager is created on each call to remove the order's fence.
     */
    public void removeOrderFromGeoFence(Order order) {
        GeoFenceManager geoFenceManager = new GeoFenceManager(app());
        geoFenceManager.removeGeoFence(order);
    }

    /**
     * Polls only when the general declaration enables order-status requests; the URL may be empty,
     * as launchOrderStatusStep2Fragment passes "".
     */
    public void pullOrderStatus(String orderId, String url) {
        GetGeneralDeclarationResponse mGeneralDeclarationResponse = app().getCurrentSessionData().getGeneralDeclarationResponse();
        if (mGeneralDeclarationResponse.isGetOrderStatusEnabled())
            app().getOrderStatusManager().sendGetOrderStatusRequest(orderId, url);
    }

    /**
     * The ongoing-order indicator opens the last-orders list with the back stack cleared.
     */
    @Override
    protected void onIndicatorClick() {
        getUserLastOrdersAndLaunchOrdersFragment(true);
    }

    /**
     * After login, fetches the last orders, merges them into the ongoing orders and indicator, and
     * then shows the list; a failed request does nothing.
     */
    public void getUserLastOrdersAndLaunchOrdersFragment(final boolean shouldClearFragmentsBackstack) {
        attemptLogin(new LoginManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User user) {
                LoggingHelper.entering();
                GetUserLastOrdersServerRequest request = new GetUserLastOrdersServerRequest(app(),
                        new OnServerRequestDoneListener() {
                            @Override
                            public void onSuccess(String requestName, Object response) {
                                ArrayList<Order> orders = ((GetUserLastOrdersResponse) response).getOrders();
                                updateOngoingOrders(orders);
                                launchUserLastOrdersFragment(orders, shouldClearFragmentsBackstack);
                            }

                            @Override
                            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

                            }
                        });
                MainActivity.this.sendRequest(request);
            }

            @Override
            public void onLoginFailure(String errorMessage) {
                LoggingHelper.entering();
            }
        });
    }

    /**
     * Mirrors launchFavoriteOrdersFragment. A non-empty list is pushed unless it is already on
     * top, and true is returned. A null or empty list returns to the main screen when it is not
     * showing, shows the no-orders dialog and returns false.
     */
    public boolean launchUserLastOrdersFragment(List<Order> orders, boolean shouldClearFragmentsBackstack) {
        if ((orders != null) && (!orders.isEmpty())) {
            if (shouldClearFragmentsBackstack) clearFragmentsBackstack();

            if (!isFragmentOnTop(LastOrdersFragment.class.getSimpleName())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("ordersKey", (Serializable) orders);
                LastOrdersFragment userLastOrdersFragment = new LastOrdersFragment();
                userLastOrdersFragment.setArguments(bundle);
                activity().pushFragments(userLastOrdersFragment, true, true);
            }
            return true;
        } else {
            if ((app().getCurrentActivity() instanceof MainActivity) && (!app().getCurrentActivity().getFragmentShowing().getClass().getSimpleName().equals(MainScreenFragment.class.getSimpleName()))) {
                ((MainActivity) app().getCurrentActivity()).launchMainScreenFragment();
            }
            AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
            DialogHelper.showDialog(app(), "", alertsTranslate.getMessageNoOrders());
            return false;
        }
    }

    /**
     * Saves without clearing and without a completion listener.
     */
    public void saveOngoingOrdersToDisk() {
        saveOngoingOrdersToDisk(false);
    }

    public void saveOngoingOrdersToDisk(boolean shouldClearDataAfterSave) {
        saveOngoingOrdersToDisk(shouldClearDataAfterSave, null);
    }

    /**
     * Writes the session's ongoing-orders map through SharedPrefrencesHandler; the flag and
     * listener are passed through unchanged.
     */
    public void saveOngoingOrdersToDisk(boolean shouldClearDataAfterSave, SharedPrefrencesHandler.NewOnOngoingOrdersSavedListener onOngoingOrdersSavedListener) {
        SessionData sessionData = app().getCurrentSessionData();
        SharedPrefrencesHandler.setOngoingOrdersToDisk(this, sessionData.getOngoingOrdersMap(), shouldClearDataAfterSave, onOngoingOrdersSavedListener);
    }

    /**
     * Orders are saved on pause only for a logged-in user.
     */
    @Override
    public void onPause() {
        super.onPause();

        User user = app().getCurrentSessionData().getUser();
        if (user.isLoggedIn()) {
            saveOngoingOrdersToDisk();
        }
    }

    /**
     * Removes the same listener instances added in onStart and records the stopped state for
     * isActivityStopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        isActivityStopped = true;
        app().getOrderManager().removeOnCartChangedListener(onCartChangedListener);
        app().getOrderTypeManager().removeOnOrderTypeSelectedListener(onOrderTypeSelectedListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * startCookingReceiver is always removed here, while the network receiver goes through its
     * guarded method because it may never have been registered.
     */
    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        unregisterReceiver(startCookingReceiver);
        unregisterNetworkStateChangedRecevier();
    }

    public void unregisterNetworkStateChangedRecevier() {
        if (isNetworkStateChangedReceiverRegistered) {
            unregisterReceiver(networkStateChangedReceiver);
            isNetworkStateChangedReceiverRegistered = false;
        }
    }

    // wrapper
    public void launchOrderStatusFragment(final String orderId) {
        // Neither animated nor added to the back stack.
        launchOrderStatusFragment(orderId, false, false);
    }

    /**
     * Returns when the order is not among the ongoing orders. The store comes from the order or
     * the session cache. If neither has it, the store details are fetched by id, and the screen
     * opens only when the response carries a store. A failed fetch leaves the screen as it is.
     */
    public void launchOrderStatusFragment(final String orderId, final boolean shouldAnimate, final boolean shouldAddToBackStack) {
        final SessionData sessionData = app().getCurrentSessionData();
        final Order order = sessionData.getOngoingOrder(orderId);

        if (order == null) return;

        Store store = order.getSelectedStore() != null ?
                order.getSelectedStore() :
                sessionData.getStoreById(order.getSelectedStoreId());

        if (store == null) {

            app().getStoresManager().sendGetStoreDetailsRequest(order.getSelectedStoreId() + "",
                    new OnServerRequestDoneListener() {
                        @Override
                        public void onSuccess(String requestName, Object response) {
                            Store store = ((GetStoreResponse) response).getStore();
                            if (store != null) {
                                order.setSelectedStore(store);
                                pushOrderStatusFragment(order, shouldAnimate, shouldAddToBackStack);
                            }
                        }

                        @Override
                        public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

                        }
                    });

        } else {
            order.setSelectedStore(store);
            pushOrderStatusFragment(order, shouldAnimate, shouldAddToBackStack);
        }
    }

    /**
     * The order is passed to the fragment's constructor, not through arguments.
     */
    private void pushOrderStatusFragment(Order order, boolean shouldAnimate, boolean shouldAddToBackStack) {

        OrderStatusFragment fragment = new OrderStatusFragment(order);
        activity().pushFragments(fragment, shouldAnimate, shouldAddToBackStack);

    }

    /**
     * Pushed with animation and added to the back stack.
     */
    public void launchBitFragment() {
        BitFragment fragment = new BitFragment();
        activity().pushFragments(fragment, true, true);
    }

    /**
     * The ongoing order for the id (null when absent) goes into the bundle. The back stack is
     * cleared and the tracker pushed with animation but not added, so it becomes the only screen.
     */
    public void launchDeliveryTracker(String orderId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MainActivity.CURRENT_ORDER_FROM_MAIN_ACTIVITY,
                app().getCurrentSessionData().getOngoingOrder(orderId));
        TrackerDeliveryFragment fragment = new TrackerDeliveryFragment();
        fragment.setArguments(bundle);
        activity().clearFragmentsBackstack();
        activity().pushFragments(fragment, true, false);
    }

    /**
     * Refreshes whichever order screens exist. The last-orders list refreshes now when on top, or
     * else on its next resume. The delivery tracker refreshes when showing. A showing step-2
     * screen gets a serve-to-car handler and the new order. A soldier order at status "3" moves
     * from the status screen to step 2. The session map is then replaced and the indicator
     * rebuilt. A null order is looked up under "" and skips the per-order steps.
     */
    public void onOrderStatusChanged(Order order,LinkedHashMap<String, Order> ordersMap) {
        LoggingHelper.entering();
        LastOrdersFragment lastOrdersFragment = ((LastOrdersFragment) getFragmentFromBackStack(
                LastOrdersFragment.class.getSimpleName()));
        boolean doesLastOrdersFragmentExistsAndIsOnTop = lastOrdersFragment != null &&
                getFragmentShowing().getClass().getSimpleName().
                        equals(lastOrdersFragment.getClass().getSimpleName());
        if (doesLastOrdersFragmentExistsAndIsOnTop) {
            lastOrdersFragment.refresh();
        } else if (lastOrdersFragment != null) {
            lastOrdersFragment.setShouldRefreshOnResume(true);
        }

        DeliveryTrackerFragment deliveryTrackerFragment = ((DeliveryTrackerFragment) getFragmentFromBackStack(
                DeliveryTrackerFragment.class.getSimpleName()));
        if (deliveryTrackerFragment != null && getFragmentShowing().
                getClass().getSimpleName().equals(deliveryTrackerFragment.getClass().getSimpleName())) {
            deliveryTrackerFragment.getTrackerStatusAndUpdateView();
        }

        OrderStatusStep2Fragment orderStatusStep2Fragment = (OrderStatusStep2Fragment) getFragmentIfShowing(
                OrderStatusStep2Fragment.class.getSimpleName());
        if (orderStatusStep2Fragment != null) {
            // Serve-to-car requests from the step-2 screen are forwarded to the car manager with
            // the order id.
            orderStatusStep2Fragment.setOnServeToCarListener(new OrderStatusStep2Fragment.OnServeToCarListener() {
                @Override
                public void serveToCar(String orderId, OnServeCarResponse onServeCarResponse) {
                    app().getCarManager().sendServeToCarRequest(orderId, onServeCarResponse);
                }
            });

            if (order != null) {
                orderStatusStep2Fragment.onOrderStatusChanged(order);
            }
        }

        boolean isOrderStatusFragmentOnTop = isFragmentOnTop(OrderStatusFragment.class.getSimpleName());
        if (order != null) {
            if (order.isSoldierOrder() && order.getOrderStatus().equals("3") && isOrderStatusFragmentOnTop) {
                launchOrderStatusStep2Fragment(order.getOrderIdForServer());
            }
        }

        SessionData sessionData = app().getCurrentSessionData();
        sessionData.setOngoingOrdersMap(ordersMap);
        String currentOrderId = order != null ? order.getOrderIdForServer() : "";

        // The order is looked up again after the map is replaced, so the status is copied onto the
        // instance the new map holds.
        Order currentOrder = sessionData.getOngoingOrder(currentOrderId);
        if (currentOrder != null){
            currentOrder.setOrderStatus(order.getOrderStatus());
        }

        updateOngoingOrders();
    }

    /**
     * Not animated and added to the back stack.
     */
    public void launchOrderStatusStep2Fragment(final String orderIdForDisplay) {
        launchOrderStatusStep2Fragment(orderIdForDisplay, false, true);
    }

    /**
     * Opens TrackerRestaurantFragment with the id and the ongoing order, and starts a status poll
     * with an empty URL before pushing.
     */
    public void launchOrderStatusStep2Fragment(final String orderId, final boolean shouldAnimate, final boolean shouldAddToBackStack) {

        Bundle bundle = new Bundle();
        bundle.putString("orderIdForDisplay", orderId);
        bundle.putSerializable(MainActivity.CURRENT_ORDER_FROM_MAIN_ACTIVITY,
                app().getCurrentSessionData().getOngoingOrder(orderId));

        TrackerRestaurantFragment fragment = new TrackerRestaurantFragment();
        fragment.setArguments(bundle);
        pullOrderStatus(orderId, "");
        activity().pushFragments(fragment, shouldAnimate, shouldAddToBackStack);
    }

    /**
     * Fetches the page by id and shows it without animation or back stack. The bundle carries the
     * device model, OS version, app version, page content and server API version. Email, user id
     * and phone are added only for a logged-in user.
     */
    public void launchAboutFragment(String contentPageId) {

        sendRequest(new GetContentPageServerRequest(app(), contentPageId, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object response) {
                LoggingHelper.entering();
                AboutFragment aboutFragment = new AboutFragment();
                Bundle bundle = createAboutBundle((GetContentPageResponse) response);
                aboutFragment.setArguments(bundle);
                pushFragments(aboutFragment, false, false);
            }

            private Bundle createAboutBundle(GetContentPageResponse response) {
                String userMail;
                String userId;
                Bundle bundle = new Bundle();
                String modelDevice = DeviceUtils.getModelDevice();
                User user = app().getCurrentSessionData().getUser();
                String systemVersion = DeviceUtils.getVersionOperationSystem();
                // Appending "" turns a null version name into the string "null".
                String appVersion = app().getAppVersionName() + "";
                String numberAndDate = response.getContent();

                if (user.isLoggedIn()) {
                    userMail = user.getEmail();
                    userId = user.getUserId();
                    bundle.putString("userMail", userMail);
                    bundle.putString("userId", userId);
                    bundle.putString("phoneNumber", user.getPhoneNumber());
                }

                bundle.putString("modelDevice", modelDevice);
                bundle.putString("versionOperationSystem", systemVersion);
                bundle.putString("versionApp", appVersion);
                bundle.putString("content", numberAndDate);
                bundle.putString("versionServer", app().getServerApiVersion());

                return bundle;
            }

            @Override
            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

            }
        }));
    }

    /**
     * Passes both presentations and marks the launch as coming from the drawer with true.
     */
    private void launchPresentationActivity() {
        GetGeneralDeclarationResponse generalDeclarationResponse =
                app().getCurrentSessionData().getGeneralDeclarationResponse();
        Presentation presentation = generalDeclarationResponse.getPresentation();
        Presentation newAppPresentation = generalDeclarationResponse.getNewAppPresentation();

        Intent intent = new Intent(this, PresentationActivity.class);
        intent.putExtra("presenationObjectKey", presentation);
        intent.putExtra("whatNewAppPresenationObjectKey",
                newAppPresentation);
        intent.putExtra("isComingFromDrawerKey", true);

        startActivity(intent);
    }

    /**
     * A logged-in user skips the dialog and gets onLoginSuccess with the session user at once.
     * Otherwise, confirm runs the optional click listener, starts login with the callback and
     * dismisses, and cancel reports onLoginFailure with "" and dismisses.
     */
    public void showUserLoggedOutDialog(String messageTxt,
                                        final OnLogginUserDialogClickListener clickListener,
                                        final LoginManager.LoginRequestCallback loginRequestCallback) {
        if (app().isUserLoggedIn()) {
            loginRequestCallback.onLoginSuccess(app().getCurrentSessionData().getUser());
        } else {
            AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();

            OnDialogClickListener onDialogClickListener = new OnDialogClickListener() {

                @Override
                public void onDialogConfirmClicked(final BaseDialog baseDialog) {
                    if (clickListener != null) {
                        clickListener.OnLogginUserDislogClick();
                    }
                    attemptLogin(loginRequestCallback);
                    baseDialog.dismiss();
                }

                @Override
                public void onDialogCancelClicked(BaseDialog baseDialog) {
                    loginRequestCallback.onLoginFailure("");
                    baseDialog.dismiss();
                }
            };

            DialogButton dialogButton = new DialogButton(
                    alertsTranslate.getBtnLogin(),
                    alertsTranslate.getBtnCancel(),
                    true, onDialogClickListener);
            DialogHelper.showTwoChoiceDialog(app(), "", messageTxt, dialogButton);
        }
    }

    /**
     * Same as showUserLoggedOutDialog, but login goes through attemptLoginPopBack.
     */
    public void showUserLoggedOutFavoritesDialog(String messageTxt,
                                        final OnLogginUserDialogClickListener clickListener,
                                        final LoginManager.LoginRequestCallback loginRequestCallback) {
        if (app().isUserLoggedIn()) {
            loginRequestCallback.onLoginSuccess(app().getCurrentSessionData().getUser());
        } else {
            AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();

            OnDialogClickListener onDialogClickListener = new OnDialogClickListener() {

                @Override
                public void onDialogConfirmClicked(final BaseDialog baseDialog) {
                    if (clickListener != null) {
                        clickListener.OnLogginUserDislogClick();
                    }
                    attemptLoginPopBack(loginRequestCallback);
                    baseDialog.dismiss();
                }

                @Override
                public void onDialogCancelClicked(BaseDialog baseDialog) {
                    loginRequestCallback.onLoginFailure("");
                    baseDialog.dismiss();
                }
            };

            DialogButton dialogButton = new DialogButton(
                    alertsTranslate.getBtnLogin(),
                    alertsTranslate.getBtnCancel(),
                    true, onDialogClickListener);
            DialogHelper.showTwoChoiceDialog(app(), "", messageTxt, dialogButton);
        }
    }

    /**
     * Uses the standard logged-in-only message and no click listener.
     */
    public void showUserLoggedOutAddToFavoriteDialog(final LoginManager.LoginRequestCallback loginRequestCallback) {
        AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();

        showUserLoggedOutFavoritesDialog(
                alertsTranslate.getOperationPossibleForUsersConnected(),
                null,
                loginRequestCallback);
    }

    @Override
    public void initLayout() {
    }

    /**
     * Uses the runtime class, so a subclass reports its own simple name.
     */
    @Override
    public String getActivitySimpleName() {
        String simpleName = MainActivity.this.getClass().getSimpleName();
        return simpleName;
    }

    /**
     * Holds the item picked in the options list until the drawer finishes closing, then performs
     * its navigation.
     */
    private class DrawerListener implements DrawerManager.DrawerFinishedActionListener {
        OptionMenuItem optionMenuItemClick;

        @Override
        public void onDrawerLayoutOpened() {

        }

        /**
         * Acts only when the options list is the visible drawer view, so closing a drawer that
         * shows another view does not trigger a menu action.
         */
        @Override
        public void onDrawerLayoutClosed() {
            DrawerManager drawerManager = getDrawerManager();
            if (drawerManager.isViewVisible(optionsMenuListView)) {
                onOptionMenuItemClick();
            }
        }

        public void setClickedOptionsMenuItem(OptionMenuItem optionMenuItem) {
            optionMenuItemClick = optionMenuItem;
        }

        /**
         * Does nothing without a stored item. When the stop-process dialog is shown, it returns
         * and keeps the item, and a positive answer calls this method again. The title is matched
         * against the translated titles in order, and the first match wins; FAQ and About are
         * compared after trimming. Any other title is looked up as a content page: id "90" opens
         * the website, and other pages open the content screen. The item is cleared at the end.
         */
        public void onOptionMenuItemClick() {
            if (optionMenuItemClick == null) return;

            boolean showStopProcessDialogMessage = showStopProcessDialogMessage();
            if (showStopProcessDialogMessage) {
                return;
            }

            OptionsMenuTranslate optionsMenuTranslate = getTranslators().getOptionsMenuTranslate();
            String menuItemSelected = optionMenuItemClick.getTitle();

            if (menuItemSelected.equals(optionsMenuTranslate.getMain())) {
                launchMainScreenFragment(true,null);

            } else if (menuItemSelected.equals(optionsMenuTranslate.getMenu())) {
                clearFragmentsBackstack();
                attemptToLaunchStoreMenuFragment(true, true, true);
            } else if (menuItemSelected.equals(optionsMenuTranslate.getStores())) {
                clearFragmentsBackstack();
                app().getStoresManager().launchStoresFragment();
            } else if (menuItemSelected.equals(optionsMenuTranslate.getMyAccount())) {
                newClearFragmentsBackstack();
                app().getAccountManager().attemptToMyAccountFragment();
            } else if (menuItemSelected.equals(optionsMenuTranslate.getMyBenefits())) {
                // This entry opens benefits without clearing the back stack first.
                app().getCompesationManager().attemptToLaunchMyCompensationsFragment(true);
            } else if (menuItemSelected.equals(optionsMenuTranslate.getMyFavoritesProducts())) {
                clearFragmentsBackstack();
                attemptToLaunchFavoriteItemsFragment();
            } else if (menuItemSelected.equals(optionsMenuTranslate.getWhatNew())) {
                clearFragmentsBackstack();
                launchPresentationActivity();
            } else if (menuItemSelected.trim().equals(optionsMenuTranslate.getFaq().trim())) {
                clearFragmentsBackstack();
                launchFaqFragment();
            } else if (menuItemSelected.trim().equals(getTranslators().getMyAcccountTranslate().getAbout().trim())) {
                clearFragmentsBackstack();
                String aboutContentPageId = app().getCurrentSessionData().getGeneralDeclarationResponse().getAboutContentPageId();
                launchAboutFragment(aboutContentPageId);
            } else {
                ContentPage contentPage = getContentPage(menuItemSelected);
                if (contentPage != null) {
                    contentPage.getId().equals("94");
                    if (contentPage.getId().equals("90")) {
                        openAccessibleWebsite();
                    } else {
                        launchContentPageFragment(contentPage);
                    }
                }
            }
            // Cleared so a later drawer close without a new pick does nothing.
            optionMenuItemClick = null;
        }

        /**
         * Returns true when the app manager showed its dialog; the menu action then waits for the
         * answer.
         */
        private boolean showStopProcessDialogMessage() {
            DialogHelper.OnAlertClickListener onAlertClickListener = new DialogHelper.OnAlertClickListener() {
                @Override
                public void onAlertClickListener(boolean isPositiveButton) {
                    if (isPositiveButton) {
                        onOptionMenuItemClick();
                    }
                }
            };

            boolean isShowingDialog = app().getAppManager().showStopProcessDialog(onAlertClickListener);

            return isShowingDialog;
        }
    }

    /**
     * Expects extras with "orderId". A success key containing "confirmOrderSuccess" sets the
     * ongoing order's display id to the server id, then calls onMakeOrderSuccess with the original
     * id, which still keys the map. A cancel key starts a new order and shows the main screen.
     * With neither key, nothing happens. On success, the order must already be in the ongoing map.
     */
    private BroadcastReceiver startCookingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoggingHelper.entering();
            String orderIdForDisplay = intent.getExtras().getString("orderId");
            String onOrderSuccess = intent.getStringExtra("confirmOrderSuccessKey");
            String cancelOrder = intent.getStringExtra("cancelOrderKey");


            if (onOrderSuccess != null) {
                if (onOrderSuccess.contains("confirmOrderSuccess")) {
                    String orderIdForServer = intent.getExtras().getString("orderIdForServer");
                    String orderTime = intent.getExtras().getString("orderMessage");
                    SessionData sessionData = app().getCurrentSessionData();
                    Order order = (Order) sessionData.getOngoingOrdersMap().get(orderIdForDisplay);
                    order.setOrderIdForDisplay(orderIdForServer);
                    MainActivity.this.onMakeOrderSuccess(orderIdForDisplay, orderTime);
                }
            } else if (cancelOrder != null) {
                startNewOrder();
                launchMainScreenFragment();
            }
        }
    };

    /**
     * Unregisters itself on the first broadcast that finds the network available, so it handles at
     * most one recovery per registration.
     */
    private BroadcastReceiver networkStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RequestUtility.isNetworkAvailable(context)) {
                unregisterNetworkStateChangedRecevier();
            }
        }
    };

    /**
     * Opens the website URL from the general declaration in a new task; any exception, such as no
     * app to handle the URL, is printed and ignored.
     */
    public void openAccessibleWebsite() {
        try {
        GetGeneralDeclarationResponse generalDeclarationResponse = app().getCurrentSessionData().getGeneralDeclarationResponse();
        String websiteUrl = generalDeclarationResponse.getWebsiteUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the logged-out dialog's confirm button before login starts.
     */
    public interface OnLogginUserDialogClickListener {
        void OnLogginUserDislogClick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled; other codes are left to the base class.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app().sendLogToEmail();
            }
        }
    }

    /**
     * Reads the stored CSV list when present, appends the id and writes the list back. Duplicates
     * are kept, so saving the same id twice stores it twice.
     */
    public void saveAnimatedOrder(String orderId) {
        List<String> animatedOrders = new ArrayList<>();
        if (App.getInstance().readFromDisk(FILENAME, ANIMATED_ORDERS) != null) {
            animatedOrders = getSavedAnimatedOrders();
        }
        animatedOrders.add(orderId);
        App.getInstance().writeToDisk(FILENAME, ANIMATED_ORDERS, CollectionUtils.list2csv(animatedOrders));
    }

    /**
     * Returns an empty list when nothing is stored under the key.
     */
    public List<String> getSavedAnimatedOrders() {
        return App.getInstance().readFromDisk(FILENAME, ANIMATED_ORDERS) != null ?
                CollectionUtils.csv2list(App.getInstance().readFromDisk(FILENAME, ANIMATED_ORDERS)) :
                new ArrayList<String>();
    }

    /**
     * Ignores null data or a null type. Types "1" and "2" start a new order, and after the cart
     * resets they ask for an order type and store; packing type 128 first runs car selection, and
     * then the upsale is added. Any other type with a URL opens that URL, and with no URL nothing
     * happens.
     */
    public void attemptHandleUpsale(TransitionData transitionData) {
        if (transitionData == null || transitionData.getType() == null) {
            return;
        }

        if (transitionData.getType().equals("2") || transitionData.getType().equals("1")) {

            OnCartChangedListener onCartChangedListener = new OnCartChangedListener() {
                @Override
                public void onCartChanged(Cart cart) {
                    hideTitleText();
                    updateOngoingOrders();
                    OnOrderTypeSelectedListener onOrderTypeSelectedListener = new OnOrderTypeSelectedListener() {
                        @Override
                        public void onOrderTypeSelected(int orderType, int packingType, String storeId) {
                            if (packingType == 128) {
                                app().getCarManager().startCarPackingTypeSelected(packingType, new CarManager.OnCarSelectedListener() {
                                    @Override
                                    public void selectedCar() {
                                        addUpSaleToTray(transitionData.getId());
                                    }
                                });
                            } else {
                                addUpSaleToTray(transitionData.getId());
                            }

                        }
                    };

                    app().getOrderTypeManager().chooseOrderTypeAndStore(onOrderTypeSelectedListener);
                }
            };
            app().getOrderManager().startNewOrder(onCartChangedListener);
        } else if (transitionData.getUrl() != null) {
            openWebView(transitionData.getUrl());
        }
    }

    /**
     * Opens the URL in an outside app; when none can handle it, the ActivityNotFoundException is
     * printed and ignored.
     */
    private void openWebView(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 means the upsale was added: when a current order exists, the returned cart is
     * applied and the tray opened, which fetches the cart again. Any other status runs the general
     * request named in the returned upsale list, whose result goes to
     * attemptStoreMenuAndAddUpSale. A failed request does nothing.
     */
    protected void addUpSaleToTray(String upSaleId) {
        SetUpsaleServerRequest setUpsaleServerRequest = new SetUpsaleServerRequest(app(), upSaleId, true, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object response) {
                SetUpsaleResponse setUpsaleResponse = ((SetUpsaleResponse) response);

                if (setUpsaleResponse.getStatus() == 1) {
                    if (app().getCurrentSessionData().getCurrentOrder() != null) {
                        setCart(setUpsaleResponse.getCart());
                        launchMyTrayFragment();
                    }
                } else {
                    final ListUpsalesResponse listUpsalesResponse = setUpsaleResponse.getListUpsalesResponse();

                    // All parameters travel as one string in a single-element array.
                    String[] paramsArray = {listUpsalesResponse.getParamsAsString()};
                    GetGeneralServerRequest getGeneralServerRequest = new GetGeneralServerRequest(app(), listUpsalesResponse.getMethod(), paramsArray, getGeneralServerRequestListener(listUpsalesResponse));
                    app().sendRequest(getGeneralServerRequest);
                }
            }

            @Override
            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

            }
        });

        App.getInstance().sendRequest(setUpsaleServerRequest);
    }

    /**
     * Captures the upsale list so the general request's success can pass it on to the store menu
     * step.
     */
    private OnServerRequestDoneListener getGeneralServerRequestListener(final ListUpsalesResponse listUpsalesResponse) {
        OnServerRequestDoneListener onServerRequestDoneListener = new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object response) {
                attemptStoreMenuAndAddUpSale(response, listUpsalesResponse);
            }

            @Override
            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

            }
        };

        return onServerRequestDoneListener;
    }

    /**
     * Loads the store menu first. Only an empty meit number from the general response opens the
     * store menu with the upsale list; a non-empty one does nothing.
     */
    private void attemptStoreMenuAndAddUpSale(final Object response, final ListUpsalesResponse listUpsalesResponse) {
        app().getStoreMenuManager().attemptStoreMenu(new StoreMenuManager.OnStoreMenuListener() {
            @Override
            public void onStoreMenu(StoreMenu storeMenu) {
                LoggingHelper.d("arrived attemptStoreMenuAndAddUpsale");
                String meitNumber = ((GetGeneralResponse) response).getMeitNumber();
                if (meitNumber.isEmpty()) {
                    app().getOrderFinishManager().launchStoreMenuFragment(listUpsalesResponse);
                }
            }

            @Override
            public void onFailure(String requestName, ServerRequestFailureResponse errorMessage) {

            }
        });
    }


    /**
     * Acts only on SMS_RETRIEVED_ACTION with a SUCCESS status. It starts the consent dialog from
     * the app's current activity with SMS_CONSENT_REQUEST, so the code reaches onActivityResult of
     * that activity. Other statuses, and a missing consent activity, are ignored.
     */
    private final BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (smsRetrieverStatus.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get consent intent
                        Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                        try {
                            // Start activity to show consent dialog to user
                            app().getCurrentActivity().startActivityForResult(consentIntent, SMS_CONSENT_REQUEST);
                        } catch (ActivityNotFoundException e) {
                        }
                        break;
                }
            }
        }
    };

    /**
     * Passing null to startSmsUserConsent accepts a message from any sender. The receiver is
     * registered on the application context, requires SmsRetriever.SEND_PERMISSION from the
     * sender, and runs on this activity's handler.
     */
    public void callSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        client.startSmsUserConsent(null);

        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        app().registerReceiver(smsVerificationReceiver,
                filter,
                SmsRetriever.SEND_PERMISSION, handler
        );
    }

    /**
     * Last code taken from a consented SMS; it starts as "" and is replaced on each match.
     */
    private String smsCodeReceived = "";
    private List<OnSmsReceivedlistener> onSmsReceivedlisteners = new ArrayList<>();
    private List<OnGoogleSignInListener> onGoogleSignInListeners = new ArrayList<>();

    public interface OnSmsReceivedlistener {
        void onSmsReceived(String smsCode);
    }

    public interface OnGoogleSignInListener {
        void onSignIn(GoogleSignInAccount account, OnServerRequestDoneListener loginCompleteListener);
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice; remove drops one
     * occurrence.
     */
    public void registerSmsBroadcastReceiver(OnSmsReceivedlistener onSmsReceivedlistener) {
        onSmsReceivedlisteners.add(onSmsReceivedlistener);
    }

    public void unregisterSmsBroadcastReceiver(OnSmsReceivedlistener onSmsReceivedlistener) {
        onSmsReceivedlisteners.remove(onSmsReceivedlistener);
    }

    public void registerOnGoogleSignInReceiver(OnGoogleSignInListener onGoogleSignInListener) {
        onGoogleSignInListeners.add(onGoogleSignInListener);
    }

    public void unregisterOnGoogleSignInReceiver(OnGoogleSignInListener onGoogleSignInListener) {
        onGoogleSignInListeners.remove(onGoogleSignInListener);
    }

    /**
     * Iterates the live list, so listeners should not register or unregister during onSmsReceived.
     */
    private void notifyOnSmsReceivedListeners() {
        for (OnSmsReceivedlistener onSmsReceivedlistener : onSmsReceivedlisteners) {
            onSmsReceivedlistener.onSmsReceived(smsCodeReceived);
        }
    }

    private void notifyOnGoogleSignInListeners(GoogleSignInAccount account,
                                               OnServerRequestDoneListener loginCompleteListener) {
        // The copy lets listeners register or unregister during onSignIn without a
        // ConcurrentModificationException from the loop.
        final List<OnGoogleSignInListener> onGoogleSignInListenersCopy =
                new ArrayList<>(onGoogleSignInListeners);
        for (OnGoogleSignInListener onGoogleSignInListener : onGoogleSignInListenersCopy) {
            onGoogleSignInListener.onSignIn(account, loginCompleteListener);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed. On success every listener gets the
     * account and the stored login listener, which is kept. On failure the status code is logged
     * and the listener cleared, so no listener is notified.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            notifyOnGoogleSignInListeners(account, googleSignInFlowLoginCompleteListener);
        } catch (ApiException e) {
            Log.w(getClass().getName(), "signInResult:failed code=" + e.getStatusCode());
            googleSignInFlowLoginCompleteListener = null;
        }
    }

    /**
     * For SMS consent with RESULT_OK, the first run of digits becomes the code; for example, "Code
     * 4821 expires in 5 min" gives "4821". A message without digits, or a cancelled dialog,
     * changes nothing. Request code 30010 is read as a Google sign-in result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SMS_CONSENT_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Get SMS message content
                    String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher matcher = pattern.matcher(message);
                    if (matcher.find()) {
                        smsCodeReceived = matcher.group(0);
                        notifyOnSmsReceivedListeners();
                    }
                }
                break;
            case 30010:
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
        }
    }

    /**
     * The listener is stored before the sign-in screen starts so handleSignInResult can pass it
     * on; onActivityResult reads sign-in results only under request code 30010.
     */
    public void launchGoogleSignIn(Intent signInIntent, int requestCode,
                                   OnServerRequestDoneListener loginCompleteListener) {
        googleSignInFlowLoginCompleteListener = loginCompleteListener;
        startActivityForResult(signInIntent, requestCode);
    }

    /**
     * True from the first onStop onward; nothing here sets it back.
     */
    public boolean isActivityStopped(){
        return isActivityStopped;
    }

    /**
     * Copies the merchant, gateway and card settings from the general declaration into the Google
     * Pay parameters. The environment matches only the exact string "PRODUCTION", so any other
     * value, such as "TEST", selects 3. The setup information and its environment must not be
     * null.
     */
    private void initGooglePay() {
        // Initialize the library
        GetGeneralDeclarationResponse generalDeclarationResponse = app().getCurrentSessionData()
                .getGeneralDeclarationResponse();
        GooglePaySetupInformation gpSetupInfo =
                generalDeclarationResponse.getGooglePaySetupInformation();
        GooglePayParams googlePayParams = new GooglePayParams();
        googlePayParams.setMerchantName(gpSetupInfo.merchantName);
        googlePayParams.setGatewayMerchantId(gpSetupInfo.gatewayMerchantId);
        googlePayParams.setGatewayTokenizationName(gpSetupInfo.gatewayName);
        // 1 = production environment, 3 = test environment
        googlePayParams.setEnvironment(gpSetupInfo.environment.equals("PRODUCTION") ?
                1 : 3);
        googlePayParams.setAllowedCardAuthMethods(gpSetupInfo.getAllowedAuthMethods());
        googlePayParams.setAllowedCardNetworks(gpSetupInfo.getAllowedCardMethods());

        app().getGooglePayManager(this).setupGooglePay(googlePayParams, this);
    }
}
