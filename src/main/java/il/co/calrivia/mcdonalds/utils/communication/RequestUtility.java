/*
 * Volley requests delegate their set-up, parameters, headers and parsing to this class.
 * setProperties stores the listener, parameters, request and result class, and then applies a
 * retry policy, a tag and an optional progress dialog. Static helpers build request URLs and query
 * parameters from session data and create an error listener that reports failures with a
 * translated message. parseNetworkResponse turns the body into a JSONObject. It falls back to an
 * etag object for HEAD requests or to wrapping under ARRAY_KEY, then converts the result into
 * classForGson when one is set.
 */
package il.co.calrivia.mcdonalds.utils.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.CollectionUtils;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.Translators;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtility {

    /**
     * Timeout for the first attempt; DefaultRetryPolicy scales it by the backoff multiplier on
     * each retry.
     */
    private static final int INITIAL_TIMEOUT_MILLIS = 20000;
    private static final boolean SHOULD_LOG_REQUEST = true;
    /**
     * Key under which wrapArrayWithObject places response bodies that are not JSON objects.
     */
    public static final String ARRAY_KEY = "array";
    private String apiMethod;
    private boolean showProgressDialog;
    /**
     * Static, so every setProperties call overwrites it and every error listener reads the latest
     * value, whichever request set it.
     */
    private static boolean showMessage;
    private Response.Listener<Object> listener;
    private Map<String, String> params;
    private Request<?> request;
    /**
     * Parsed results are turned into this class through its public String constructor; when it is
     * null, callers get the raw JSONObject.
     */
    private Class<?> classForGson;
    private BaseApplication app;

    /**
     * The returned listener logs the error, builds a user-facing message, reports it through
     * app.requestFailure with the shared showMessage flag, and then forwards the error to
     * errorListener if one was given.
     */
    public static Response.ErrorListener getErrorListner(final Response.ErrorListener errorListener,
                                                         final BaseApplication app,
                                                         final boolean showProgressDialog,
                                                         final String apiMethod,
                                                         final OnServerRequestDoneListener onServerRequestDoneListener){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoggingHelper.e("Error => " + apiMethod + ": " + error.toString());
                String errorMessage = getErrorMessage(app, showProgressDialog);
                app.requestFailure(apiMethod, showMessage,errorMessage);
                if (errorListener!=null) {
                    errorListener.onErrorResponse(error);
                }
            }
        };
    }

    /**
     * Returns an empty string while no translations are loaded. Otherwise it picks the no-internet
     * text when there is no active network and the no-server-access text when there is one.
     */
    private static String getErrorMessage(BaseApplication app,boolean showProgress){
        Translators translators = GetGeneralDeclarationResponse.getTranslators(app);
        if (translators.isEmpty()){
            return "";
        }
        AlertsTranslate alertsTranslate = translators.getAlertsTranslate();
        if (!isNetworkAvailable(app)){
            return alertsTranslate.getMessageNoInternet();
        } else {
            return alertsTranslate.getMessageNoAccessToServer();
        }
    }

    /**
     * With encodedParams false, apiMethod is returned unchanged as the complete URL. Otherwise GET
     * requests use the GET server base and other methods use the regular base, followed by the API
     * version, "/" and the method. For GET with base B, version V and method "menu", the result is
     * B + V + "/menu/?" + the encoded parameters.
     */
    public static String getUrl(BaseApplication app, String apiMethod,
                                int method,String[] params,boolean encodedParams){
        App mainApp = (App)app;
        if (!encodedParams){
            return apiMethod;
        }
        LoggingHelper.d("api method=> " + apiMethod);
        if (app == null) {
            LoggingHelper.d("app is null");
        }
        String url = (method == Request.Method.GET ?
            mainApp.getGetServerUrl() : app.getServerUrl()) + app.getServerApiVersion() + "/" +
            apiMethod;
        LoggingHelper.d(url);
        LoggingHelper.d("Raw request url => " + url);
        // The enriched parameters are placed in the URL only for GET; for other methods this
        // result is not used here.
        String[] postLoad = getParams(mainApp, params, method);
        if (method == Request.Method.GET) {
            url = url + "/" + "?" + CollectionUtils.params2urlParams(postLoad);
        }
        return url;
    }



    /**
     * Appends, in this order and each only when present, cache_version, cache_hash,
     * applicationToken (non-GET only) and lang_id, growing the array by one slot each time. On
     * GET, ["a=1"] with cache version "7" and language id "2" becomes ["a=1", "cache_version=7",
     * "lang_id=2"]. A null input stays null when nothing is added.
     */
    public static String[] getParams(BaseApplication app, String[] params, int method){
        App mainApp = (App)app;
        String cacheVersion = mainApp.getCurrentSessionData().getCacheVersion();
        if (cacheVersion != null && !cacheVersion.isEmpty()) {
            if (params == null) {
                params = new String[1];
            } else {
                params = Arrays.copyOf(params, params.length + 1);
            }
            params[params.length - 1] = "cache_version=" + cacheVersion;
        }
        String requestCacheHash = mainApp.getCurrentSessionData().getRequestCacheHash();
        if (requestCacheHash != null && !requestCacheHash.isEmpty()) {
            if (params == null) {
                params = new String[1];
            } else {
                params = Arrays.copyOf(params, params.length + 1);
            }
            params[params.length - 1] = "cache_hash=" + requestCacheHash;
        }
        // The application token is left out of GET requests, so it never appears in a query
        // string.
        if (method != Request.Method.GET) {
            String applicationToken = mainApp.getCurrentSessionData().getApplicationToken();
            if (applicationToken != null && !applicationToken.isEmpty()) {
                if (params == null) {
                    params = new String[1];
                } else {
                    params = Arrays.copyOf(params, params.length + 1);
                }
                params[params.length - 1] = "applicationToken=" + applicationToken;
            }
        }
        Language language = mainApp.getTimeManager().getLanguage();
        if (language != null) {
            String lang_id = language.getId();
            if (params == null) {
                params = new String[1];
            } else {
                params = Arrays.copyOf(params, params.length + 1);
            }
            params[params.length - 1] = "lang_id=" + lang_id;
        }
        return params;
    }

    /**
     * Only checks that an active network exists, not that it is currently connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Must run before the response is parsed or delivered, because it sets the listener, request
     * and result class that those steps use. It ends by configuring the request, so handler must
     * not be null.
     */
    public void setProperties(Request<?> handler, BaseApplication application, boolean
        isProgressDialogShown, boolean isMessageShown, Response.Listener<Object> listener, String[] params,
                              String apiMethod, Class<?> classForGson) {
        LoggingHelper.entering();
        showProgressDialog = isProgressDialogShown;
        showMessage = isMessageShown;
        this.listener = listener;
        this.params = getParams(params);
        this.classForGson = classForGson;
        request = handler;
        app = application;
        if (apiMethod != null) {
            logRequest(apiMethod, params);
        }
        this.apiMethod = apiMethod;
        performServerRequestRoutines();
    }

    public String getApiMethod() {
        return apiMethod;
    }

    /**
     * Splits each entry at its first "=", so "q=a=b" gives key q and value "a=b". Entries without
     * "=" are recorded through saveException and skipped, and a later duplicate key overwrites an
     * earlier one. multi_lang=1 is always added, and lang_id, when known, overrides any lang_id
     * passed in. A null input returns null without these additions.
     */
    private Map<String, String> getParams(String[] params) {
        if (params == null) {
            return null;
        }
        // A LinkedHashMap keeps the parameters in the order they were given.
        Map<String, String> tempParams = new LinkedHashMap<>();
        LoggingHelper.entering(apiMethod);
        for (int i = 0; i < params.length; i++) {
            try {
                String param = params[i];
                if (!param.contains("=")) {
                    throw new IllegalArgumentException("String " + param +
                        " does not contain =");
                } else {
                    String[] kvp = param.split("=", 2);
                    tempParams.put(kvp[0], kvp[1]);
                }
            } catch (Exception e) {
                FileUtils.saveException(e, LoggingHelper.getMethodName());
            }
        }
        tempParams.put("multi_lang", "1");
        String langId = App.getInstance().getTimeManager().getLangId();
        if (langId != null) {
            tempParams.put("lang_id", langId);
        }
        if (tempParams.size() == 0) {
            tempParams = null;
        }
        return tempParams;
    }

    /**
     * The listener is only set by setProperties, so it must have been called first.
     */
    public void deliverResponse(Object response) {
        listener.onResponse(response);
    }

    /**
     * A null or empty map is replaced by one holding a single empty key and empty value, and that
     * map is stored so later calls return the same instance.
     */
    public Map<String, String> getParams() {
        if (params == null || params.size() <= 0) {
            params = new LinkedHashMap<>();
            params.put("", "");
        }
        return params;
    }

    /**
     * Joins the raw entries with ", ", so ["a=1", "b=2"] is logged as "a=1, b=2".
     */
    private void logRequest(String request, String[] params) {
        if (SHOULD_LOG_REQUEST) {
            LoggingHelper.d("API Method: " + request);
            if (params != null) {
                String finalParamsLog = "";
                for (int i = 0; i < params.length; i++) {
                    String param = params[i];
                    finalParamsLog = finalParamsLog + param;
                    if ((i + 1) < params.length) {
                        finalParamsLog = finalParamsLog + ", ";
                    }
                }
                LoggingHelper.d("Request params: " + finalParamsLog);
            }
        }
    }

    /**
     * The body is inserted unescaped, so "[1,2]" becomes {"array":[1,2]}; it only parses if the
     * body is itself a JSON value.
     */
    public String wrapArrayWithObject(String response) {
        return "{" + "\"" + ARRAY_KEY + "\"" + ":" + response + "}";
    }

    /**
     * Reflection looks up a public constructor taking a String and passes it the JSON text. Any
     * failure is recorded and the raw JSONObject is returned, so callers may receive either type.
     */
    public Object getObjectToReturn(JSONObject jsonObject) {
        if (classForGson != null) {
            try {
                return Class.forName(classForGson.getName()).getConstructor(String.class).
                    newInstance(jsonObject.toString());
            } catch (Exception e) {
                FileUtils.saveException(e, LoggingHelper.getMethodName());
                return jsonObject;
            }
        } else {
            return jsonObject;
        }
    }

    public Response<Object> parseNetworkResponse(NetworkResponse response) {
        LoggingHelper.entering();
        String jsonString;
        try {
            // The charset comes from the response's Content-Type header; a decoding failure ends
            // the request with a ParseError.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (Exception e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
            return Response.error(new ParseError(e));
        }
        try {
            LoggingHelper.d("Response for " + apiMethod + " => " + jsonString);
            // Bodies that are JSON objects succeed here, with cache headers taken from the
            // response so Volley's cache honours them.
            return Response.success(getObjectToReturn(new JSONObject(jsonString)),
                HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
            // HEAD responses have no body, so only the etag is returned
            if (request.getMethod() == Request.Method.HEAD) {
                // A null etag makes JSONObject.put remove the key, so the result is then an empty
                // object.
                String eTag =
                    HttpHeaderParser.parseCacheHeaders(response).etag;
                try {
                    return Response.success(getObjectToReturn(new JSONObject().put("etag",
                        eTag)), HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e1) {
                    FileUtils.saveException(e1, LoggingHelper.getMethodName());
                    return Response.error(new ParseError(e1));
                }
            }
            // Non-object responses (e.g. JSON arrays) are wrapped under ARRAY_KEY
            String wrappedResponseString = wrapArrayWithObject(jsonString);
            try {
                // An empty body becomes {"array":}, which fails here and yields a ParseError.
                JSONObject wrappedResponse = new JSONObject(wrappedResponseString);
                LoggingHelper.d("Wrapped Response => " + wrappedResponse.toString());
                return Response.success(getObjectToReturn(wrappedResponse),
                    HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException e2) {
                FileUtils.saveException(e2, LoggingHelper.getMethodName());
                return Response.error(new ParseError(e2));
            }
        }
    }

    /**
     * Runs at the end of setProperties, so both request and app must already be set.
     */
    public void performServerRequestRoutines() {
        LoggingHelper.d(Build.VERSION.SDK_INT + "");
        request.setRetryPolicy(new DefaultRetryPolicy(
            INITIAL_TIMEOUT_MILLIS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the application lets the request queue cancel these requests by that tag.
        request.setTag(app);
        if (showProgressDialog && app != null) {
            DialogHelper.showProgressDialog(app.getCurrentActivity());
        }
    }

    /**
     * Null or empty headers are replaced with a new mutable map; a non-empty map passed in is
     * modified in place. The User-agent value comes from the system http.agent property.
     */
    public Map<String, String> getHeaders(Map<String, String> headers) {
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        headers.put("User-agent", System.getProperty("http.agent"));
        return headers;
    }
}
