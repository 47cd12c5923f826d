/*
 * Handles login through the Facebook SDK and passes the resulting profile to registered listeners.
 * init sets up the SDK and a CallbackManager and registers facebookCallback with the SDK login
 * manager. login starts the login from the current activity. onActivityResult must forward
 * activity results to that CallbackManager, or the callback never fires. A successful login
 * triggers a Graph "me" request, and its JSON becomes a Facebook object carrying the access token.
 * Cancel, error or a null JSON result notify the listeners' cancel method instead.
 */
package il.co.calrivia.mcdonalds.managers;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.Facebook;
import il.co.calrivia.mcdonalds.utils.android.DeviceUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class FacebookManager extends BaseManager {

    private static final int SORT_ORDER = 100131;
    private static FacebookManager facebookManager;
    private CallbackManager callbackManager;
    /**
     * A set, so the same listener added twice is stored and notified once; notification order is
     * unspecified.
     */
    private Set<OnFacebookLoginSuccessListener> onFaceBookLoginSuccessListeners = new HashSet<OnFacebookLoginSuccessListener>();

    private FacebookManager(App app) {
        super(app);
    }

    public static FacebookManager getInstance(App app) {
        if (facebookManager == null) {
            facebookManager = new FacebookManager(app);
        }

        return facebookManager;
    }

    @Override
    public void init() {
        FacebookSdk.fullyInitialize();
        AppEventsLogger.activateApp(app);
        // Must exist before registerCallback and before any result reaches onActivityResult, which
        // skips forwarding while it is null.
        callbackManager = CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        DeviceUtils.logKeyHash(app);
    }

    public void login() {
        com.facebook.login.LoginManager loginManager = com.facebook.login.LoginManager.getInstance();
        // Logging out first clears any current token, so each call goes through the login flow
        // again.
        loginManager.logOut();
        // Asks only for public_profile and email read permissions.
        loginManager.logInWithReadPermissions(app.getCurrentActivity(), Arrays.asList("public_profile", "email"));
    }

    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            GraphRequest request = GraphRequest.newMeRequest(
                    //The JSONObject contains the result of the request
                    loginResult.getAccessToken(),
                    (object, response) -> onFacebookLoginResponse(object));

            Bundle parameters = new Bundle();
            // Requests the listed profile fields; picture.type(large) asks for the large picture
            // size.
            parameters.putString("fields", "id,first_name,last_name,email,gender,picture.type(large),birthday");
            request.setParameters(parameters);
            // Runs asynchronously; onFacebookLoginResponse is called later with the JSON result.
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            LoggingHelper.e("facebook cancel");
            notifyListenersOnCancel();
        }

        @Override
        public void onError(FacebookException error) {
            LoggingHelper.e("facebook error");
            notifyListenersOnCancel();
        }
    };

    private void onFacebookLoginResponse(JSONObject response) {

        // A null JSON result is reported as a cancel, not a success.
        if (response != null) {
            Facebook facebook = new Facebook(response);
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            String accessTokenStr = accessToken.getToken();
            // The token string is stored on the Facebook object only when it is non-empty.
            if (accessTokenStr != null && !accessTokenStr.isEmpty()) {
                facebook.setAccessToken(accessTokenStr);
            }

            notifyListenersOnSuccess(facebook);
        } else {
            notifyListenersOnCancel();
        }
    }

    private void notifyListenersOnCancel() {
        // Iterates over a copy so listeners can add or remove themselves while being notified
        // without breaking the loop.
        ArrayList<OnFacebookLoginSuccessListener> clone = new ArrayList<>(onFaceBookLoginSuccessListeners);
        for (OnFacebookLoginSuccessListener onFaceBookLoginSuccessListener : clone) {
            onFaceBookLoginSuccessListener.onFacebookLoginCancel();
        }
    }

    private void notifyListenersOnSuccess(Facebook facebookLoginResponse) {
        ArrayList<OnFacebookLoginSuccessListener> clone = new ArrayList<>(onFaceBookLoginSuccessListeners);
        for (OnFacebookLoginSuccessListener onFaceBookLoginSuccessListener : clone) {
            onFaceBookLoginSuccessListener.onFacebookLoginSuccess(facebookLoginResponse);
        }
    }

    public void addOnFaceBookLoginSuccessListener(OnFacebookLoginSuccessListener onFaceBookLoginSuccessListener) {
        this.onFaceBookLoginSuccessListeners.add(onFaceBookLoginSuccessListener);
    }

    public void removeOnFaceBookLoginSuccessListener(OnFacebookLoginSuccessListener onFaceBookLoginSuccessListener) {
        this.onFaceBookLoginSuccessListeners.remove(onFaceBookLoginSuccessListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }

    public interface OnFacebookLoginSuccessListener {
        void onFacebookLoginSuccess(Facebook facebookLoginResponse);

        void onFacebookLoginCancel();
    }
}
