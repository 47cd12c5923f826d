/*
 * Acts as the application-wide hub for server calls, idle-restart checks, preferences, the API
 * call log and keyboard helpers, and keeps a static reference to itself. sendRequest first runs
 * restartIfTimePassed, and if no restart happens it records the request in requestMap by API
 * method name. It then attaches the shared done-listener and queues the request on Volley, which
 * sits on Apache HTTP clients that share one cookie store. On failure, requestFailure either
 * resends after a delay or cancels and clears the entry, while success clears it through the
 * listener. onCreate must run before any request, since it creates the preference handler and the
 * request map.
 */
package il.co.calrivia.mcdonalds.base;

import android.Manifest;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;

import il.co.calrivia.mcdonalds.activities.StartupActivity;
import il.co.calrivia.mcdonalds.data.ApiCallLog;
import il.co.calrivia.mcdonalds.data.ErrorTypeEnum;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.lifecycle.LifecycleObserver;
import il.co.calrivia.mcdonalds.managers.TimeManager;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;
import il.co.calrivia.mcdonalds.utils.android.SharedPrefrencesHandler;
import il.co.calrivia.mcdonalds.utils.communication.OnExtendsServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

/**
 * Several methods cast this to App, so the concrete application class must be App or a subclass of
 * it; subclasses supply the server URL.
 */
public abstract class BaseApplication extends Application {

    /**
     * onCreate passes this name to FileUtils.deleteFile at each process start, and createFile
     * writes the collected call log under it.
     */
    public static final String API_CALL_LOG_FILE = "logs.txt";
    public static final String RESET_PASSWORD = "resetPassword";
    protected static final String LOGIN = "login";
    protected static final String REGISTER = "register";
    public static final int FIRST_TIME_START_UP_APPLICATION = -1;
    /**
     * Preference file name, taken from the simple name of the base activity class, under which the
     * version, presentation flag and restart timestamps are stored.
     */
    public static final String FILENAME = McdonaldsBaseActivity.class.getSimpleName();
    private static final String APP_VERSION = "appVersion";
    private static final String IS_NEED_TO_SHOW_PRESENTATION = "isNeedToShowPresentation";
    private static final String SERVER_API_VERSION_NUMBER = "7.6";
    /**
     * Both restart keys hold System.currentTimeMillis() values written as decimal strings.
     */
    private static final String RESTART_TIME_LAST_REQUEST = "restartTimeOnLastRequest";
    private static final String RESTART_TIME_IN_BACKGROUND = "restartTimeInBackground";
    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    protected static BaseApplication application;
    private static final String SESSION_ID = null;
    private RequestQueue queue;
    /**
     * Keyed by API method name, so a second request with the same name replaces the first entry;
     * isSenddingRequest therefore reports by name, not by count.
     */
    private HashMap<String, ServerRequest> requestMap;
    /**
     * Built lazily by getHttpClient; clients built for parallel queues after it exists reuse its
     * cookie store.
     */
    private AbstractHttpClient httpClient;
    private SharedPrefrencesHandler prefrencesHandler;
    private boolean isInDevMode;
    /**
     * Set by the shared failure listener when the error id is in the login-dialog error list, and
     * resent at most once by sendLastErrorLoginRequest.
     */
    private ServerRequest lastErrorLoginRequest;
    private boolean isKeyboardOpened;
    private BaseDialog baseDialog;
    /**
     * Grows by one entry per send, retries included, until sendLogToEmail clears it.
     */
    private List<ApiCallLog> apiCallsLog = new ArrayList<>();
    private boolean isSetNewCookies = true;
    private BaseFragmentActivity currentActivity;
    /**
     * Single-slot handoff between screens: saveObject overwrites any earlier value.
     */
    private Object savedObject;

    private List<Cookie> cookieList;
    int numOfActiveActivities = 0;

    /**
     * Each of these helpers calls getAppState separately, so two calls in a row may see different
     * states.
     */
    public static boolean isAppInForeground() {
        return getAppState() == AppState.FOREGROUND;
    }

