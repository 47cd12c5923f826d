/*
 * Base Volley request that sends one named API call, turns the JSON reply into a typed response,
 * and spreads the outcome across the app. The constructors work out the HTTP method from session
 * data and the URL and parameters through RequestUtility. They also hand RequestUtility the
 * listener built by responseListener(). When a reply is handled, handleResponse may show an error
 * dialog and report failures to analytics. It then broadcasts cart and removal changes, asks the
 * subclass to build the response, and notifies the main listener and then every extra listener.
 * apiCallLog follows the call from construction to response and is shared with callers through
 * getters.
 */
package il.co.calrivia.mcdonalds.utils.communication;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.ApiCallLog;
import il.co.calrivia.mcdonalds.data.ErrorId;
import il.co.calrivia.mcdonalds.data.ErrorTypeEnum;
import il.co.calrivia.mcdonalds.data.SessionData;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GeneralResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class ServerRequest extends Request<Object> {

    /**
     * Intent actions and extra keys for the broadcasts sent below; receivers must use these same
     * strings to read the error id, message, hide-login flag, cart count and items to remove.
     */
    public static final String SERVER_REQUEST_ERROR_ACTION_RECEIVER = "serverRequestErrorReceiver";
    public static final String SERVER_REQUEST_DATA_ACTION_RECEIVER = "server_request_data_action_receiver";
    public static final String SERVER_REQUEST_CART_ITEMS_CHANGED_ACTION_RECEIVER = "serverRequestCartItemsChangedReceiver";
    public static final String SERVER_REQUEST_CART_ITEMS_CHANGED_KEY = "server_request_cart_items_changed_receiver";
    public static final String SERVER_REQUEST_ERROR_ID_KEY = "serverRequestErrorIdKey";
    public static final String SERVER_REQUEST_ERROR_MESSAGE_KEY = "serverRequestErrorMessageKey";
    public static final String SERVER_REQUEST_HIDE_LOGIN_DIALOG = "server_request_hide_login_dialog";
    public static final String SERVER_REQUEST_ITEMS_TO_REMOVE_KEY = "server_request_items_to_remove_key";
    /**
     * Protected so subclasses can encode boolean request parameters as "1" and "0".
     */
    protected static final String TRUE_TEXT = "1";
    protected static final String FALSE_TEXT = "0";
    /**
     * 45000 milliseconds, that is 45 seconds, exposed publicly for callers that set request
     * timeouts.
     */
    public static final int TIMEOUT_IN_MILI = 45000;
    /**
     * One helper per request; it holds the processed params, the response listener and the Gson
     * target class given in setProperties, and does header building, parsing and delivery.
     */
    private RequestUtility requestUtility = new RequestUtility();
    /**
     * Raised by addRetry and checked by isSendRetry against MAX_SEND_RETRY_REQUEST.
     */
    private int retryCounter = 0;
    private static final int MAX_SEND_RETRY_REQUEST = 2;
    private BaseApplication baseApp;

    private boolean isParallel = false;
    private boolean isAddUrlParams = true;
    private boolean showProgressDialog;
    private boolean showMessage;
    /**
     * -1 when a constructor without a dialogType argument is used; passed straight to DialogHelper
     * when an alert is shown.
     */
    private int dialogType;
    private String apiMethod;
    private OnServerRequestDoneListener onServerRequestDoneListener;

    /**
     * Per-call record of URL, API name, params, method type, response headers, raw response,
     * session id and whether parsing finished.
     */
    private ApiCallLog apiCallLog;


    /**
     * A HashSet, so adding the same listener twice still notifies it once, and notification order
     * is not fixed.
     */
    private Set<OnExtendsServerRequestDoneListener> OnExtendsServerRequestDoneListenerSet;


    public ServerRequest(int method, BaseApplication baseApp, String apiMethod, String[] params,
                         boolean showProgressDialog, boolean showMessage, boolean isParallel, boolean isAddUrlParams, int dialogType, Class<?> classForGson, OnServerRequestDoneListener onServerRequestDoneListener) {
        // Runs before any field exists, so the error callback captures the constructor arguments,
        // not fields; on a Volley error the listener's onFailure gets a null response, inside
        // whatever handling RequestUtility.getErrorListner adds.
        super(method,
                RequestUtility.getUrl(baseApp, apiMethod, method, RequestUtility.getParams(baseApp, params, method), isAddUrlParams),
                RequestUtility.getErrorListner(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (onServerRequestDoneListener != null) {
                            onServerRequestDoneListener.onFailure(apiMethod, null);
                        }
                    }
                }, baseApp, showProgressDialog, apiMethod, onServerRequestDoneListener)
        );
        this.baseApp = baseApp;
        this.showProgressDialog = showProgressDialog;
        this.showMessage = showMessage;
        this.isParallel = isParallel;
        this.dialogType = dialogType;
        this.apiMethod = apiMethod;
        this.onServerRequestDoneListener = onServerRequestDoneListener;
        // Params are rebuilt here with the same arguments as in the super call; responseListener()
        // is created now and handed to RequestUtility, which keeps it for delivery.
        requestUtility.setProperties(this, baseApp, showProgressDialog, showMessage, responseListener(),
                RequestUtility.getParams(baseApp, params, method), apiMethod, classForGson);

        // The log URL is built from the raw params array, while the request URL above uses the map
        // from getParams.
        this.apiCallLog = new ApiCallLog(RequestUtility.getUrl(baseApp, apiMethod, method, params, isAddUrlParams), apiMethod, RequestUtility.getParams(baseApp, params, method));
        this.apiCallLog.setMethodType(method);
        // Created after super(), so the set starts empty for every request; extras come only
        // through addonServerRequestDoneListener.
        this.OnExtendsServerRequestDoneListenerSet = new HashSet<>();

    }

    /**
     * Uses showProgressDialog for showMessage too, so one flag turns on both the spinner and error
     * dialogs; the request is not parallel and URL params are added.
     */
    public ServerRequest(BaseApplication baseApp, String apiMethod, String[] params,
                         boolean showProgressDialog, Class<?> classForGson, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(baseApp, apiMethod, params, showProgressDialog, showProgressDialog, classForGson, false, true, onServerRequestDoneListener);
    }

    public ServerRequest(BaseApplication baseApp, String apiMethod, String[] params,
                         boolean showProgressDialog, Class<?> classForGson, boolean isParallel, boolean isAddUrlParams, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(baseApp, apiMethod, params, showProgressDialog, showProgressDialog, classForGson, isParallel, isAddUrlParams, onServerRequestDoneListener);
    }

    /**
     * Delegates with dialogType -1, not parallel, URL params added.
     */
    public ServerRequest(BaseApplication baseApp, String apiMethod, String[] params,
                         boolean showProgressDialog, boolean showMessage, Class<?> classForGson, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(baseApp, apiMethod, params, showProgressDialog, showMessage, false, true, -1, classForGson, onServerRequestDoneListener);
    }

    public ServerRequest(BaseApplication baseApp, String apiMethod, String[] params,
                         boolean showProgressDialog, boolean showMessage, Class<?> classForGson,
                         boolean isParallel, boolean isAddUrlParams, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(baseApp, apiMethod, params, showProgressDialog, showMessage, isParallel, isAddUrlParams, -1, classForGson, onServerRequestDoneListener);
    }

    /**
     * The HTTP method is not passed in; getMethodType picks it from session data before the main
     * constructor runs.
     */
    public ServerRequest(BaseApplication baseApp, String apiMethod, String[] params,
                         boolean showProgressDialog, boolean showMessage, boolean isParallel, boolean isAddUrlParams, int dialogType, Class<?> classForGson, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(getMethodType(baseApp, apiMethod), baseApp, apiMethod, params, showProgressDialog, showMessage, isParallel, isAddUrlParams, dialogType, classForGson, onServerRequestDoneListener);
    }

    /**
     * Returns GET only when the session's list of GET APIs contains apiMethod, and POST otherwise.
     * For example, an API missing from that list is sent as POST. With no session it asks the app
     * to restart and still returns POST, so the constructor can finish.
     */
    private static int getMethodType(BaseApplication baseApp, String apiMethod) {
        SessionData currentSessionData = ((App) baseApp).getCurrentSessionData();
        if (currentSessionData == null) {
            baseApp.restartApp();
            return Method.POST;
        }
        //default get
        int requestMethod = Method.GET;
        if (!currentSessionData.getGetMethodsApi().contains(apiMethod)) {
            requestMethod = Method.POST;
        }
        return requestMethod;
    }

    /**
     * use this constructor to set dialog type
     */
    public ServerRequest(BaseApplication baseApp, String apiMethod, String[] params,
                         boolean showProgressDialog, boolean showMessage, int dialogType, Class<?> classForGson, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(getMethodType(baseApp, apiMethod),
                baseApp, apiMethod, params, showProgressDialog, showMessage, false, true, dialogType, classForGson, onServerRequestDoneListener);
    }


    /**
     * Parsing and handling errors inside the try go to handleException, so a bad reply shows the
     * no-network message instead of reaching the listeners. The finally block always hides the
     * progress dialog and records the reply. afterParse becomes true only if handleResponse
     * finishes without throwing.
     */
    public Response.Listener<Object> responseListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    long before = new Date().getTime();
                    Log.d("print", "" + before);
                    apiCallLog.setAfterParse(false);
                    handleResponse(jsonObject);
                    apiCallLog.setAfterParse(true);
                } catch (Exception e) {
                    handleException(e);
                } finally {
                    handleFinaly(jsonObject);
                }
            }
        };
    }

    /**
     * Every extra listener gets the same built response plus this request, on the success or
     * failure path chosen by isSuccess().
     */
    private void notifyOnExtendsOnServerRequestDone(BaseServerRequestResponse baseServerRequestResponse) {
        if (baseServerRequestResponse.isSuccess()) {
            for (OnExtendsServerRequestDoneListener listener : OnExtendsServerRequestDoneListenerSet) {
                listener.onSuccess(apiCallLog.getApiMethod(), baseServerRequestResponse, this);
            }
        } else {
            for (OnExtendsServerRequestDoneListener listener : OnExtendsServerRequestDoneListenerSet) {
                listener.onFailure(apiCallLog.getApiMethod(), baseServerRequestResponse, this);
            }
        }
    }

    /**
     * The main listener gets the whole response on success, but only its failure part on failure.
     */
    private void notifysOnServerRequestDone(BaseServerRequestResponse baseServerRequestResponse) {
        if (onServerRequestDoneListener != null) {
            if (baseServerRequestResponse.isSuccess()) {
                onServerRequestDoneListener.onSuccess(apiMethod, baseServerRequestResponse);
            } else {
                onServerRequestDoneListener.onFailure(apiMethod,
                        baseServerRequestResponse.getServerRequestFailureResponse());
            }
        }
    }

    /**
     * Order matters: the dialog and analytics run before the subclass builds the response. The
     * broadcasts also come first, so receivers see the cart changes before the listeners run. If
     * buildResponse throws, no listener is notified and handleException shows its message.
     */
    private void handleResponse(JSONObject jsonObject) throws Exception {
        GeneralResponse generalResponse = new GeneralResponse(jsonObject);

        // A dialog or broadcast happens when the server sent a message, even on success, or the
        // call failed, and both showMessage and the subclass hook allow it.
        if ((generalResponse.hasMessage() || !generalResponse.isSuccess())
                && showMessage
                && shouldShowErrorMessage(generalResponse)) {
            showMessage(generalResponse.getErrorId(), getErrorMessage(generalResponse), generalResponse.isHideDialog());
        }

        if (!generalResponse.isSuccess() && shouldReportRequestError()) {
            reportCallFailureToAnalytics(generalResponse);
        }

        if (generalResponse.hasCartItemsCount()) {
            sendCartItemsChangedBroadcast(generalResponse.getCartItemsCount());
        }
        // Called every time, so getItemsToRemove must not return null; an empty list sends
        // nothing.
        sendRemoveItemsBroadcast(generalResponse.getItemsToRemove());
        BaseServerRequestResponse baseServerRequestResponse = buildResponse(jsonObject);
        notifysOnServerRequestDone(baseServerRequestResponse);
        notifyOnExtendsOnServerRequestDone(baseServerRequestResponse);
    }

    /**
     * Writes the exception to the app's files, then shows the translated no-access message when
     * translations are loaded, else the no_network_message resource. The error id is null, so the
     * resulting broadcast carries no extras.
     */
    private void handleException(Exception e) {
        String apiMethod = apiCallLog.getApiMethod();
        String m = e.getMessage();
        FileUtils.saveException(baseApp, e, LoggingHelper.getMethodName());
        FileUtils.writeStackTracesException(e);

        final String defaultErrorMsg = baseApp.getResources().getString(R.string.no_network_message);
        String msg;
        if (!GetGeneralDeclarationResponse.getTranslators(baseApp).isEmpty()) {
            msg = GetGeneralDeclarationResponse.getTranslators(baseApp).getAlertsTranslate().getMessageNoAccessToServer();
            showMessage(null, msg, false);
        } else {
            showMessage(null, defaultErrorMsg, false);
        }
    }

    /**
     * Runs on success and failure alike, so a spinner opened for this request is always closed.
     */
    private void handleFinaly(JSONObject jsonObject) {
        if (showProgressDialog) {
            DialogHelper.hideProgressDialog(baseApp.getCurrentActivity());
        }
        saveRequestToFile(jsonObject);
    }

    /**
     * Only stores the JSON text in apiCallLog; a null reply leaves the logged response unset.
     */
    private void saveRequestToFile(JSONObject jsonObject) {

        if (jsonObject != null) {
            apiCallLog.setResponse(jsonObject.toString());
        }

    }

    /**
     * Subclasses turn the raw JSON into their typed response; the result must not be null, because
     * both notify methods call isSuccess() on it.
     */
    protected abstract BaseServerRequestResponse buildResponse(JSONObject jsonObject);

    /**
     * add a Extra listener to on server request
     */
    public void addonServerRequestDoneListener(OnExtendsServerRequestDoneListener onServerRequestDoneListener) {
        OnExtendsServerRequestDoneListenerSet.add(onServerRequestDoneListener);

    }

    /**
     * remove a Extra listener from  the server request
     */
    public void removeonServerRequestDoneListener(OnExtendsServerRequestDoneListener onServerRequestDoneListener) {
        OnExtendsServerRequestDoneListenerSet.remove(onServerRequestDoneListener);

    }


    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    /**
     * Supplied by subclasses as the target type for their response.
     */
    protected abstract Type getType();

    /**
     * Appends the error id's content only when the reply has an error id, showing ids is enabled
     * and a QA user is logged in. For example, "Failed" with id content "E12" becomes "Failed
     * E12".
     */
    private String getErrorMessage(GeneralResponse generalResponse) {
        String message = generalResponse.getMessage();
        if (generalResponse.hasErrorId() && GetGeneralDeclarationResponse.isShowErrorId() && User.isQaUserLogged()) {
            message += " " + getErrorIdContent(generalResponse.getErrorId());
        }
        LoggingHelper.d("message:" + message);
        return message;
    }

    /**
     * Looks the id up in the session's general declaration; returns "" when the app is not an App
     * or the id is unknown, which leaves a trailing space in the message.
     */
    private String getErrorIdContent(String errorId) {
        if (baseApp instanceof App) {
            SessionData sessionData = ((App) baseApp).getCurrentSessionData();

            ErrorId errorIdObject = sessionData.getGeneralDeclarationResponse().getErrorId(errorId);
            if (errorIdObject != null) {
                return errorIdObject.getId();
            }

        }
        return "";

    }

    /**
     * Does nothing while the app is in the background. Ids listed under SHOW_LOGIN_DIALOG skip the
     * alert and go straight to the broadcast, so a receiver can react, for example with a login
     * dialog. Other errors show an alert and broadcast only when the user taps its button.
     */
    private void showMessage(final String errorId, final String errorMessage, final boolean isHideLoggingDialog) {
        if (App.isAppInForeground()) {
            if (showMessage && !getShowLoginDialogErrors().contains(errorId)) {
                DialogHelper.showHoloLightAlertDialog(baseApp.getCurrentActivity(), errorMessage, dialogType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendErrorBroadcast(errorId, errorMessage, isHideLoggingDialog);
                    }
                });
            } else {
                sendErrorBroadcast(errorId, errorMessage, isHideLoggingDialog);
            }
        }
    }

    /**
     * Returns the error ids that the session's general declaration maps to SHOW_LOGIN_DIALOG, or
     * an empty list when there is no session or declaration.
     */
    private List<String> getShowLoginDialogErrors() {
        App app = (App) this.baseApp;
        if (app.getCurrentSessionData() != null) {
            GetGeneralDeclarationResponse generalDeclarationResponse = app.getCurrentSessionData().getGeneralDeclarationResponse();
            if (generalDeclarationResponse != null) {
                return generalDeclarationResponse.getErrorsMap().get(ErrorTypeEnum.SHOW_LOGIN_DIALOG);
            }
        }

        return new ArrayList<>();
    }

    /**
     * With a non-empty id, the intent carries the id, message and hide-login flag; otherwise a
     * bare intent with only the action is sent.
     */
    private void sendErrorBroadcast(String errorId, String errorMessage, boolean isHideLoginDialog) {
        if (errorId != null && !errorId.isEmpty()) {
            Intent errorIntent = new Intent(SERVER_REQUEST_ERROR_ACTION_RECEIVER);
            errorIntent.putExtra(SERVER_REQUEST_ERROR_ID_KEY, errorId);
            errorIntent.putExtra(SERVER_REQUEST_ERROR_MESSAGE_KEY, errorMessage);
            errorIntent.putExtra(SERVER_REQUEST_HIDE_LOGIN_DIALOG, isHideLoginDialog);
            baseApp.sendBroadcast(errorIntent);
        } else {
            Intent errorIntent = new Intent(SERVER_REQUEST_ERROR_ACTION_RECEIVER);
            baseApp.sendBroadcast(errorIntent);
        }

    }

    /**
     * The list is put in the intent as a Serializable, so its runtime class must be serializable,
     * as ArrayList is.
     */
    private void sendRemoveItemsBroadcast(List<String> itemsToRemove) {
        if (!itemsToRemove.isEmpty()) {
            Intent serverRequestDataIntent = new Intent(SERVER_REQUEST_DATA_ACTION_RECEIVER);
            serverRequestDataIntent.putExtra(SERVER_REQUEST_ITEMS_TO_REMOVE_KEY, (Serializable) itemsToRemove);
            baseApp.sendBroadcast(serverRequestDataIntent);
        }
    }

    /**
     * Sent whenever the reply includes a cart count, even if the count is unchanged.
     */
    private void sendCartItemsChangedBroadcast(int itemsCount) {
        Intent itemCountChangedIntent = new Intent(SERVER_REQUEST_CART_ITEMS_CHANGED_ACTION_RECEIVER);
        itemCountChangedIntent.putExtra(SERVER_REQUEST_CART_ITEMS_CHANGED_KEY, itemsCount);
        baseApp.sendBroadcast(itemCountChangedIntent);
    }

    @Override
    protected void deliverResponse(Object response) {
        requestUtility.deliverResponse(response);
    }

    /**
     * Response headers are logged before parsing, so they are kept even when parsing fails.
     */
    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        apiCallLog.setHeaderResponseMap(headers);
        return requestUtility.parseNetworkResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        return requestUtility.getParams();
    }

    /**
     * GET requests send no headers at all, not even Volley's defaults; other methods get
     * RequestUtility's headers built on top of those defaults.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (getMethod() == Method.GET) {
            return new HashMap<>();
        } else {
            return requestUtility.getHeaders(super.getHeaders());
        }
    }

    public String getApiMethod() {
        return requestUtility.getApiMethod();
    }

    public int getRetryCounter() {
        return retryCounter;
    }

    public void addRetry() {
        this.retryCounter++;
    }

    /**
     * True while the counter is 0, 1 or 2, so three addRetry calls are needed before it returns
     * false.
     */
    public boolean isSendRetry() {
        return retryCounter <= MAX_SEND_RETRY_REQUEST;
    }

    public OnServerRequestDoneListener getOnServerRequestDoneListener() {
        return onServerRequestDoneListener;
    }

    public boolean isShowMessage() {
        return showMessage;
    }


    public ApiCallLog getApiCallLog() {
        return apiCallLog;
    }


    public String getSessionId() {
        return apiCallLog.getSessionId();
    }

    public void setSessionId(String sessionId) {
        this.apiCallLog.setSessionId(sessionId);
    }

    public boolean isParallel() {
        return isParallel;
    }

    /**
     * Only stores the flag; callers read it back through isParallel().
     */
    public void setParallel(boolean parallel) {
        isParallel = parallel;
    }

    /**
     * Hook that subclasses override to keep failed calls out of analytics.
     */
    protected boolean shouldReportRequestError() {
        return true;
    }

    /**
     * Hook that subclasses override to suppress the dialog or broadcast for a given reply.
     */
    protected boolean shouldShowErrorMessage(GeneralResponse generalResponse) {
        return true;
    }

    /**
     * Sends one "error_server_inmanage" event with request name, error id, app version and
     * platform. Any exception is caught here, so an analytics failure cannot push handleResponse
     * into handleException and skip the listener notifications.
     */
    private void reportCallFailureToAnalytics(GeneralResponse generalResponse) {
        try {
            String requestName = this.apiMethod;
            String errorId = generalResponse.getErrorId();
            String version = App.getInstance().getAppVersionName();

            Bundle bundle = new Bundle();
            bundle.putString("request_name", requestName);
            bundle.putString("error_id", errorId);
            bundle.putString("version_app", version);
            bundle.putString("platform_app", "android");
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance(App.getInstance());
            analyticsManager.sendEventToAnalytics("error_server_inmanage", bundle, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
