/*
 * Keeps a cached set of login credentials on disk and uses it to log the user back in without
 * asking for them. attemptLogin first checks whether the app already has a logged-in user. If not,
 * it tries a silent login from the "MIGRATE_NEW_ENC" cache, or from the deprecated cache after
 * re-encrypting it, and only then hands over to NewAuthenticationManager's authentication flow.
 * The silent-login request carries a token built from base64 credentials, server time in seconds
 * and a native salt, hashed and AES-encrypted. Cache entries get the server URL as a prefix in dev
 * mode, so each server keeps its own entry.
 */
package il.co.calrivia.mcdonalds.managers;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.SilentLoginCacheData;
import il.co.calrivia.mcdonalds.data.UsedInfo;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.server_request_data.SilentLoginData;
import il.co.calrivia.mcdonalds.server_requests.SilentLoginServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.android.BaseEncryption;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends BaseManager{

    private static final String SHOULD_MIGRATE = "should_migrate";

    /**
     * Lazily created single instance shared by every getInstance caller.
     */
    private static LoginManager loginManager;
    /**
     * Returned unchanged by getSortOrder.
     */
    private static final int SORT_ORDER = 1;

    /**
     * One shared slot, written by attemptLogin and read by returnSuccessToCaller, so a newer
     * attemptLogin replaces the callback that an earlier pending login will report to.
     */
    private LoginRequestCallback loginRequestCallback;

    private LoginManager(App app){
        super(app);
    }

    /**
     * Only the App passed on the first call is used; later arguments are ignored once the instance
     * exists.
     */
    public static LoginManager getInstance(App app){
        if (loginManager == null){
            loginManager = new LoginManager(app);
        }

        return loginManager;
    }

    /**
     * Work runs only after App has finished setting the logged-in user from the response. It
     * copies that user's ID and email into the cache object, saves it encrypted, and attaches
     * details parsed from the same response. It then marks favorite stores as not loaded, may open
     * the password dialog, and reports success. Any exception in these steps is printed and
     * swallowed, and in that case the callback is never called.
     */
    public static void handleSuccessfulLogin(App app, SilentLoginCacheData silentLoginCacheData, String serverResponseString, final LoginRequestCallback loginRequestCallback){
        App.getInstance().setUserLoggedIn(serverResponseString, new App.OnFinishedSetUser() {
            @Override
            public void onFinish() {
                try {
                    silentLoginCacheData.setUserID(app.getCurrentSessionData().getUser().getUserId());
                    silentLoginCacheData.setEmail(app.getCurrentSessionData().getUser().getEmail());
                    // true makes the save encrypt the object in place before writing it.
                    saveSilentLoginCacheData(app, silentLoginCacheData, true);
                    setDetailsUser(app, serverResponseString);
                    app.getStoresManager().setFavoriteStoresLoaded(false);
                    if (app.getCurrentSessionData().getUser().isShowPasswordExpirationPopup()) {
                        // Shown only when the freshly set user carries the password-expiration
                        // flag.
                        app.getAccountManager().showForgotPasswordDialog(null, null);
                    }
                    loginRequestCallback.onLoginSuccess(app.getCurrentSessionData().getUser());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void handleSuccessfulLogin(App app, String identifier, String loginType, String serverResponseString, final LoginRequestCallback loginRequestCallback,
                                             boolean isEncrypted){

    }




    /**
     * Serializes the cache object with Gson and writes it under the "silent_login_cache_data"
     * entry of the "MIGRATE_NEW_ENC" file, with the server URL as a prefix in dev mode. When
     * shouldEncrypt is set, attemptAesEncryption changes the caller's object itself before
     * serializing. Write errors are printed and dropped, so callers cannot tell whether the save
     * succeeded.
     */
    public static void saveSilentLoginCacheData(App app, SilentLoginCacheData silentLoginCacheData, boolean shouldEncrypt){
        try {
            if(shouldEncrypt){
                silentLoginCacheData.attemptAesEncryption();
            }

            String json = new Gson().toJson(silentLoginCacheData);

            if(app.isInDevMode()){
                App.getInstance().writeToDisk("MIGRATE_NEW_ENC", app.getServerUrl()+"_silent_login_cache_data", json);
            } else {
                App.getInstance().writeToDisk("MIGRATE_NEW_ENC", "silent_login_cache_data", json);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the session user and the QA user. It then removes the entry from both the deprecated
     * file and the current file, so neither branch of attemptSilentLogin finds data afterwards.
     */
    public static void deleteSilentLoginCacheData(MainActivity mainActivity){
        mainActivity.app().getCurrentSessionData().setUser(null);
        User.logoutQaUser();

        try {
            if(App.getInstance().isInDevMode()){
                // Entry names must match the dev-mode naming used by save and load, or the removal
                // misses the stored entry.
                App.getInstance().removeFromDisk(NewAuthenticationManager.DEPRECATED_FILENAME, App.getInstance().getServerUrl()+"_silent_login_cache_data");
                App.getInstance().removeFromDisk("MIGRATE_NEW_ENC", App.getInstance().getServerUrl()+"_silent_login_cache_data");
            } else {
                App.getInstance().removeFromDisk(NewAuthenticationManager.DEPRECATED_FILENAME, "silent_login_cache_data");
                App.getInstance().removeFromDisk("MIGRATE_NEW_ENC", "silent_login_cache_data");
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Native value that is appended only to the string being hashed and never to the visible
     * header token.
     */
    public static native String salt();

    /**
     * Uses the same entry naming as saveSilentLoginCacheData but reads from the given file.
     * Missing or empty JSON returns null, while a Gson parse error is not caught here and reaches
     * the caller.
     */
    public static SilentLoginCacheData loadSilentLoginCacheData(String filename){
        String json;
        if(App.getInstance().isInDevMode()){
            json = App.getInstance().readFromDisk(filename, App.getInstance().getServerUrl()+"_silent_login_cache_data");
        } else {
            json = App.getInstance().readFromDisk(filename, "silent_login_cache_data");
        }

        if (json != null && !json.isEmpty()) {
            return new Gson().fromJson(json, SilentLoginCacheData.class);
        }

        return null;
    }

    /**
     * Decrypts email and user ID with the old AES scheme and encrypts them again with the current
     * one. The Facebook, Google and login-type fields are copied unchanged. Any failure returns
     * null rather than a half-migrated object.
     */
    private static SilentLoginCacheData migrateNewEncryption(SilentLoginCacheData silentLoginCacheData){
        SilentLoginCacheData migratedSilentLoginCacheData = new SilentLoginCacheData();
        try {

            String rawEmail = BaseEncryption.getInstance().decryptOldAesString(silentLoginCacheData.getEmail());
            String rawUserID = BaseEncryption.getInstance().decryptOldAesString(silentLoginCacheData.getUserID());

            migratedSilentLoginCacheData.setEmail(BaseEncryption.getInstance().encryptAesString(rawEmail));
            migratedSilentLoginCacheData.setUserID(BaseEncryption.getInstance().encryptAesString(rawUserID));

            migratedSilentLoginCacheData.setFacebookAccessToken(silentLoginCacheData.getFacebookAccessToken());
            migratedSilentLoginCacheData.setFacebookId(silentLoginCacheData.getFacebookId());
            migratedSilentLoginCacheData.setLoginType(silentLoginCacheData.getLoginType());
            migratedSilentLoginCacheData.setGoogleId(silentLoginCacheData.getGoogleId());

            return migratedSilentLoginCacheData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true only when the deprecated file parses to data with a non-empty email and user
     * ID. A missing entry makes Gson return null, so the getEmail call throws; that exception is
     * caught and the result stays false.
     */
    public boolean hasOldSilentLoginDataCached(){
        boolean hasOldSilentLoginCached = false;
        try {
            String json;
            if(App.getInstance().isInDevMode()){
                json = App.getInstance().readFromDisk(NewAuthenticationManager.DEPRECATED_FILENAME, App.getInstance().getServerUrl()+"_silent_login_cache_data");
            } else {
                json = App.getInstance().readFromDisk(NewAuthenticationManager.DEPRECATED_FILENAME, "silent_login_cache_data");
            }

            SilentLoginCacheData silentLoginCacheData = new Gson().fromJson(json, SilentLoginCacheData.class);

            if(silentLoginCacheData.getEmail() != null && !silentLoginCacheData.getEmail().isEmpty() &&
                    silentLoginCacheData.getUserID() != null && !silentLoginCacheData.getUserID().isEmpty()){
                hasOldSilentLoginCached = true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasOldSilentLoginCached;
    }

    /**
     * Migrates the deprecated entry into the current file. shouldEncrypt is false because
     * migrateNewEncryption has already encrypted the email and user ID. The result is null when
     * nothing is cached or a step throws.
     */
    public SilentLoginCacheData migrateOldCachedLoginToNew(){
        SilentLoginCacheData migratedSilentLoginCacheData = null;
        try {
            SilentLoginCacheData silentLoginCacheData = loadSilentLoginCacheData(NewAuthenticationManager.DEPRECATED_FILENAME);
            if(silentLoginCacheData != null){
                migratedSilentLoginCacheData = migrateNewEncryption(silentLoginCacheData);
                saveSilentLoginCacheData(app, migratedSilentLoginCacheData, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return migratedSilentLoginCacheData;
    }

    /**
     * Parses the raw login response again to build the user's details. Malformed JSON is printed
     * and leaves the details unchanged.
     */
    private static void setDetailsUser(App app, String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            app.getCurrentSessionData().getUser().setDetails((UsedInfo) new UsedInfo().createResponse(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /// =====================================================================================
    /// = Login Flow
    /// =====================================================================================

    /**
     * Starts The login flow. First tries to attempt a silent login. if it doesn't succeed a manual login is attempted.
     * On success the logged in user is returned to @param loginRequestCallback
     * @param loginRequestCallback receives the logged in user
     */
    public void attemptLogin(final LoginRequestCallback loginRequestCallback){
        attemptLogin(loginRequestCallback, false);
    }

    /**
     * Stores the callback first, so both paths end in returnSuccessToCaller with the same caller.
     * shouldPopBack is only passed through to the authentication flow. On either path this class
     * calls only onLoginSuccess on the callback.
     */
    public void attemptLogin(final LoginRequestCallback loginRequestCallback, boolean shouldPopBack){
        this.loginRequestCallback = loginRequestCallback;

        checkLogin(new IsLoggedInCallback() {
            @Override
            public void onDoneChecking(boolean isLoginSuccessful) {
                if(isLoginSuccessful){
                    returnSuccessToCaller();
                } else {
                    app.getNewAuthenticationManager().startAuthenticationFlow(new NewAuthenticationManager.OnAuthenticationResultCallback() {
                        @Override
                        public void onLogin() {
                            returnSuccessToCaller();
                        }
                    }, shouldPopBack);
                }
            }
        });
    }

    /**
     * Answers true at once when the app already holds a logged-in user. Otherwise it delegates to
     * attemptSilentLogin without a dialog, which answers later, after a server round trip, when
     * cached data exists.
     */
    public void checkLogin(LoginManager.IsLoggedInCallback isLoggedInCallback){
        LoggingHelper.entering();
        if (app.isUserLoggedIn()) {
            isLoggedInCallback.onDoneChecking(true);
        } else {
            attemptSilentLogin(isLoggedInCallback, false);
        }
    }

    /**
     * The stored callback may be null, so success is reported only when one was set.
     */
    private void returnSuccessToCaller(){
        if (loginRequestCallback != null) {
            loginRequestCallback.onLoginSuccess(app.getCurrentSessionData().getUser());
        }
    }








    /**
     * Receives the outcome of checkLogin or attemptSilentLogin, possibly on a later server
     * callback.
     */
    public interface IsLoggedInCallback {
        void onDoneChecking(boolean isLoggedIn);
    }

    /// =====================================================================================
    /// = Silent logins
    /// =====================================================================================

    public void attemptSilentLogin(final LoginManager.IsLoggedInCallback isLoggedInCallback, boolean showDialog) {
        // The current cache is tried before the deprecated one, so a migrated entry takes
        // precedence. With neither present, the method answers false synchronously without sending
        // a request.
        LoggingHelper.entering();
        SilentLoginCacheData silentLoginCacheData = loadSilentLoginCacheData("MIGRATE_NEW_ENC");
        if (silentLoginCacheData != null) {
            sendSilentLoginServerRequest(silentLoginCacheData, showDialog, new LoginManager.IsLoggedInCallback() {
                @Override
                public void onDoneChecking(boolean isSuccessful) {
                    if (isLoggedInCallback != null) {
                        isLoggedInCallback.onDoneChecking(isSuccessful);
                    }
                }
            });
        } else if (hasOldSilentLoginDataCached()) {
            // Migration runs before the request is built. A null migration result makes
            // getSilentLoginData return null, and the request is still sent with that null
            // payload.
            sendSilentLoginServerRequest(migrateOldCachedLoginToNew(), showDialog, new LoginManager.IsLoggedInCallback() {
                @Override
                public void onDoneChecking(boolean isSuccessful) {
                    if (isLoggedInCallback != null) {
                        isLoggedInCallback.onDoneChecking(isSuccessful);
                    }
                }
            });
        }
        else {
            isLoggedInCallback.onDoneChecking(false);
        }
    }



    /**
     * Builds the response listener and the payload, then queues the request. The answer reaches
     * isLoggedInCallback only through the listener.
     */
    private void sendSilentLoginServerRequest(SilentLoginCacheData silentLoginCacheData, boolean showDialog, final LoginManager.IsLoggedInCallback isLoggedInCallback) {
        LoggingHelper.entering();
        OnServerRequestDoneListener onServerRequestDoneListener = getLoginRequestDoneListener(isLoggedInCallback);
        SilentLoginData silentLoginData = getSilentLoginData(silentLoginCacheData);

        SilentLoginServerRequest silentLoginServerRequest = new SilentLoginServerRequest(app, silentLoginData, onServerRequestDoneListener);
        app.sendRequest(silentLoginServerRequest);
    }

    /**
     * The login type is a numeric string: 0 sends email only, 1 adds facebookId and accessToken,
     * and 2 adds googleId; any other number leaves the credentials JSON empty. The token is
     * base64(credentials) "." seconds "." md5(base64 "." seconds "." salt), and that whole string
     * is then AES-encrypted.
     */
    private SilentLoginData getSilentLoginData(SilentLoginCacheData silentLoginCacheData) {
        // A null object or an empty login type gives a null payload. A non-numeric type makes
        // parseInt throw NumberFormatException to the caller.
        if (silentLoginCacheData == null || silentLoginCacheData.getLoginType().isEmpty()) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        switch (Integer.parseInt(silentLoginCacheData.getLoginType())) {
            case 0:
                jsonObject.addProperty("email", silentLoginCacheData.getEmail());
                break;

            case 1:
                jsonObject.addProperty("email", silentLoginCacheData.getEmail());
                jsonObject.addProperty("facebookId", silentLoginCacheData.getFacebookId());
                jsonObject.addProperty("accessToken", silentLoginCacheData.getFacebookAccessToken());
                break;

            case 2:
                jsonObject.addProperty("email", silentLoginCacheData.getEmail());
                jsonObject.addProperty("googleId", silentLoginCacheData.getGoogleId());
                break;
        }

        // Base64.DEFAULT wraps long output and ends it with a newline, so that newline becomes
        // part of both the hashed string and the header token.
        byte[] encodedBytes = Base64.encode(jsonObject.toString().getBytes(), Base64.DEFAULT);
        String base64Credentials = new String(encodedBytes);
        // Integer division turns milliseconds into whole seconds, for example 123456789 ms becomes
        // 123456.
        long time = app.getCurrentSessionData().getGeneralDeclarationResponse().getTimeData().getServerTimeInMili() / 1000;
        String timestamp = "" + time;
        String toEncrypt = base64Credentials + "." + timestamp + "." + salt();
        // Equal to toEncrypt without the salt; the salt only affects the result through the hash
        // appended below.
        String headerToken = base64Credentials + "." + timestamp + ".";
        String silentLoginToken = "";

        // If hashing or encryption throws, silentLoginToken stays "" and the request is still
        // built with it.
        try {
            headerToken += BaseEncryption.getInstance().md5(toEncrypt);
            silentLoginToken = BaseEncryption.getInstance().encryptAesString(headerToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SilentLoginData.Builder().setSilentLoginToken(silentLoginToken)
                .setLoginType(silentLoginCacheData.getLoginType()).setUserID(silentLoginCacheData.getUserID()).build();
    }

    /**
     * Any failure reports false. A success counts as logged in only when key 1 is non-null and key
     * -20 is not the string "-20". The string under key 0 is then handed to setUserLoggedIn, and
     * true is reported only after that finishes.
     */
    private OnServerRequestDoneListener getLoginRequestDoneListener(final LoginManager.IsLoggedInCallback isLoggedInCallback) {
        return new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String errorCode, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                LoggingHelper.entering(errorMessage != null && errorMessage.getResponseMessage() != null ? errorMessage.getResponseMessage() : "");
                isLoggedInCallback.onDoneChecking(false);
            }

            @Override
            public void onSuccess(String requestName, Object responseObject) {
                LoggingHelper.entering();
                HashMap<Integer, Object> responseHashMap = (HashMap<Integer, Object>) responseObject;
                boolean isResponseValid = responseHashMap.get(1) != null;
                boolean isCodeValid = !((String) responseHashMap.get(-20)).equals("-20");
                if (isResponseValid && isCodeValid) {
                    String response = (String) responseHashMap.get(0);
                    app.setUserLoggedIn(response, new App.OnFinishedSetUser() {
                        @Override
                        public void onFinish() {
                            isLoggedInCallback.onDoneChecking(true);
                        }
                    });
                } else {
                    isLoggedInCallback.onDoneChecking(false);
                }
                // Sent for every success response, valid or not, and possibly before
                // setUserLoggedIn has finished.
                AnalyticsManager.getInstance(app).sendEventToAnalytics("authentication_code_login", null, null, null);
            }

        };
    }


    /**
     * All methods are no-op defaults, so implementers override only the events they handle.
     */
    public interface LoginRequestCallback {
        default void onLoginFailure(String errorMessage) {

        }

        default void onLoginSuccess(User user) {

        }

        default void onLoginDismissed(){

        }
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }
}