    public static boolean isAppInBackground() {
        return getAppState() == AppState.BACKGROUND;
    }

    public static boolean isAppClosed() {
        // The three states are exhaustive, so this is true only when getAppState returns CLOSED.
        return !isAppInBackground() && !isAppInForeground();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that any code reaching the static reference during the rest of startup
        // finds this instance.
        application = this;
        isKeyboardOpened = false;
        prefrencesHandler = new SharedPrefrencesHandler(this);
        requestMap = new HashMap<>();
        FileUtils.deleteFile(API_CALL_LOG_FILE);
        // Registers the process-level observer whose created/started/resumed flags getAppState
        // reads.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(LifecycleObserver.Companion.getInstance());
    }

    public abstract String getServerUrl();

    public BaseFragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseFragmentActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * An entry exists from sendRequest until the success listener or the non-retry branch of
     * requestFailure removes it.
     */
    public boolean isSenddingRequest(String methodName) {
        return requestMap.containsKey(methodName);
    }

    public boolean isSenddingRequest() {
        return !requestMap.isEmpty();
    }

    /**
     * Returns true when the idle timeout fired and a restart was launched, in which case the
     * request is not sent. The method is synchronized because sendRetryRequest calls it from a
     * Timer thread.
     */
    public synchronized boolean sendRequest(ServerRequest request) {
        boolean isTimeRequestPassedStartingDate = restartIfTimePassed();
        if (!isTimeRequestPassedStartingDate) {
            App application = ((App) this.application);
            if (application.getCurrentSessionData().getApplicationToken() != null && !application.getCurrentSessionData().getApplicationToken().isEmpty() && (request.getMethod() != Request.Method.GET)) {
                String[] params = request.getApiCallLog().getParams() != null ? request.getApiCallLog().getParams() : new String[3];
                params = (params == null) ? new String[1] : Arrays.copyOf(params, params.length + 1);
                params[params.length - 1] = "applicationToken=" + application.getCurrentSessionData().getApplicationToken();
            }
            // The same request object is sent again on retry, so this counter rises with each
            // send.
            request.addRetry();
            requestMap.put(request.getApiMethod(), request);
            // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry. So the first
            // attempt waits 45000 ms, the single retry waits 90000 ms (45000 + 45000 × 1.0), and
            // the whole call can take about 135 s before failing.
            request.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1.0f));
            request.getApiCallLog().setBeforeSendRequest(new Date().getTime());
            // The shared listener removes the map entry on success and handles login-dialog and
            // refresh errors on failure.
            request.addonServerRequestDoneListener(onExtendsServerRequestDoneListener);
            try {
                if (request.isParallel()) {
                    // Each parallel request gets its own queue and HTTP client, and the queue
                    // stops once that request finishes, so it serves exactly one request.
                    final RequestQueue parallelQueue = createQueue(true);
                    parallelQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                        @Override
                        public void onRequestFinished(Request<Object> finishedRequest) {
                            parallelQueue.stop();
                        }
                    });
                    parallelQueue.add(request);
                } else {
                    // Non-parallel requests share the lazily created main queue and the main HTTP
                    // client.
                    getQueue().add(request);
                }
            } catch (ConcurrentModificationException e) {
            }
            // Read from the main cookie store after queuing; it is an empty string when no
            // PHPSESSID cookie is present.
            request.setSessionId(getCookieSession());
            // Stores the send time, from which isSessionOver measures idle time on the next send.
            saveTimeToRestartOnLastRequest();
            apiCallsLog.add(request.getApiCallLog());

            // QA users see a toast naming each API method as it is sent.
            if (User.isQaUserLogged()) {
                showApiMethodToast(request.getApiMethod());
            }
            Log.d("serverRequest", "before call: "+ request.getApiMethod() + " "+TimeManager.getCurrentTimeWithOffestInMili(this));
        }
        return isTimeRequestPassedStartingDate;
    }

    /**
     * runOnUiThread is needed because sendRequest can run on the retry Timer thread; nothing is
     * shown when there is no current activity.
     */
    private void showApiMethodToast(final String apiMethod) {
        if(getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.this, apiMethod, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void cancelAllRequests() {
        // Cancels only requests on the main queue tagged with the application object; requests
        // already on parallel queues are not reached.
        getQueue().cancelAll(this);
    }

    public void cancelRequestByTag(String tag) {
        getQueue().cancelAll(tag);
    }

    public void cancelRequestByTags(List<String> tags) {
        for (String tag : tags) {
            cancelRequestByTag(tag);
        }
        // Hides the current activity's progress dialog after every listed tag has been cancelled.
        DialogHelper.hideProgressDialog(getCurrentActivity());
    }

    public synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = createQueue(false);
        }
        return queue;
    }

    public void killAllCookies() {
        // Calling getHttpClient here creates the main client if needed, so the null check never
        // stops the clear. Parallel clients built after the main client share its store and are
        // cleared too.
        if (getHttpClient() != null) {
            getHttpClient().getCookieStore().clear();
        }
    }

    public RequestQueue createQueue(boolean isParallel) {
        // A non-parallel queue reuses the main client, while each parallel call builds a fresh
        // client.
        return Volley.newRequestQueue(this, new HttpClientStack(!isParallel ? getHttpClient() : this.createHttpClient(true)));
    }

    public AbstractHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = createHttpClient(false);
        }
        return httpClient;
    }

    /**
     * Registers plain HTTP on port 80 and HTTPS on port 443. Parallel clients use a
     * SingleClientConnManager, which holds one connection at a time. The main client uses a
     * ThreadSafeClientConnManager, because Volley's worker threads share it.
     */
    private AbstractHttpClient createHttpClient(boolean isParralel) {
        BasicHttpParams params = new BasicHttpParams();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        registry.register(new Scheme("https", sslSocketFactory, 443));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        SingleClientConnManager manager2 = new SingleClientConnManager(params, registry);
        AbstractHttpClient client = new DefaultHttpClient(isParralel ? manager2 : manager, params);
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("SSLSocketFactory", SSLSocketFactory.getSocketFactory(), 443));
        // share cookies with the main client so parallel requests keep the same session
        if (httpClient != null) {
            client.setCookieStore(httpClient.getCookieStore());
        }
        // When getHttpClient builds the main client, httpClient is still null at this point, so
        // the main client keeps the fresh cookie store of its DefaultHttpClient.
        return client;
    }

    private String getCookieSession() {
        // Returns the value of the first cookie named PHPSESSID, or an empty string when none
        // matches.
        List<Cookie> cookies = getHttpClient().getCookieStore().getCookies();
        for (Cookie cookie : cookies) {
            if (cookie.getName().equals("PHPSESSID")) {
                return cookie.getValue();
            }
        }
        return "";
    }

    public void writeToDisk(String filename, String key, String value) {
        prefrencesHandler.writeToDisk(filename, key, value);
    }

    public void removeFromDisk(String filename, String key){
        prefrencesHandler.removeFromDisk(filename,key);
    }

    public String readFromDisk(String filename, String key) {
        return prefrencesHandler.readFromDisk(filename, key);
    }

    public void saveObject(Object object) {
        savedObject = object;
    }

    /**
     * Passing true empties the slot, so a second read returns null; the no-argument overload
     * always consumes the value.
     */
    public Object getSavedObject(boolean shouldRemoveObject) {
        Object object = savedObject;
        if(shouldRemoveObject){
            savedObject = null;
        }
        return object;
    }

    public Object getSavedObject() {
        return getSavedObject(true);
    }

    public void saveAppVersion() {
        // Stored as a decimal string of the integer version code and parsed back by
        // getAppVersionFromDisk through NumberUtils.
        prefrencesHandler.writeToDisk(FILENAME, APP_VERSION, "" + getAppVersion());
    }

    public int getAppVersionFromDisk() {
        String appVersion = prefrencesHandler.readFromDisk(FILENAME, APP_VERSION);
        return NumberUtils.getNumberFromStringInteger(appVersion);
    }

    public int getAppVersion() {
        // Stays -1 when the package info lookup fails; the exception is saved through FileUtils
        // first.
        int versionCode = -1;
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FileUtils.saveException(this, e, LoggingHelper.getMethodName());
        }
        return versionCode;
    }

    public String getAppVersionName() {
        // Stays an empty string when the package info lookup fails.
        String versionName = "";
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FileUtils.saveException(this, e, LoggingHelper.getMethodName())   ;
        }
        return versionName;
    }

    public String getServerApiVersion() {
        return SERVER_API_VERSION_NUMBER;
    }

    public boolean isNeedToShowPresentation() {
        String isNeedToShow = prefrencesHandler.readFromDisk(FILENAME, IS_NEED_TO_SHOW_PRESENTATION);
        // True when the key was never written (null) or holds "true"; any other stored string
        // parses to false.
        return isNeedToShow == null || Boolean.parseBoolean(isNeedToShow);
    }

    public void saveNeedToShowPresentation(boolean value) {
        prefrencesHandler.writeToDisk(FILENAME, IS_NEED_TO_SHOW_PRESENTATION, "" + value);
    }

    private void saveTimeToRestartOnLastRequest() {
        prefrencesHandler.writeToDisk(FILENAME, RESTART_TIME_LAST_REQUEST, String.valueOf(System.currentTimeMillis()));
    }

    public void saveTimeToRestartInBackground() {
        prefrencesHandler.writeToDisk(FILENAME, RESTART_TIME_IN_BACKGROUND, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * No restart is possible until session data and the general declaration response are loaded,
     * so early requests always go through. Once idle time is exceeded, it records the background
     * time and builds the restart toast text from the server translations. It then restarts and
     * returns true so the caller drops the request.
     */
    public boolean restartIfTimePassed() {
        if (((App) this).getCurrentSessionData() == null) {
            return false;
        }
        if (((App) this).getCurrentSessionData().getGeneralDeclarationResponse() == null) {
            return false;
        }
        if (isSessionOver()) {
            saveTimeToRestartInBackground();
            String message = GetGeneralDeclarationResponse.getTranslators(this).getToastTranslate().getRestartOnIdle();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            restartApp(bundle);
            return true;
        }
        return false;
    }

    private boolean isSessionOver() {
        int idleTimeInMili = GetGeneralDeclarationResponse.getRestartOnIdleInMili();
        long timeRequest = NumberUtils.getLongFromString(prefrencesHandler.readFromDisk(FILENAME, RESTART_TIME_LAST_REQUEST));
        long timeBackground = NumberUtils.getLongFromString(prefrencesHandler.readFromDisk(FILENAME, RESTART_TIME_IN_BACKGROUND));
        long currentTime = System.currentTimeMillis();
        // Idle time is measured only from the last sent request. Example: with a limit of 600000
        // ms, a last request at 1000000 and now at 1700000, the gap is 700000, which exceeds the
        // limit, so the session is over.
        return ((currentTime - timeRequest) > idleTimeInMili);
    }

    public void restartApp() {
        restartApp(null);
    }

    public void restartApp(Bundle bundle) {
        // Without a current activity it starts StartupActivity and then ends the process with
        // System.exit(2). Otherwise it closes the current task's activities with finishAffinity
        // before launching.
        if (getCurrentActivity() == null) {
            launchStartupActivity(bundle);
            System.exit(2);
        } else {
            getCurrentActivity().finishAffinity();
            launchStartupActivity(bundle);
        }
    }

    private void launchStartupActivity(Bundle bundle) {
        Intent startupActivityIntent = new Intent(this, StartupActivity.class);
        startupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required because the intent is started from the Application context rather
        // than from an activity.
        startupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The caller's bundle, possibly null, is nested under the "bundle" extra;
        // restartIfTimePassed puts its text under "message".
        startupActivityIntent.putExtra("bundle", bundle);
        startActivity(startupActivityIntent);
    }

    public boolean isInDevMode() {
        return isInDevMode;
    }

    public void setIsInDevMode(boolean isInDevMode) {
        this.isInDevMode = isInDevMode;
    }

    /**
     * Failures for a method with no map entry are ignored. The dialog is shown only when the
     * request wants messages and no retry will follow. On the retry path the entry stays in the
     * map, so isSenddingRequest keeps returning true.
     */
    public void requestFailure(String apiMethod, boolean isShowAlertDialog, String message) {
        ServerRequest request = requestMap.get(apiMethod);
        if (request != null) {
            if (request.isShowMessage() && !request.isSendRetry())
                DialogHelper.showDialog(this, "", message);
            if (request.isSendRetry()) {
                sendRetryRequest(request);
            } else {
                // When no retry follows, all main-queue requests tagged with the application are
                // cancelled, the entry is removed, and both the plain and the text progress
                // dialogs are hidden.
                cancelAllRequests();
                requestMap.remove(apiMethod);
                DialogHelper.hideProgressDialog(getCurrentActivity());
                DialogHelper.hideProgressDialog(getCurrentActivity(), "PROGESS_BAR_WITH_TEXT");
                request.getOnServerRequestDoneListener();
            }
        }
    }

    private void sendRetryRequest(final ServerRequest request) {
        // A new Timer, with its own thread, is created for each retry, and the request is resent
        // after 1500 ms on that thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sendRequest(request);
            }
        }, 1500);
    }

    public List<ApiCallLog> getApiCallsLog() {
        // Returns the live list rather than a copy, so callers see later additions and the clear
        // done by sendLogToEmail.
        return apiCallsLog;
    }

    public void sendLogToEmail() {
        // On API 23 and later it sends only when read storage access is granted. Otherwise it asks
        // for read and write access through the current activity with request code 10023 and
        // returns without sending, so the caller must call again after the grant. In the granted
        // path the log is cleared after the attempt, even if no file was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File file = createFile();
                if (file != null) {
                    sendEmail(file);
                }
                apiCallsLog.clear();
            } else {
                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10023);
            }
        } else {
            File file = createFile();
            if (file != null) {
                sendEmail(file);
            }
            apiCallsLog.clear();
        }
    }

    public File createFile() {
        // Returns null when FileUtils throws an IOException; the exception is saved through
        // FileUtils.
        File file = null;
        try {
            file = FileUtils.createFileLog(this, API_CALL_LOG_FILE, apiCallsLog);
        } catch (IOException e) {
            FileUtils.saveException(this, e, LoggingHelper.getMethodName());
        }
        return file;
    }

    private void sendEmail(File file) {
        LoggingHelper.entering();
        Intent intent = new Intent(Intent.ACTION_SEND);
        String subject = "Api calls log";
        String message = "APi calls log";


        // The message/rfc822 type steers the chooser toward email clients, and the empty recipient
        // array leaves the address to the user.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        LoggingHelper.d("uri:" + Uri.fromFile(file.getAbsoluteFile()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(application, "il.co.calrivia.mcdonalds.fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        try {
            getCurrentActivity().startActivity(Intent.createChooser(intent, "Send mail..."));
            // This toast appears once the chooser has been started, which does not confirm that
            // mail was actually sent.
            Toast.makeText(this, "email sent", Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException ex) {
            FileUtils.saveException(this, ex, LoggingHelper.getMethodName());
            Toast.makeText(this, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public BaseDialog getCurrentDialog() {
        return baseDialog;
    }

    public void setCurrentDialog(BaseDialog currentDialog) {
        this.baseDialog = currentDialog;
    }

    public void sendLastErrorLoginRequest() {
        if (lastErrorLoginRequest != null) {
            // The saved request is cleared after this call even when sendRequest returns true and
            // drops it for a restart, so it is resent at most once.
            sendRequest(lastErrorLoginRequest);
            lastErrorLoginRequest = null;
        }
    }

    public void hideKeyboard() {
        // Requires a current activity; it uses whichever view holds focus in that activity's
        // window, which may be null.
        View view = getCurrentActivity().getWindow().getCurrentFocus();
        hideKeyboard(view);
    }

    public void hideKeyboard(View view) {
        // The flag is cleared even when there is no view to act on, and it tracks only these
        // calls, not the real keyboard state.
        isKeyboardOpened = false;
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        View focusView = getFocusView(view);
        // A second hide uses the deepest focused descendant's token, falling back to the given
        // view when the descent finds no focused child.
        imm.hideSoftInputFromWindow((focusView != null ? focusView : view).getWindowToken(), 0);
    }

    /**
     * Descends through each ViewGroup's focused child. It returns null when a group has no focused
     * child, and otherwise returns the first non-group view reached.
     */
    private View getFocusView(View currentFocus) {
        View returnView;
        if (currentFocus instanceof ViewGroup) {
            return getFocusView(((ViewGroup) currentFocus).getFocusedChild());
        } else {
            returnView = currentFocus;
        }
        return returnView;
    }

    public void showKeyboard(final View view) {
        isKeyboardOpened = true;
        // The no-argument Handler binds to the calling thread's looper, so this must be called on
        // a looper thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 100 ms a synthetic tap at (0, 0) is dispatched straight to the view to
                // give it focus and bring up the soft keyboard.
                view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
    }

    public boolean isSetNewCookies() {
        return isSetNewCookies;
    }

    public void setSetNewCookies(boolean setNewCookies) {
        isSetNewCookies = setNewCookies;
    }

    public boolean isKeyboardOpened() {
        return isKeyboardOpened;
    }

    public List<Cookie> getCookieList() {
        return cookieList;
    }

    public void setCookieList(List<Cookie> cookieList) {
        this.cookieList = cookieList;
    }

    /**
     * One listener instance is shared by every request sent through sendRequest.
     */
    OnExtendsServerRequestDoneListener onExtendsServerRequestDoneListener = new OnExtendsServerRequestDoneListener() {
        @Override
        public void onSuccess(String method, Object response, ServerRequest request) {
            // Success removes the entry by the request's own API method name, which ends
            // isSenddingRequest for that method.
            requestMap.remove(request.getApiMethod());
        }

        @Override
        public void onFailure(String method, BaseServerRequestResponse error, ServerRequest request) {
            // The server's numeric error id is compared as a string against the login-dialog list
            // in the errors map from the general declaration.
            if (((App) BaseApplication.this).getCurrentSessionData() != null
                    && ((App) BaseApplication.this).getCurrentSessionData().getGeneralDeclarationResponse() != null
                    && ((App) BaseApplication.this).getCurrentSessionData().getGeneralDeclarationResponse().getErrorsMap().get(ErrorTypeEnum.SHOW_LOGIN_DIALOG).contains(String.valueOf(error.getServerRequestFailureResponse().getErrorId())))
                lastErrorLoginRequest = request;
            // When the server asks for a refresh, the showing fragment is reloaded if it is a
            // BaseFragment.
            if (error.getServerRequestFailureResponse().isRefreshPage()) {
                Fragment fragment = getCurrentActivity().getFragmentShowing();
                if (fragment != null && fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).refreshFragment();
                }
            }
        }
    };

    public enum AppState {
        FOREGROUND,
        BACKGROUND,
        CLOSED
    }

    /**
     * FOREGROUND requires the created, started and resumed flags together. BACKGROUND requires
     * created with neither started nor resumed. Any other combination, including not created or
     * started-but-not-resumed, maps to CLOSED.
     */
    public static AppState getAppState() {
        LifecycleObserver observer = LifecycleObserver.Companion.getInstance();
        if(observer.isCreated() && observer .isStarted() && observer.isResumed()){
            return AppState.FOREGROUND;
        }
        if(observer.isCreated() && !observer .isStarted() && !observer.isResumed()){
            return AppState.BACKGROUND;
        }
        return AppState.CLOSED;
    }
    public static boolean isUiThread(){
        // True only when the caller's thread looper is the main looper; a thread with no looper
        // returns null here and so gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
