/*
 * Runs the app's launch sequence. It chains server calls so that each response triggers the next
 * request, counts those responses toward a progress bar, and then hands off to the presentation,
 * transition or main screen. The order is getHostUrl, clearSession, applicationToken and
 * setSettings, after which validateVersion and generalDeclaration are sent together. The general
 * declaration can add an SSL pin check and a language picker before a final synthetic step, and
 * the seventh counted success starts the login check. Chained responses pass through the shared
 * onSuccess, which routes them by function name and fills the session data that later steps read.
 * Once login is known, cached ongoing orders are reconciled with the server and a random popup is
 * fetched; its result picks the next screen.
 */
package il.co.calrivia.mcdonalds.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.scottyab.rootbeer.RootBeer;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.StartupChooseLanguageListAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.data.HomePageSale;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.data.MeidaSound;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.Presentation;
import il.co.calrivia.mcdonalds.data.SessionData;
import il.co.calrivia.mcdonalds.data.TransitionData;
import il.co.calrivia.mcdonalds.dialogs.PinLockDialog;
import il.co.calrivia.mcdonalds.fragments.RegisterFragment;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.image_fetcher.ImageWorker;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.managers.AppManager;
import il.co.calrivia.mcdonalds.managers.LoginManager;
import il.co.calrivia.mcdonalds.managers.TimeManager;
import il.co.calrivia.mcdonalds.server_requests.ApplicationTokenServerRequest;
import il.co.calrivia.mcdonalds.server_requests.ClearSessionServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetGeneralDeclerationServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetHostUrlServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetOrderStatusServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetRandomPopupServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetUserLastOrdersServerRequest;
import il.co.calrivia.mcdonalds.server_requests.SetSettingsServerRequest;
import il.co.calrivia.mcdonalds.server_requests.ValidateVersionServerRequest;
import il.co.calrivia.mcdonalds.server_responses.ApplicationTokenResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.server_responses.GetHostUrlResponse;
import il.co.calrivia.mcdonalds.server_responses.GetRandomPopupResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserLastOrdersResponse;
import il.co.calrivia.mcdonalds.server_responses.OrderStatusResponse;
import il.co.calrivia.mcdonalds.server_responses.SetSettingsResponse;
import il.co.calrivia.mcdonalds.server_responses.ValidateVersionResponse;
import il.co.calrivia.mcdonalds.utils.SSLValidationListener;
import il.co.calrivia.mcdonalds.utils.SSLValidationUtils;
import il.co.calrivia.mcdonalds.utils.android.DeviceUtils;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;
import il.co.calrivia.mcdonalds.utils.android.SharedPrefrencesHandler;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.RequestUtility;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.StartupTranslate;
import li.co.inmanage.mcdonalds.translate.Translators;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Implements the request listener itself, so every startup call built with this activity reports
 * back to onSuccess or onFailure below. The random popup, order refreshes and the language change
 * use their own anonymous listeners, so their results are not counted.
 */
public class StartupActivity extends BaseFragmentActivity implements OnServerRequestDoneListener {

    /**
     * Number of counted onSuccess calls before login is checked: getHostUrl, clearSession,
     * applicationToken, setSettings, validateVersion, generalDeclaration, plus the synthetic
     * getStartUpImages call made once a language is settled. If a step is added to or removed from
     * the chain, this count must change with it, or checkLoginUser never runs or runs early.
     */
    private static final int REQUEST_SIZE_BEFORE_LOGIN = 7;

    /**
     * Names an intent extra that holds a bundle. initDevMode and showMessage both read their keys
     * from inside that bundle, so a message or dev settings sent as plain extras are not seen.
     */
    public static final String BUNDLE_KEY = "bundle";
    public static final String MESSAGE_KEY = "message";

    private String devHostUrl;
    private String devMediaUrl;
    /**
     * Guards showNoIntentMessage so that repeated failures while a no-connection dialog is up do
     * not stack more dialogs. It is cleared when the user taps retry.
     */
    private boolean isNoInternetConnectionDialogShown;

    private View percentageBar;
    private View textViewsContainer;
    private TextView versionName;
    private RelativeLayout toastLayout;
    private TextView toastText;
    private View chooseLanguageLayout;
    private ListView chooseLanguageListView;
    private TextView chooseLanguageText;
    private TextView startUpLongDelayTv;
    private String startUpLongDelayText;

    /**
     * Created fresh in onCreate and installed on the app before any request, so each launch starts
     * from empty session data that the handlers below fill in.
     */
    private SessionData currentSessionData;

    /**
     * Starts true and becomes false only when validateVersion reports a state other than 1 or 2.
     * While it is false, onSuccess ignores every later counted response, which stops the chain
     * behind the not-supported dialog.
     */
    private boolean isVersionValid = true;

    /**
     * Preferences file name that getActionCount reads stored counters from.
     */
    public static final String FILENAME = "StartupActivity";
    private final static int MAX_RETRY_ATTEMPTS_FOR_ACTION = 10;
    private static final int ACTION_COMPLETED_SUCCESSFULLY = -1;
    /**
     * Storage name under which onGetGeneralDeclerationResponse writes the general declaration's
     * media URL to disk.
     */
    private static final String GET_GENERAL_DECLARTION_FILE_NAME = GetGeneralDeclarationResponse.class.getSimpleName();
    private ProgressBar severConnectionProgressBar;
    private TextView percentageTextView;
    private static final String REQUESTS = "requests";
    /**
     * Added to totalRequestsProgress before the sum is divided by totalBarLengthFactor. Within
     * this class it is only read, never assigned.
     */
    protected int totalZipProgress;
    private int totalRequestsProgress;

    /**
     * Cap on the displayed percentage. updateProgressBarView clamps any value at or above it to
     * 99% on the text and 999 on the bar.
     */
    private static final float MAX_TOTAL_PERCENTAGE_PROGRESS_BAR = 99;
    /**
     * Divisors for the combined progress. The value is 1 when only server calls run and 2 on first
     * install or after an upgrade. With 2, the request share alone tops out near half: 7 of 7
     * responses gives 101 / 2 = 50.
     */
    private static final int SERVER_METHODS_ONLY = 1;
    private static final int SERVER_AND_ZIP_PROCESS = 2;
    private int totalBarLengthFactor;

    private static final String MEDIA_URL = "mediaUrl";

    /**
     * Kept from the setSettings step because updateTimeManager later copies its server time and
     * offset into the declaration's time data. generalDeclaration is only requested after this
     * field is set, so it is non-null there.
     */
    private SetSettingsResponse setSettingsResponse;
    private LottieAnimationView lottieView;

    /**
     * Counts the successful steps of the current run. startApplication resets it to 0, which
     * matters when a language change restarts the whole chain.
     */
    private int serverResponseCounterBeforeLogin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The deeplink manager inspects the launch intent before anything else, so the link is
        // recorded before the random popup branch asks doesIntentContainDeeplink.
        App.getInstance().getDeeplinkManager().attemptToSetStartupDeeplink(getIntent());

        // Resolves a deferred dynamic link asynchronously and never blocks startup. The listeners
        // are registered with this activity, so the Tasks API drops them once the activity stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        if (pendingDynamicLinkData!= null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            if(deepLink != null) {

                                // Only the query parameters are forwarded with the analytics
                                // event, as a bundle built by getFireBaseDeepLink.
                                Bundle bundleWithDeepLinkParams = getFireBaseDeepLink(deepLink.toString());

                                AnalyticsManager.getInstance((App) app()).sendSingleEventToAnalytics("open_from_deferred_deep_linking",bundleWithDeepLinkParams,"firebase",null);

                            }
                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    // A failure to resolve a dynamic link is ignored, and startup continues the
                    // same way.
                    @Override
                    public void onFailure(Exception e) {
                    }
                });

        // Picks the LTR or RTL layout from the time manager before any view lookup, since
        // initViews finds its views by id in whichever layout is inflated.
        setContentView(((App) app()).getTimeManager().isLTR() ? R.layout.activity_startup_ltr : R.layout.activity_startup);

        SharedPreferences sp = getSharedPreferences("exitTime", 0);
        // Records the launch time in the exitTime preferences, using a synchronous commit.
        sp.edit().putLong("exitTime", System.currentTimeMillis()).commit();

        currentSessionData = new SessionData();
        ((App) app()).setCurrentSessionData(currentSessionData);

        // The order of these calls matters. Views must exist before initProgressBar toggles the
        // long-delay text, and initDevMode must set or clear the host URL before startApplication
        // sends the first request.
        initViews();

        initProgressBar();

        initDevMode();

        showMessage();

        startApplication();

        AnalyticsManager.getInstance((App) app());

        removeRequestsFilesFromDisk();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        App.getInstance().getDeeplinkManager().attemptToSetStartupDeeplink(getIntent());
    }

    /**
     * Targets a serverRequest folder at the root of external storage. File.delete returns false,
     * without throwing, when the path is missing or is a non-empty directory, and the result is
     * not checked.
     */
    private void removeRequestsFilesFromDisk() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File requestsRootDir = new File(externalStorageDirectory, "serverRequest");
        requestsRootDir.delete();
    }

    private void initViews() {
        lottieView = findViewById(R.id.lottieView);
        startUpLongDelayTv = (TextView) findViewById(R.id.startUpLongDelayTv);
        percentageTextView = (TextView) findViewById(R.id.percentageTextView);
        versionName = (TextView) findViewById(R.id.versionName);
        // Shows the app version name as soon as the view is found, before any server call.
        versionName.setText(app().getAppVersionName());
        toastLayout = (RelativeLayout) findViewById(R.id.toastLayout);
        toastText = (TextView) findViewById(R.id.text);
        chooseLanguageListView = (ListView) findViewById(R.id.chooseLanguageListView);
        chooseLanguageLayout = findViewById(R.id.chooseLanguageLayout);
        chooseLanguageText = (TextView) findViewById(R.id.chooseLanguageText);
        textViewsContainer = findViewById(R.id.textViewsContainer);
        severConnectionProgressBar = (ProgressBar) findViewById(R.id.severConectionProgressBar);
        initBackgroundSplashRandomly();
    }

    private void initBackgroundSplashRandomly() {
        Random rnd = new Random();
        // nextInt(3) yields 0, 1 or 2, so each of the three splash animations is equally likely;
        // for example, 1 selects the jump animation.
        int secureRandom = rnd.nextInt(3);


        int splashRes = secureRandom == 0 ? R.raw.splash_1_green :
                secureRandom == 1 ? R.raw.splash_2_jump : R.raw.splash_3_yellow;
        lottieView.setAnimation(splashRes);

    }

    private void initDevMode() {
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);

        // With no extras bundle, or no dev key in it, the app's host URL is reset to null and dev
        // mode is switched off.
        if ((bundle == null) || !bundle.containsKey("startAppInDevMode")) {
            ((App) app()).setHostUrl(null);
            app().setIsInDevMode(false);
            return;
        }

        // The dev host and media URLs are taken only where the app itself talks to dev servers,
        // never from whichever app sent the extras.
        boolean startAppInDevMode = bundle.getBoolean("startAppInDevMode", false) && ((App) app()).isCommunicatingWithDevServer();
        // Dev settings apply only when the flag is true and the app already talks to a dev server.
        // When the key is present but this check fails, neither the host URL nor the dev-mode flag
        // is changed here.
        if (startAppInDevMode) {
            // devMediaUrl is kept for updateSessionData, which later swaps it in for the server's
            // media URL.
            devHostUrl = bundle.getString("devHostUrl");
            devMediaUrl = bundle.getString("devMediaUrl");
            app().setIsInDevMode(startAppInDevMode);
            ((App) app()).setHostUrl(devHostUrl);
            LoggingHelper.d("check" + devHostUrl);
            LoggingHelper.d("check" + startAppInDevMode);
        }
    }

    private void showMessage() {
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
        if (bundle == null) {
            return;
        }

        String message = bundle.getString(MESSAGE_KEY);
        // Only a non-null, non-empty message shows the toast.
        if ((message != null) && !message.isEmpty()) {
            toastTimer(message);
        }
    }

    private void toastTimer(final String message) {
        // The display time comes from GetGeneralDeclarationResponse's static getter, read before
        // this launch's generalDeclaration request has run.
        int toastDuration = GetGeneralDeclarationResponse.getToastDuration(this);

        Timer timer = new Timer();
        setToastVisibility(View.VISIBLE, message);
        // A TimerTask runs on the Timer's own background thread, which is why setToastVisibility
        // posts its view changes to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                setToastVisibility(View.GONE, "");
            }
        }, toastDuration);
    }

    private void setToastVisibility(final int visibility, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastText.setText(message);
                toastLayout.setVisibility(visibility);
            }
        });
    }

    private void startApplication() {

        // These app-level calls run every time the chain starts, including the restart after a
        // language change.
        app().setSetNewCookies(true);
        ((App) app()).getAppManager().onActivityCreate(StartupActivity.this);

        // Resetting the counter here lets a restarted chain count its seven steps from zero
        // instead of adding to the previous run.
        serverResponseCounterBeforeLogin = 0;

        // Shows 0% before the first request goes out; updateProgressBarView handles the scaling.
        updateProgressBarView(0);

        setStratupTextView();

        // First link of the chain. Its response reaches onSuccess as getHostUrl, and from there
        // each handler in saveObjectToApproriateField sends the next request.
        app().sendRequest(new GetHostUrlServerRequest(app(), new String[0], this));



    }

    private void setStratupTextView() {
        Translators translators = GetGeneralDeclarationResponse.getTranslators(this);
    }

    /**
     * The sum is divided as integers before it is widened to float, so any fraction is dropped.
     * For example, 3 of 7 responses gives totalRequestsProgress 43; with factor 2 and no zip
     * progress, 43 / 2 = 21, shown as 21%. The type argument plays no part in the calculation.
     */
    protected void totalStartupProgress(String type) {
        float totalProgress;
        totalProgress = (totalRequestsProgress + totalZipProgress) / totalBarLengthFactor;
        LoggingHelper.d("total Progress: " + totalProgress);
        updateProgressBarView(totalProgress);
    }

    private void updateProgressBarView(float existingProgress) {
        // The bar works in tenths of a percent, so 21% becomes 210. Any value at or above 99 is
        // pinned to 99% on the text and 999 on the bar; for instance, 7 of 7 responses with factor
        // 1 gives 101, which is displayed as 99%.
        float totalProgress = existingProgress * 10;
        if (existingProgress >= MAX_TOTAL_PERCENTAGE_PROGRESS_BAR) {
            totalProgress = (float) 999;
            existingProgress = MAX_TOTAL_PERCENTAGE_PROGRESS_BAR;
        }
        severConnectionProgressBar.setProgress((int) totalProgress);
        percentageTextView.setText((int) existingProgress + "%");
    }

    /**
     * Checks the certificate of the server URL against the pinning domain and fingerprints from
     * the general declaration. A valid result continues to the language step. An invalid one only
     * shows the configured error text; nothing is counted, so the chain stops there.
     */
    private void validateSSLCertificate() {

        final App app = App.getInstance();
        SSLValidationUtils.validateSSLCertificate(app().getServerUrl(), app.getGeneralDeclarationResponse().getSslPinningDomain(), new SSLValidationListener() {
            @Override
            public void onValid() {
                chooseLanguageListViewVisible();
            }

            @Override
            public void onInvalid() {
                DialogHelper.showDialog(app,
                        "", app.getGeneralDeclarationResponse().getSslPinningFailedErrorText());
            }
        },app.getGeneralDeclarationResponse().getSslPinningFingerPrints());
    }

    /**
     * Starts the session part of the chain with clearSession. Its success leads to
     * applicationToken, and that to setSettings.
     */
    private void startRequestsAndDownloadMediaFile() {
        app().sendRequest(getClearSessionServerRequest());
    }

    private ServerRequest getClearSessionServerRequest() {
        return new ClearSessionServerRequest(app(), this);
    }

    private ValidateVersionServerRequest getValidateVersionRequest() {
        String[] serverMethodParams = new String[0];
        return new ValidateVersionServerRequest(app(), serverMethodParams, this);
    }

    private GetGeneralDeclerationServerRequest getGeneralDecleration() {
        ArrayList<String> serverMethodParams = new ArrayList<>();
        return new GetGeneralDeclerationServerRequest(app(), serverMethodParams, false, true, this);
    }

    /**
     * random popup
     *
     */
    private GetRandomPopupServerRequest getRandomPopup() {
        // Handles the popup response with its own listener, so onSuccess does not count it. A
        // missing general declaration restarts the app. A deeplink in the launch intent always
        // leads to the main screen, and with no ongoing orders the transition screen is tried.
        // Otherwise a push-order extra, or any saved order in pending or ready-future mode, leads
        // to the main screen, and the transition screen is tried only when no order is pending.
        OnServerRequestDoneListener callback ;
        callback =
                new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String func, Object p) {
                        final GetRandomPopupResponse getRandomPopupResponse = (GetRandomPopupResponse) p;

                        List<Order> ongoingOrders = App.getInstance().getCurrentSessionData().getOngoingOrdersList();
                        if (App.getInstance().getCurrentSessionData().getGeneralDeclarationResponse() == null) {
                            app().restartApp();
                            return;
                        }
                        if (App.getInstance().getDeeplinkManager().doesIntentContainDeeplink(getIntent())) {
                            launchMainActivity();
                        } else if (ongoingOrders == null || ongoingOrders.isEmpty()) {
                            launchTransitionActivity(getRandomPopupResponse);
                        } else {
                            // Filters the ongoing orders down to those that the Order helper
                            // classifies as pending-make or ready-future for their pickup channel.
                            List<Order> ordersFromShared = getSavedOrdersInPendingMakeReadyMode(ongoingOrders);
                            if (isIntentContainsKey("OrderIdFromTakenPush")) {
                                launchMainActivity();
                            } else if (ordersFromShared.isEmpty()) {
                                launchTransitionActivity(getRandomPopupResponse);
                            } else if (App.getInstance().getDeeplinkManager().doesIntentContainDeeplink(getIntent())) {
                                launchMainActivity();
                            } else {
                                launchMainActivity();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String func, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                        // A failed popup request still ends startup, going straight to the main
                        // screen.
                        launchMainActivity();
                    }
                };

        return new GetRandomPopupServerRequest(app(), callback);
    }

    private ServerRequest getApplicationTokenRequest() {
        // The device UUID is sent with the token request; the token comes back in the
        // applicationToken case of saveObjectToApproriateField.
        String uuid = DeviceUtils.getUuid(app());
        return new ApplicationTokenServerRequest(app(), uuid, this);
    }

    private SetSettingsServerRequest getSetSettingsRequest() {
        App app = (App) app();
        TimeManager timeManager = app.getTimeManager();
        String dpi = ScreenUtils.getDeviceDpiAsString(app);
        String email = null;

        // In dev mode the email is read from a key prefixed with the server URL, so dev and normal
        // registrations keep their addresses under separate keys.
        if (app().isInDevMode()) {
            email = app.readFromDisk(RegisterFragment.FILENAME, app.getServerUrl() + "_dev_email");
        } else {
            email = app.readFromDisk(RegisterFragment.FILENAME, "email");
        }

        String versionOS = DeviceUtils.getVersionOperationSystem();
        // Builds the request parameters from locale, language id, screen density, app version
        // name, email and OS version, in that order.
        String[] serverMethodParams = SetSettingsServerRequest
                .createParams(timeManager.getLocaleLanguage(),timeManager.getLangId(), dpi, app.getAppVersionName(), email, versionOS);
        return new SetSettingsServerRequest(app(), serverMethodParams, this);
    }

    /**
     * Shared handler for every counted step. A null response, such as from the synthetic
     * getStartUpImages call, skips the routing but still counts. Once enough successes have
     * arrived and a general declaration is stored, the login check starts.
     */
    @Override
    public void onSuccess(String func, Object response) {
        if (isVersionValid) {
            if(response != null) {
                saveObjectToApproriateField(func, response);
            }

            // Counts every routed step, including the validateVersion response that has just set
            // isVersionValid to false.
            serverResponseCounterBeforeLogin++;
            updateProgressBar();
            if (allServerRequestsFinish()) {
                checkLoginUser();
            }
        }
    }

    /**
     * The null check protects checkLoginUser and the screens after it, which all read the general
     * declaration from the session. For example, 7 responses with no declaration stored returns
     * false.
     */
    private boolean allServerRequestsFinish() {
        App app = (App) app();
        GetGeneralDeclarationResponse generalDeclarationResponse = app.getCurrentSessionData().getGeneralDeclarationResponse();
        return REQUEST_SIZE_BEFORE_LOGIN <= serverResponseCounterBeforeLogin &&
                generalDeclarationResponse != null;
    }

    private void updateProgressBar() {
        // Adds 1 so that even a single response moves the bar off zero. For example, 1 of 7 gives
        // 100 / 7 + 1 = 15, and 7 of 7 gives 101, which updateProgressBarView caps.
        totalRequestsProgress = (((100 * serverResponseCounterBeforeLogin) / REQUEST_SIZE_BEFORE_LOGIN) + 1);
        totalStartupProgress(REQUESTS);
    }

    private void saveObjectToApproriateField(String func, Object response) {
        App app = (App) app();

        // Routes each response by its server function name. Up to setSettings every case sends
        // exactly one next request, and setSettings then sends two. Names with no case do nothing.
        switch (func) {
            case "validateVersion":
                onValidVersionResponse((ValidateVersionResponse) response);
                break;
            case "getHostUrl":
                onGetHostUrlResponse(app, (GetHostUrlResponse) response);
                break;
            case "setSettings":
                onSetSettingsResponse((SetSettingsResponse) response);
                break;
            case "applicationToken":
                // Cookies are captured from the HTTP client right after the token call, so any
                // cookies set by the token response are in the saved list before setSettings is
                // sent.
                app().setCookieList(app().getHttpClient().getCookieStore().getCookies());
                ApplicationTokenResponse applicationTokenResponse = (ApplicationTokenResponse) response;
                ((App) app()).getCurrentSessionData().setApplicationToken(applicationTokenResponse.getToken());
                app().sendRequest(getSetSettingsRequest());
                break;
            case "generalDeclaration":
                onGetGeneralDeclerationResponse((GetGeneralDeclarationResponse) response);
                // SSL pinning is checked only when the declaration asks for it and the app is not
                // talking to a dev server. Either way, the step ends in
                // chooseLanguageListViewVisible once the server is accepted.
                if(app.getGeneralDeclarationResponse().shouldPerformSslPinning() && !app.isCommunicatingWithDevServer()){
                    validateSSLCertificate();
                }else{
                    chooseLanguageListViewVisible();
                }
                break;
            case "clearSession":
                app().sendRequest(getApplicationTokenRequest());
                break;
        }
    }

    /**
     * Copies name, value, comment and path onto a new cookie whose domain is replaced by
     * domainUrl. Expiry, the secure flag and the version are not copied, so the copy keeps
     * BasicClientCookie's defaults for them.
     */
    private BasicClientCookie createCookie(Cookie cookie, String domainUrl){
        BasicClientCookie cookieCopy = new BasicClientCookie(cookie.getName(), cookie.getValue());
        cookieCopy.setComment(cookie.getComment());
        cookieCopy.setPath(cookie.getPath());
        cookieCopy.setValue(cookie.getValue());
        cookieCopy.setDomain(domainUrl);
        return cookieCopy;
    }

    /**
     * Keeps the cookies whose domain appears anywhere in hostUrl as a substring. Cookies with a
     * null domain are skipped.
     */
    private List<Cookie> getCookiesByUrl(String hostUrl){
        List<Cookie> cookieSession = new ArrayList<>();

        List<Cookie> cookies = app().getHttpClient().getCookieStore().getCookies();
        for(Cookie cookie : cookies){
            if (cookie.getDomain() != null && hostUrl.contains(cookie.getDomain())){
                cookieSession.add(cookie);
            }
        }

        return cookieSession;
    }

    /**
     * Creates copies of the host's stored cookies with the host url as the domain.
     */
    private List<BasicClientCookie> getCookieSession() {
        List<BasicClientCookie> cookieList = new ArrayList<>();
        App app = (App) app();
        String serverUrl = app.getHostUrl();
        String hostUrl = app.getHostUrl();

        List<Cookie> cookies = getCookiesByUrl(hostUrl);

        for(Cookie cookie: cookies){
            // split("://")[1] needs a scheme separator in the host URL; without one, the index is
            // out of range and an exception is thrown.
            cookieList.add(createCookie(cookie, hostUrl.split("://")[1]));
            cookieList.add(createCookie(cookie, serverUrl.split("://")[1]));
        }

        return cookieList;
    }

    private void onSetSettingsResponse(SetSettingsResponse response) {

        // Stores the method list, cache version and request cache hash in the session, then sends
        // validateVersion and generalDeclaration without waiting for either to finish.
        setSettingsResponse = response;
        currentSessionData.setGetMethodsApi(setSettingsResponse.getGetMethods());
        currentSessionData.setCacheVersion(setSettingsResponse.getCacheVersion());
        currentSessionData.setRequestCacheHash(setSettingsResponse.getRequestCacheHash());

        app().sendRequest(getValidateVersionRequest());
        app().sendRequest(getGeneralDecleration());
    }

    private void onGetHostUrlResponse(App app, GetHostUrlResponse response) {

        startUpLongDelayText = response.getFirstInstallProgressBarMessage();

        int color = getTobBarColor(response);

        app.getCurrentSessionData().setTopBarColor(color);

        app.getCurrentSessionData().setGetBaseUrl(response.getGetUrl());

        ((App) app()).setHostUrl(response.getUrl());

        // The long-delay message is shown only when the server sent one and either the
        // first_startup flag is still absent or no language id has been chosen.
        if (startUpLongDelayText != null && !startUpLongDelayText.isEmpty() && (app().readFromDisk("serverUrl", "first_startup") == null || app.getTimeManager().getLangId() == null)) {
            startUpLongDelayTv.setText(startUpLongDelayText);
        }

        LoggingHelper.d("getHostUrlResponse.getUrl()=" + response.getUrl());
        LoggingHelper.d("RGB=" + response.getRGBColor());

        // Only a non-dev host URL is written to disk.
        if (!app().isInDevMode()) {
            app().writeToDisk("serverUrl", "hostUrl", response.getUrl());
        }

        // The flag is written after the check above, so the long-delay text can only appear on a
        // run where the flag was still missing or no language was set.
        app().writeToDisk("serverUrl", "first_startup", "true");

        // Cookies are killed before clearSession is sent, so the session steps start without
        // cookies from earlier requests.
        app.killAllCookies();
        startRequestsAndDownloadMediaFile();
    }

    /**
     * Falls back to the green top-bar color resource unless the server sent exactly three
     * components. For example, [255, 0, 0] becomes Color.rgb(255, 0, 0), while a two-value array
     * keeps the default.
     */
    private int getTobBarColor(GetHostUrlResponse response) {
        int[] rgbColors = response.getRGBColor();
        int color = getResources().getColor(R.color.Green_TopMcdonaldsBar);

        if (rgbColors != null && rgbColors.length ==3) {
            color = Color.rgb(rgbColors[0], rgbColors[1], rgbColors[2]);
        }
        return color;
    }

    private void onValidVersionResponse(ValidateVersionResponse response) {
        // State 1 counts as current and state 2 as deprecated; both keep the chain going, and
        // state 2 also shows a reminder dialog. Any other value shows the not-supported dialog.
        isVersionValid = response.getVersionState() == 1 || response.getVersionState() == 2;
        switch (response.getVersionState()) {
            case 1:

                break;
            case 2:
                showDeprecatedMessgae(response);
                break;
            default:
                showNotSupportedMessage(response);
                break;
        }
    }

    /**
     * Offers a dismiss button that lets startup continue and an update button that opens the
     * store. Labels and text come from the stored translators when there are any, otherwise from
     * string resources; the text shown is the default update message, not the server's message.
     */
    private void showDeprecatedMessgae(final ValidateVersionResponse version) {
        String yesButton = getResources().getString(R.string.remind_me_later);
        String noButton = getResources().getString(R.string.update_me);
        String message = version.getMessage();

        Translators translators = GetGeneralDeclarationResponse.getTranslators(this);

        boolean isTranslatorExists = translators != null && !translators.isEmpty();

        String title = isTranslatorExists ? translators.getAlertsTranslate().getMessageNoAccessToServer() : getResources().getString(R.string.no_access_to_server);

        String updateMeBtnTxt = isTranslatorExists ? translators.getAlertsTranslate().getBtnUpdateMe() : getResources().getString(R.string.update_me);

        String defaultDeprecatedMessage = isTranslatorExists ? translators.getAlertsTranslate().getMessageUpdateNow() : getResources().getString(R.string.the_version_you_are_using_is_no_longer_active);

        DialogButton buttons = new DialogButton(title, updateMeBtnTxt , true, new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {
                updateAppInPlayStore(version);
            }
        });
        DialogHelper.showTwoChoiceDialog(app(), "",defaultDeprecatedMessage, buttons);
    }

    /**
     * Unlike the deprecated dialog, this one shows the server's message, and its confirm button
     * closes the activity while the other opens the store. Later counted responses are ignored
     * because isVersionValid is already false.
     */
    private void showNotSupportedMessage(final ValidateVersionResponse version) {
        String title = getResources().getString(R.string.exit);
        String noButton = getResources().getString(R.string.update_me);
        String message = version.getMessage();

        Translators translators = GetGeneralDeclarationResponse.getTranslators(this);

        boolean isTranslatorExists = translators != null && !translators.isEmpty();

        String exitBtnTxt = isTranslatorExists ? translators.getAlertsTranslate().getBtnExit() : getResources().getString(R.string.exit_alert);

        String updateMeBtnTxt = isTranslatorExists ? translators.getAlertsTranslate().getBtnUpdateMe() : getResources().getString(R.string.update_me);

        DialogButton buttons = new il.co.calrivia.mcdonalds.utils.android.DialogButton( exitBtnTxt , updateMeBtnTxt,true, new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {
                updateAppInPlayStore(version);
            }
        });
        DialogHelper.showTwoChoiceDialog(app(), "", message, buttons);
    }


    /**
     * Opens the store URL and closes this activity. Any exception, such as from a null URL or one
     * that no app can open, shows the missing-link alert instead and keeps the activity open.
     */
    private void updateAppInPlayStore(final ValidateVersionResponse version) {
        try{
            Uri uri = Uri.parse(version.getAppStoreUrl());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            finish();
        }catch (Exception e){
            String message = app().getResources().getString(R.string.link_to_store_missing);
            DialogHelper.showHoloLightAlertDialog(app(), message);
        }
    }

    /**
     * Applies the declaration to the session and the app's managers in a fixed order.
     * updateSessionData must run first because updateLocationManager reads the timeout back from
     * the session. updateTimeManager relies on setSettingsResponse from the earlier step.
     */
    private void onGetGeneralDeclerationResponse(GetGeneralDeclarationResponse response) {

        App app = (App) app();
        updateSessionData(response, app);

        updateSummeryDealManager(response, app);

        updateStoresManager(response, app);

        updateLocationManager(app);

        updateMediaPlayerManager(response, app);

        ((BaseApplication) app.getApplicationContext()).writeToDisk(GET_GENERAL_DECLARTION_FILE_NAME, MEDIA_URL, response.getMediaUrl());

        updateTimeManager(response, app);

        downloadHomePageSalesAndSave(response);

    }

    private void downloadHomePageSalesAndSave(final GetGeneralDeclarationResponse response) {
        // Copies the response's list so that adding the extra sale does not change the original.
        // The soldier sale is included only when its image URL is non-empty.
        final List<HomePageSale> homePageSales = new ArrayList<>(response.getHomePageSales());
        String mediaUrl = response.getMediaUrl();
        HomePageSale soldierHomeSale = response.getSoldierHomeSale();
        if (!soldierHomeSale.getImageUrl().isEmpty()) {
            homePageSales.add(soldierHomeSale);
        }

        // All image loads share this callback, so each result finds its sale by matching the
        // loaded data against each image URL with the extension cut off. For example, sales/a.png
        // splits to sales/a, which matches data containing that path; the first matching sale
        // takes the drawable.
        final ImageWorker.FetcherFinished action = new ImageWorker.FetcherFinished() {
            @Override
            public void onDone(Object data, ImageView imageView, Drawable drawable) {
                super.onDone(data, imageView, drawable);
                String dataString = data.toString();
                for (HomePageSale homePageSale : homePageSales) {
                    String url = homePageSale.getImageUrl();
                    String extention = url.contains(".png") ? ".png" : ".jpg";
                    String[] split = url.split(extention);
                    if (split.length > 0 && dataString.contains(split[0])) {
                        homePageSale.setImage(drawable);
                        break;
                    }
                }

            }
        };


        // Each load uses a new ImageView that is never shown; only the drawable handed to the
        // callback is kept, on the matching sale.
        for (HomePageSale homePageSale : homePageSales) {
            ImageUtils.loadImage(mediaUrl + homePageSale.getImageUrl(), new ImageView(getApplicationContext()), action);
        }

    }

    private void updateSessionData(GetGeneralDeclarationResponse response, App app) {
        currentSessionData.setGeneralDeclarationResponse(response);
        // Dev mode overrides the server's media prefix with the dev media URL captured in
        // initDevMode. If that extra was absent, the prefix becomes null.
        app.setMediaServerUrlPrefix(response.getMediaUrl());

        if (app().isInDevMode()) {
            app.setMediaServerUrlPrefix(devMediaUrl);
        }

        // Loads the ongoing orders cached in shared preferences, so that the login step and the
        // popup branch can inspect them.
        currentSessionData.setOngoingOrdersMap(SharedPrefrencesHandler.getOngoingOrdersFromDisk(this));
    }

    private void updateSummeryDealManager(GetGeneralDeclarationResponse response, App app) {
        app.getSummeryDealManager().setSummeryActive(response.isSummeryDealActive());
        app.getSummeryDealManager().setScratchData(response.getSummeryDealScratchData());
    }

    private void updateStoresManager(GetGeneralDeclarationResponse response, App app) {
        app.getStoresManager().setStores(response.getStores());
        app.getStoresManager().setStoresFeatures(response.getStoresFeatures());
    }

    private void updateLocationManager(App app) {
        // Reads the declaration back from the session, so this depends on updateSessionData having
        // stored it first.
        int gpsTimeoutInMili = app.getCurrentSessionData().getGeneralDeclarationResponse().getGpsTimeoutInMili();
        app.getLocationManager().setTimeout(gpsTimeoutInMili);
    }

    private void updateMediaPlayerManager(GetGeneralDeclarationResponse response, App app) {
        List<MeidaSound> mediatList = response.getMediaSounds();
        app.getMediaPlayerManager().downloadMediaSounds(mediatList);
    }

    private void updateTimeManager(GetGeneralDeclarationResponse response, App app) {
        // Merges the server clock data from setSettings into the declaration's time data before
        // handing it to the time manager.
        response.getTimeData().setOffestServerTimeInMili(setSettingsResponse.getOffestServerTimeInMili());
        response.getTimeData().setServerTimeInMili(setSettingsResponse.getServerTimeInMili());
        app.getTimeManager().setTimeData(response.getTimeData());
        HashMap<String, Language> activeLanguagesList = response.getActiveLanguages();
        Language language = app.getTimeManager().getLanguage();
        // Puts the currently chosen language into the active map keyed by its title, replacing any
        // entry with the same title.
        if (language != null) {
            activeLanguagesList.put(language.getTitle(), language);
        }
    }

    private void chooseLanguageListViewVisible() {
        App app = (App) app();
        TimeManager timeManager = app.getTimeManager();
        // When no picker is needed, the synthetic getStartUpImages success stands in for the
        // language step and completes the seventh count.
        if (!isShowChooseLanguage() ) {
            onSuccess("getStartUpImages", null);
            return;
        }

        chooseLanguageListView.setAdapter(createChooseLanguageAdapter(app, timeManager));

        // The picker label comes from the startup translations, read through the same static
        // getter as the other texts.
        StartupTranslate startupTranslate = GetGeneralDeclarationResponse.getTranslators(this).getStartupTranslte();
        chooseLanguageText.setText(startupTranslate.getChoolseLanguage());
        chooseLanguageLayout.setVisibility(View.VISIBLE);

        setVisibleChooseLanguageParams();

    }

    /**
     * Places the picker above the text container, centered, with 20dp side margins and a 10dp
     * bottom margin. The text container is pinned to the parent's bottom, so the picker sits just
     * over it.
     */
    private void setVisibleChooseLanguageParams(){
        // view chooseLanguageLayout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ABOVE, R.id.textViewsContainer);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        int chooseLanguageMargin = ScreenUtils.convertDpToPixel(getBaseContext(), 20);
        int chooseLanguageBottowMargin = ScreenUtils.convertDpToPixel(getBaseContext(), 10);

        params.leftMargin = chooseLanguageMargin;
        params.rightMargin = chooseLanguageMargin;
        params.bottomMargin = chooseLanguageBottowMargin;

        chooseLanguageLayout.setLayoutParams(params);

        // view textViewsContainer
        RelativeLayout.LayoutParams paramsTextViewsContainer = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        paramsTextViewsContainer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ScreenUtils.convertDpToPixel(getBaseContext(), 30);
        textViewsContainer.setLayoutParams(paramsTextViewsContainer);
    }

    /**
     * Returns true only when no language is known. If the declaration has exactly one active
     * language, that language is set on the time manager as a side effect, so the picker is not
     * shown.
     */
    private boolean isShowChooseLanguage() {
        App app = (App) app();
        Language language = app.getTimeManager().getLanguage();

        GetGeneralDeclarationResponse generalDeclarationResponse = app.getCurrentSessionData().getGeneralDeclarationResponse();
        if (generalDeclarationResponse != null) {
            List<Language> activeLanguagesList = app.getCurrentSessionData().getGeneralDeclarationResponse().getActiveLanguagesList();
            if (activeLanguagesList.size() == 1) {
                language = activeLanguagesList.get(0);
                app.getTimeManager().setLanguage(language);
            }
        }
        return language == null ;
    }

    private StartupChooseLanguageListAdapter createChooseLanguageAdapter(App app, TimeManager timeManager) {
        List<Language> activeLanguages = app.getCurrentSessionData().getGeneralDeclarationResponse().getActiveLanguagesList();

        // Groups the languages into rows of up to three, except that exactly four languages are
        // split two and two. For example, five gives [0,1,2],[3,4] and four gives [0,1],[2,3]. A
        // row joins the outer list just before its first language is added, so no empty row is
        // left at the end.
        List<List<Language>> activeLangaugesGroupsOfThrees = new ArrayList<>();

        List<Language> rowLanguages = new ArrayList<>();

        for (Language language : activeLanguages) {

            if (rowLanguages.size() == 0) {
                activeLangaugesGroupsOfThrees.add(rowLanguages);
            }

            rowLanguages.add(language);

            if (rowLanguages.size() == 3 || (activeLanguages.size() == 4 && activeLanguages.indexOf(language) == 1)) {
                rowLanguages = new ArrayList<>();
            }
        }

        StartupChooseLanguageListAdapter.OnLanguageSelectedListener onLanguageSelectedListener = new StartupChooseLanguageListAdapter.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(Language selectedLanguage) {
                onLangaugeSelected(selectedLanguage);
            }
        };

        StartupChooseLanguageListAdapter startupChooseLanguageListAdapter = new StartupChooseLanguageListAdapter(app,
                activeLangaugesGroupsOfThrees, onLanguageSelectedListener);

        return startupChooseLanguageListAdapter;
    }

    /**
     * The old id is read before setLanguage, so the comparison sees the previous choice. A
     * different id sends a change-language request whose success restarts the whole chain; the
     * same id just counts the last step. The picker is hidden either way and shown again only if
     * the change request fails.
     */
    private void onLangaugeSelected(Language language) {
        App app = (App) app();
        Bundle bundle = new Bundle();
        bundle.putString("language", language.getDescription());
        AnalyticsManager.getInstance(app).sendEventToAnalytics("select_lang", bundle, null, null);
        String existitngLangId = app.getTimeManager().getLangId();
        app.getTimeManager().setLanguage(language);

        if (!language.getId().equals(existitngLangId)) {
          app.getAppManager().sendChangeLangaugeReqeust(language, getOnLanguageChangedListener());
        } else {
            onSuccess("getStartUpImages", null);
        }
        chooseLanguageLayout.setVisibility(View.GONE);
    }

    private AppManager.OnLanguageChangedListener getOnLanguageChangedListener() {
        return  new AppManager.OnLanguageChangedListener() {
            @Override
            public void OnLanguageChanged(Language language) {
                startApplication();
            }

            @Override
            public void onFailure(String func, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                chooseLanguageLayout.setVisibility(View.VISIBLE);
            }

        };
    }

    /**
     * The message is shown only when it is non-empty and the network is available; otherwise the
     * retry dialog appears instead.
     */
    private void showErrorMessage(String message) {
        if (message != null && !message.isEmpty() && RequestUtility.isNetworkAvailable(this)) {
            DialogHelper.showHoloLightAlertDialog(this, message);
        } else {
            showNoIntentMessage();
        }
    }

    /**
     * A stored version of -1 marks a first install. First installs and upgrades use factor 2, and
     * other launches use factor 1; for example, stored 5 and current 6 gives 2. The long-delay
     * text is visible only on a first install.
     */
    private void initProgressBar() {
        boolean isFirstInstall = app().getAppVersionFromDisk() == -1;

        boolean isAppNeedToBeUpdated = app().getAppVersion() > app().getAppVersionFromDisk();
        totalBarLengthFactor = isAppNeedToBeUpdated || isFirstInstall ? SERVER_AND_ZIP_PROCESS : SERVER_METHODS_ONLY;

        startUpLongDelayTv.setVisibility(isFirstInstall ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * The dialog's only button restarts the chain through startApplication, which also resets the
     * counter. The texts fall back to string resources when no translations are stored.
     */
    private void showNoIntentMessage() {


        if (isNoInternetConnectionDialogShown == true) {
            return;
        }

        Translators translators  = GetGeneralDeclarationResponse.getTranslators(this);
        StartupTranslate startupTranslte = translators.getStartupTranslte();

        String defaultNoInternetMsg = getResources().getString(R.string.no_internet_connection);
        String defaultBtnTryAgain = getResources().getString(R.string.confirm);

        String noInternetMsg = translators.isEmpty() ? defaultNoInternetMsg : startupTranslte.getNoInternetConnection();

        AlertsTranslate alertsTranslate = translators.getAlertsTranslate();
        String btnTry = translators.isEmpty() ? defaultBtnTryAgain : alertsTranslate.getBtnTryAgain();

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isNoInternetConnectionDialogShown = false;
                startApplication();
            }
        };

        DialogButton dialogButtons = new DialogButton(btnTry, "",true, new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                isNoInternetConnectionDialogShown = false;
                startApplication();
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {

            }
        });
        DialogHelper.showDialog(app(), "", noInternetMsg, dialogButtons);

        isNoInternetConnectionDialogShown = true;
    }

    /**
     * Stored counts are strings. A missing key counts as 0, and non-numeric text makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int getActionCount(String key) {
        return app().readFromDisk(FILENAME, key) == null ? 0 : Integer.valueOf(app().readFromDisk(FILENAME, key));
    }

    /**
     * Shows the presentation when the app still needs to show it and the declaration asks for it,
     * it is a first install or the app was upgraded; otherwise it goes to the main screen. The
     * flag passed on is false only for an upgrade of an existing install, such as stored 5 and
     * current 6. The version is saved afterwards, so the next launch no longer counts as an
     * upgrade.
     */
    private void launchNextActivity() {
        App app = (App) app();
        Presentation presentation = app.getCurrentSessionData().getGeneralDeclarationResponse().getPresentation();

        boolean isFirstInstall = app.getAppVersionFromDisk() == -1;
        boolean needToShowPresentation = app.isNeedToShowPresentation();
        boolean isAppNeedToBeUpdated = app.getAppVersion() > app.getAppVersionFromDisk();

        boolean isShouldOpenPresentation = (presentation.isShowPresentation() || isFirstInstall || isAppNeedToBeUpdated) && needToShowPresentation;

        if (isShouldOpenPresentation) {
            boolean isFirstTimeAfterUpdate = isAppNeedToBeUpdated && !isFirstInstall;
            launchPresentationActivity(!isFirstTimeAfterUpdate);
            if(isAppNeedToBeUpdated) {
                AnalyticsManager.getInstance(app).sendEventToAnalytics("app_update", null,
                        null, null);
            }

        } else {
            launchMainActivity();
        }
        app.saveAppVersion();
    }

    private void launchPresentationActivity(boolean isFirstTimeStartupApplication) {
        GetGeneralDeclarationResponse generalDeclarationResponse = ((App) app()).getCurrentSessionData().getGeneralDeclarationResponse();
        Presentation presentation = generalDeclarationResponse.getPresentation();
        Presentation newAppPresentation = generalDeclarationResponse.getNewAppPresentation();

        Intent intent = new Intent(StartupActivity.this, PresentationActivity.class);
        intent.putExtra("isFirstTimeStartupApplication", isFirstTimeStartupApplication);
        intent.putExtra("presenationObjectKey", presentation);
        intent.putExtra("whatNewAppPresenationObjectKey", newAppPresentation);
        intent.putExtra("isComingFromDrawerKey", false);
        // Request code 2000 is shared with the transition screen, so onActivityResult sends either
        // result on to the main screen.
        startActivityForResult(intent, 2000);
    }

    private void launchTransitionActivity(GetRandomPopupResponse getRandomPopupResponse) {

        // All four popup fields are required; if any of them is null, the transition screen is
        // skipped.
        if (getRandomPopupResponse.getTitle() == null || getRandomPopupResponse.getBackground() == null ||
                getRandomPopupResponse.getButton() == null || getRandomPopupResponse.getContent() == null) {
            launchMainActivity();
            return;
        }

        Intent intent = new Intent(StartupActivity.this, TransitionActivity.class);
        intent.putExtra("title", getRandomPopupResponse.getTitle());
        intent.putExtra("content", getRandomPopupResponse.getContent());
        intent.putExtra("button", getRandomPopupResponse.getButton());
        intent.putExtra("background", getRandomPopupResponse.getBackground());
        // The declaration's transition-page exit seconds are passed as the timer extra.
        intent.putExtra("timer", currentSessionData.getGeneralDeclarationResponse().getTransitionPageExitSeconds());
        startActivityForResult(intent, 2000);
        overridePendingTransition(0, 0);
    }

    private void checkLoginUser() {
        ((App) app()).getLoginManager().checkLogin(new LoginManager.IsLoggedInCallback() {
            @Override
            public void onDoneChecking(boolean isLoggedIn) {
                // A logged-in user behind a PIN lock gets the dialog, and the dialog decides what
                // happens next. An unlocked user has cached orders migrated or synced, and those
                // order paths then fetch the random popup. A logged-out user goes straight to the
                // popup.
                if (isLoggedIn && !showPinLockIfNeeded()) {
                    if (shouldMigrateToNewCachedOrders()) {
                        migrateToNewCachedOrders();
                    } else {
                        ArrayList<Order> ordersFromShared = new ArrayList<>(SharedPrefrencesHandler.getOngoingOrdersFromDisk(app()).values());
                        syncActiveOrders(ordersFromShared);
                    }
                } else if (!isLoggedIn) {
                    app().sendRequest(getRandomPopup());
                }

            }
        });
    }

    private boolean shouldMigrateToNewCachedOrders() {
        return SharedPrefrencesHandler.hasOldTypeOngoingOrdersCached(app());
    }

    /**
     * Replaces old-format cached orders with the server's last orders, deleting the old cache only
     * on success, and then syncs them. On failure the sync is skipped and the popup is requested.
     */
    private void migrateToNewCachedOrders() {
        GetUserLastOrdersServerRequest getUserLastOrdersServerRequest = new GetUserLastOrdersServerRequest(app(), false, false, new OnServerRequestDoneListener() {

            @Override
            public void onSuccess(String func, Object response) {
                ArrayList<Order> orders = ((GetUserLastOrdersResponse) response).getOrders();
                App.getInstance().getCurrentSessionData().addOrdersListToOngoingOrders(orders);
                SharedPrefrencesHandler.deleteOldTypeOngoingOrdersCache(app());
                syncActiveOrders(orders);
            }

            @Override
            public void onFailure(String func, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                app().sendRequest(getRandomPopup());
            }
        });
        app().sendRequest(getUserLastOrdersServerRequest);
    }

    /**
     * Counting the pending orders also calls pullOrderStatus for each one. More than one pending
     * order refreshes the whole ongoing map from the server, clearing it first. Exactly one
     * fetches that order's status, and none goes straight to the popup.
     */
    private void syncActiveOrders(List<Order> orders) {
        int ordersInPendingMakeReadyFutureMode = getOrdersInPendingMakeReadyFutureMode(orders);
        if (ordersInPendingMakeReadyFutureMode > 0) {
            App.getInstance().getCurrentSessionData().addOrdersListToOngoingOrders(new ArrayList(orders));
        }
        if (ordersInPendingMakeReadyFutureMode > 1) {
            GetUserLastOrdersServerRequest getUserLastOrdersServerRequest = new GetUserLastOrdersServerRequest(app(), false, false, new OnServerRequestDoneListener() {

                @Override
                public void onSuccess(String func, Object response) {
                    ArrayList<Order> allServerOrders = ((GetUserLastOrdersResponse) response).getOrders();
                    App.getInstance().getCurrentSessionData().getOngoingOrdersMap().clear();
                    App.getInstance().getCurrentSessionData().addOrdersListToOngoingOrders(allServerOrders);
                    app().sendRequest(getRandomPopup());
                }

                @Override
                public void onFailure(String func, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                    app().sendRequest(getRandomPopup());
                }
            });
            app().sendRequest(getUserLastOrdersServerRequest);
        } else if (ordersInPendingMakeReadyFutureMode == 1) {
            // The order is looked up again in the session, so the status update below changes the
            // stored instance.
            final Order order = getOrderInPendingMakeReadyFutureMode(App.getInstance().getCurrentSessionData().getOngoingOrdersList());
            if (order != null) {
                sendGetOrderStatusRequest(order.getOrderIdForServer(), new OnServerRequestDoneListener() {

                    @Override
                    public void onSuccess(String func, final Object responseObject) {
                        // The status fields are applied on the current activity's UI thread, but
                        // the popup request is sent immediately, so the update may land after that
                        // request has started.
                        if (app() != null && app().getCurrentActivity() != null) {
                            app().getCurrentActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    OrderStatusResponse response = (OrderStatusResponse) responseObject;
                                    response.setSapmlingStarted(true);
                                    order.setOrderStatus(response.getOrderStatus());
                                    order.setVerify3DSForSoldier(response.isVerify3DSForSoldier());
                                }
                            });
                        }
                        app().sendRequest(getRandomPopup());
                    }

                    @Override
                    public void onFailure(String func, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                        app().sendRequest(getRandomPopup());
                    }
                });
            }
        } else {
            app().sendRequest(getRandomPopup());
        }
    }

    /**
     * Shows the PIN dialog when the app is locked and returns whether it did. Action 3 continues
     * to launchNextActivity, action 4 closes the activity, and any other action does nothing.
     */
    private boolean showPinLockIfNeeded() {
        boolean isAppLocked = isAppLocked();

        if(isAppLocked) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 0);
            PinLockDialog pinLockDialog = new PinLockDialog(this, bundle);
            pinLockDialog.setOnPinLockListener(new PinLockDialog.OnPinLockListener() {
                @Override
                public void onPinlock(int action, int selectedButtonRes, boolean isDefaultAction, Bundle data) {
                    if (action == 3) {
                        launchNextActivity();
                    } else if (action == 4) {
                        finish();
                    }
                }
            });
            pinLockDialog.show();
        }

        return isAppLocked;
    }

    /**
     * Security codes 2 and 3 mean the app is locked. The code is parsed as an integer, so a
     * non-numeric code throws NumberFormatException.
     */
    private boolean isAppLocked() {
        return Integer.parseInt(((App) app()).getCurrentSessionData().getUser().getSecurityTypeCode()) == 2 || Integer.parseInt(((App) app()).getCurrentSessionData().getUser().getSecurityTypeCode()) == 3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Handles request 2000, used by both the presentation and transition screens. A returned
        // deeplink extra is forwarded to the main screen; otherwise the main screen opens without
        // one.
        switch (requestCode) {
            case 2000:
                if (data != null && data.getExtras() != null) {
                    TransitionData transitionData = (TransitionData) data.getExtras().getSerializable("deeplink");
                    launchMainActivity(transitionData);
                } else {
                    launchMainActivity();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void launchMainActivity() {
        launchMainActivity(null);
    }

    private void launchMainActivity(TransitionData data) {

        // Runs the root check only when the declaration asks for it. The check is posted to a
        // handler, so it executes after this method has started the main screen and finished.
        if (App.getInstance().getCurrentSessionData().getGeneralDeclarationResponse() != null && App.getInstance().getCurrentSessionData().getGeneralDeclarationResponse().shouldCheckIfDeviceIsRooted()) {
            // root detection

            checkIfDeviceIsRooted();

        }

        // Copies the push extras from the launch intent onto the main screen's intent.
        Intent intent = new Intent(StartupActivity.this, MainActivity.class);
        intent.putExtra("OrderIdFromTakenPush", getDataFromPush("OrderIdFromTakenPush"));
        intent.putExtra("poll_id_from_poll_psuh", getDataFromPush("poll_id_from_poll_psuh"));
        intent.putExtra("order_id_from_poll_psuh", getDataFromPush("order_id_from_poll_psuh"));
        intent.putExtra("deeplink", data);
        intent.putExtra("externalUrl", getDataFromPush("externalUrl"));
        startActivity(intent);
        ((App) app()).getLocationManager().stopSearchGpsTimeout();
        finish();
    }

    private void checkIfDeviceIsRooted() {
        // The no-argument Handler is bound to the calling thread's looper. Any exception from the
        // check is printed and ignored, and the user id is added to the event only for a logged-in
        // user.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RootBeer rootBeer = new RootBeer(app());
                    if (rootBeer.isRooted()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("platform_app", "Android");
                        bundle.putString("version_app", "8.1");
                        if (App.getInstance().getCurrentSessionData().getUser().isLoggedIn()) {
                            bundle.putString("user_id", App.getInstance().getCurrentSessionData().getUser().getUserId());
                        }
                        App.getInstance().getAnalyticsManager().sendSingleEventToAnalytics("mobile_jailbroken_inmanage", bundle, "firebase", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendGetOrderStatusRequest(String orderId, OnServerRequestDoneListener onServerRequestDoneListener) {
        GetOrderStatusServerRequest getOrderStatusServerRequest = new GetOrderStatusServerRequest(app(), orderId, false, onServerRequestDoneListener);
        app().sendRequest(getOrderStatusServerRequest);
    }

    @Override
    public String getActivitySimpleName() {
        return getClass().getSimpleName();
    }

    /**
     * Splits the text after the first '?' into key/value pairs. Each pass takes the key up to the
     * first '=', the value up to the next '&', and then continues after that '&'. For example,
     * a=1&b=2 gives a=1 and then b=2, leaving an empty string. Values are not URL-decoded, and the
     * loop stops when no '=' is left or when its pass count reaches the remaining length.
     */
    public static Bundle getFireBaseDeepLink(String url){

        // e.g. https://links.example/path?type=main_slide&page_code=25&slide_id=1

        Bundle bundle = new Bundle();
        int i = 0;
        // substringAfter returns an empty string when there is no '?', so such URLs yield an empty
        // bundle.
        String deepLinkParams = StringUtils.substringAfter(url ,"?");


        while( i < deepLinkParams.length()){
            if (deepLinkParams.contains("=")) {

                String key = deepLinkParams.split("=")[0];
                String rest = StringUtils.substringAfter(deepLinkParams, "=");
                String value = rest.split("&")[0];
                deepLinkParams = StringUtils.substringAfter(rest ,"&");

                bundle.putString(key,value);

            }else{
                break;
            }

            i++;

        }

        return bundle;
    }

    /**
     * Failures without a message are dropped, so the chain simply stops at that step. Otherwise
     * showErrorMessage chooses between the server's message and the retry dialog.
     */
    @Override
    public void onFailure(String func, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
        if (errorMessage == null || errorMessage.getResponseMessage() == null) {
            return;
        }
        showErrorMessage(errorMessage.getResponseMessage());
    }

    /**
     * A null input gives an empty list rather than an exception.
     */
    private ArrayList<Order> getSavedOrdersInPendingMakeReadyMode(List<Order> ongoingOrdersFullData) {
        ArrayList<Order> savedOrdersInPendingMakeReadyMode = new ArrayList<>();
        if (ongoingOrdersFullData == null) {
            return savedOrdersInPendingMakeReadyMode;
        }

        for (Order order : ongoingOrdersFullData) {
            String orderStatus = order.getOrderStatus();
            if (Order.Companion.isInPendingMakeOrReadyFutureMode(order.getPickupChannel(), orderStatus)) {
                savedOrdersInPendingMakeReadyMode.add(order);
            }
        }

        return savedOrdersInPendingMakeReadyMode;
    }

    /**
     * Counts the pending orders and, as a side effect, starts a status pull for each of them.
     */
    private int getOrdersInPendingMakeReadyFutureMode(Collection<Order> ordersList) {
        int ordersInPendingMakeReadyFutureMode = 0;
        if (ordersList == null || ordersList.isEmpty()) {
            return ordersInPendingMakeReadyFutureMode;
        }

        for (Order order : ordersList) {
            String orderStatus = order.getOrderStatus();
            if (Order.Companion.isInPendingMakeOrReadyFutureMode(order.getPickupChannel(), orderStatus)) {
                ordersInPendingMakeReadyFutureMode++;
                pullOrderStatus(order.getOrderIdForServer(), order.getOrderStatusUrl());
            }
        }

        return ordersInPendingMakeReadyFutureMode;
    }

    /**
     * Returns the session's stored copy of the first pending order. It may be null if that id is
     * not in the ongoing map.
     */
    private Order getOrderInPendingMakeReadyFutureMode(List<Order> ordersList) {
        if (ordersList == null || ordersList.isEmpty()) {
            return null;
        }

        for (Order order : ordersList) {
            String orderStatus = order.getOrderStatus();
            if (Order.Companion.isInPendingMakeOrReadyFutureMode(order.getPickupChannel(), orderStatus)) {
                return App.getInstance().getCurrentSessionData().getOngoingOrder(order.getOrderIdForServer());
            }
        }

        return null;
    }

    /**
     * Skips polling when the app is not in the foreground. Exceptions from the order status
     * manager are printed and swallowed.
     */
    public void pullOrderStatus(String orderNumber, String orderStatusUrl) {
        try {
            if (BaseApplication.getAppState() != BaseApplication.AppState.FOREGROUND) {
                return;
            }

            if (app() instanceof App) {
                ((App) app()).getOrderStatusManager().sendGetOrderStatusRequest(orderNumber, orderStatusUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
