/*
 * Runs the sign-in and registration flow by email, Facebook or Google, then the second step where
 * the user types a code the server sends. Each attempt starts from a fresh UserAuthenticationData
 * held in the singleton. getAuthUserData turns it into an auth request, and the response either
 * opens the code screen, asks for missing fields, or offers an account choice. A correct code
 * finishes the login through LoginManager, then unwinds the back stack to the screen that started
 * the flow and fires the stored callback. A start call must come first, because the submit
 * handlers write to the data it creates.
 */
package il.co.calrivia.mcdonalds.managers;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.Facebook;
import il.co.calrivia.mcdonalds.data.SilentLoginCacheData;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.data.UserAuthenticationData;
import il.co.calrivia.mcdonalds.dialogs.AccountExistsDialog;
import il.co.calrivia.mcdonalds.fragments.NewLoginOrRegisterFragment;
import il.co.calrivia.mcdonalds.fragments.NewRegisterExtraDetailsFragment;
import il.co.calrivia.mcdonalds.fragments.NewVerifyCodeFragment;
import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.server_request_data.AuthUserData;
import il.co.calrivia.mcdonalds.server_requests.AuthUserServerRequest;
import il.co.calrivia.mcdonalds.server_requests.ResendTwoFactorAuthLoginRequest;
import il.co.calrivia.mcdonalds.server_requests.ValidateTwoFactorAuthLoginServerRequest;
import il.co.calrivia.mcdonalds.server_responses.AuthUserResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GeneralResponse;
import il.co.calrivia.mcdonalds.server_responses.ResendTwoFactorAuthLoginResponse;
import il.co.calrivia.mcdonalds.utils.android.BaseEncryption;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseManager, which supplies the app field and the overridden onActivityResult and
 * getSortOrder hooks.
 */
public class NewAuthenticationManager extends BaseManager {

    /**
     * Lazily created by getInstance and kept for the whole process, so flow state survives across
     * screens.
     */
    private static NewAuthenticationManager newAuthenticationManager;
    public static final String DEPRECATED_FILENAME = NewAuthenticationManager.class.getSimpleName();

    /**
     * Constants
     */
    public static final String NEW_FILE_NAME = "MIGRATE_NEW_ENC";
    public static final String SILENT_LOGIN_CACHE_DATA = "silent_login_cache_data";
    /**
     * Keys of the map built by getResponseMap; the validate step reads the JSON under key 0.
     */
    public static final int RESPONSE_MAP_JSON_DATA = 0;
    public static final int RESPONSE_MAP_PIN_CODE = 1;
    /**
     * Serves both as a server status that doLoginUserResponse counts as success and as a third key
     * in the response map, where it holds the status as text.
     */
    public static final int MISSING_ACTIVATION = -20;

    /**
     * Stored on the attempt's data, sent with every auth request and written as text into the
     * silent-login cache.
     */
    public static final int LOGIN_TYPE_EMAIL = 0;
    public static final int LOGIN_TYPE_FACEBOOK = 1;
    public static final int LOGIN_TYPE_GOOGLE = 2;

    private static final int SORT_ORDER = 1030;

    /**
     * Read only when a login finishes, so the value from the latest startAuthenticationFlow call
     * wins.
     */
    private boolean shouldPopBack;

    /**
     * Set per flow and fired after a successful code check; may be null, in which case only the
     * back stack changes.
     */
    private OnAuthenticationResultCallback onAuthenticationResultCallback;

    /**
     * Null until the first submit or Google sign-in resets it, so getLoginType, setLoginType and
     * buildSilentLoginCacheData must not run earlier.
     */
    private UserAuthenticationData userAuthenticationData;

    private NewAuthenticationManager(App app) {
        super(app);
    }

    public interface OnAuthenticationResultCallback {
        void onLogin();
    }

    /**
     * The app argument is used only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static NewAuthenticationManager getInstance(App app) {
        if (newAuthenticationManager == null) {
            newAuthenticationManager = new NewAuthenticationManager(app);
        }

        return newAuthenticationManager;
    }

    /**
     * Returns at once, storing nothing, unless the current activity is a MainActivity.
     */
    public void startAuthenticationFlow(final OnAuthenticationResultCallback onAuthenticationResultCallback, boolean shouldPopBack) {
        if (!(app.getCurrentActivity() instanceof MainActivity)) {
            return;
        }

        this.onAuthenticationResultCallback = onAuthenticationResultCallback;

        this.shouldPopBack = shouldPopBack;

        // The listener is built before the login screen is pushed, so the screen it returns to is
        // the one showing now.
        pushNewLoginOrRegisterFragment(getLoginCompleteListener());

    }

    public OnServerRequestDoneListener getLoginCompleteListener() {
        // Captured once when the listener is created, not when the login completes.
        final Fragment fragmentToReturnTo = app.getCurrentActivity().getFragmentShowing();

        OnServerRequestDoneListener loginCompleteListener = new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String url, Object response) {
                // With no captured fragment the back stack is left as is, but the callback below
                // still fires.
                if (fragmentToReturnTo != null) {
                    // Which back-stack call runs depends on shouldPopBack as it is when login
                    // succeeds.
                    if (shouldPopBack) {
                        app.getCurrentActivity().popBackstackToFragment(fragmentToReturnTo);
                    } else {
                        app.getCurrentActivity().clearBackstackToFragment(fragmentToReturnTo);
                    }
                }

                if (onAuthenticationResultCallback != null) {
                    onAuthenticationResultCallback.onLogin();
                }
            }

            @Override
            public void onFailure(String url, BaseServerRequestResponse.ServerRequestFailureResponse error) {

            }
        };
        return loginCompleteListener;
    }

    /**
     * Pushes the login-or-register screen and wires its three buttons, each of which fills the
     * attempt's data and ends in the same completion listener.
     */
    private void pushNewLoginOrRegisterFragment(final OnServerRequestDoneListener loginCompleteListener) {
        NewLoginOrRegisterFragment newLoginOrRegisterFragment = new NewLoginOrRegisterFragment();

        newLoginOrRegisterFragment.setOnLoginOrRegisterClick(new OnLoginOrRegisterClick() {
            @Override
            public void onEmailSubmit(String email) {
                // Each email submit drops any earlier attempt, so fields from an earlier Facebook
                // or Google try are not sent.
                resetAuthenticationData();

                userAuthenticationData.setLoginType(LOGIN_TYPE_EMAIL);
                userAuthenticationData.setEmail(email);
                // "0" until the user picks a new account in the account-exists dialog, which
                // resends with "1".
                userAuthenticationData.setApprovedContinuation("0");

                sendAuthUserServerRequest(loginCompleteListener);
            }

            @Override
            public void onGmailSubmit() {
                // Configure sign-in to request the user's ID, email address, and basic
                // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", true)
                        .build();

                // Signing out first stops the client from quietly reusing an account picked on an
                // earlier attempt.
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(app.getCurrentActivity(), gso);
                mGoogleSignInClient.signOut();
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();

                // The activity gets the intent, the request code and the completion listener;
                // getOnGoogleSignInListener exposes the listener that turns the returned account
                // into an auth request.
                if (app.getCurrentActivity() instanceof MainActivity) {
                    ((MainActivity) app.getCurrentActivity()).launchGoogleSignIn(signInIntent, INTENT_GOOGLE_LOGIN, loginCompleteListener);
                }
            }

            @Override
            public void onFacebookSubmit() {
                // Registered before login() runs so the result is not missed; it unregisters
                // itself on cancel, or on success with a non-null response.
                app.getFacebookManager().addOnFaceBookLoginSuccessListener(new FacebookManager.OnFacebookLoginSuccessListener() {
                    @Override
                    public void onFacebookLoginSuccess(Facebook facebookLoginResponse) {
                        resetAuthenticationData();

                        userAuthenticationData.setLoginType(LOGIN_TYPE_FACEBOOK);

                        if (facebookLoginResponse != null) {

                            // Missing profile values become empty strings, which getAuthUserData
                            // then leaves out of the request.
                            userAuthenticationData.setFirstName(facebookLoginResponse.getFirstName() != null ? facebookLoginResponse.getFirstName() : "");
                            userAuthenticationData.setLastName(facebookLoginResponse.getLastName() != null ? facebookLoginResponse.getLastName() : "");
                            userAuthenticationData.setEmail(facebookLoginResponse.getEmail() != null ? facebookLoginResponse.getEmail() : "");
                            userAuthenticationData.setFacebookAccessToken(facebookLoginResponse.getAccessToken() != null ? facebookLoginResponse.getAccessToken() : "");
                            userAuthenticationData.setFacebookID(facebookLoginResponse.getUserId() != null ? facebookLoginResponse.getUserId() : "");

                            sendAuthUserServerRequest(loginCompleteListener);

                            app.getFacebookManager().removeOnFaceBookLoginSuccessListener(this);
                        }
                    }

                    @Override
                    public void onFacebookLoginCancel() {
                        app.getFacebookManager().removeOnFaceBookLoginSuccessListener(this);
                    }
                });

                // Starts the login only after the listener is in place.
                app.getFacebookManager().login();
            }
        });

        // Both flags are passed as true, the same as for the other screens this flow pushes.
        app.getCurrentActivity().pushFragments(newLoginOrRegisterFragment, true, true);
    }

    /**
     * Used for Google results; the listener it receives comes from the sign-in launch, not from
     * this field.
     */
    private final MainActivity.OnGoogleSignInListener onGoogleSignInListener = new MainActivity.OnGoogleSignInListener() {
        @Override
        public void onSignIn(GoogleSignInAccount account, OnServerRequestDoneListener googleSignInFlowLoginCompleteListener) {
            resetAuthenticationData();

            userAuthenticationData.setLoginType(LOGIN_TYPE_GOOGLE);

            // Null account values are stored as empty strings, which getAuthUserData leaves out of
            // the request.
            userAuthenticationData.setEmail(account.getEmail() != null ? account.getEmail() : "");
            userAuthenticationData.setFirstName(account.getGivenName() != null ? account.getGivenName() : "");
            userAuthenticationData.setLastName(account.getFamilyName() != null ? account.getFamilyName() : "");
            userAuthenticationData.setGoogleId(account.getId() != null ? account.getId() : "");
            userAuthenticationData.setGoogleIdToken(account.getIdToken() != null ? account.getIdToken() : "");
            userAuthenticationData.setGoogleServerAuthCode(account.getServerAuthCode() != null ? account.getServerAuthCode() : "");

            // Passes on the listener handed in with the account, so completion reaches whoever
            // launched the sign-in.
            sendAuthUserServerRequest(googleSignInFlowLoginCompleteListener);
        }
    };

    /**
     * Request code passed with the Google sign-in intent.
     */
    public static final int INTENT_GOOGLE_LOGIN = 30010;

    /**
     * Shown when the auth request fails with error 4001; the fragment reads the "missing_fields"
     * list to decide which inputs to show.
     */
    public void pushNewRegisterExtraDetailsFragment(ArrayList<String> missingFields, final OnServerRequestDoneListener verifyCodeListener) {
        NewRegisterExtraDetailsFragment newRegisterExtraDetailsFragment = new NewRegisterExtraDetailsFragment();

        Bundle arguments = new Bundle();

        arguments.putStringArrayList("missing_fields", missingFields);

        newRegisterExtraDetailsFragment.setArguments(arguments);

        newRegisterExtraDetailsFragment.setOnExtraDetailsSubmit(new OnExtraDetailsSubmit() {
            @Override
            public void onExtraDetailsSubmit(final UserAuthenticationData submittedData, final AuthUserFieldValidationListener authUserFieldValidationListener) {
                // Merges into the current attempt instead of resetting it, so login type and
                // social tokens are sent again with the new fields.
                userAuthenticationData.updateUserAuthenticationData(submittedData);

                // The first listener becomes the completion listener of the code step; the second
                // gets the raw auth result and is used only for field errors.
                sendAuthUserServerRequest(
                        new OnServerRequestDoneListener() {
                            @Override
                            public void onSuccess(String url, Object response) {
                                // Runs only after the code is checked, since this listener is
                                // passed on to the code screen.
                                if (verifyCodeListener != null) {
                                    verifyCodeListener.onSuccess(url, response);
                                }

                                // Sent only after the code check succeeds on this registration
                                // path.
                                AnalyticsManager.getInstance(app).sendEventToAnalytics("authentication_code_register", null, null, null);

                            }

                            @Override
                            public void onFailure(String url, BaseServerRequestResponse.ServerRequestFailureResponse error) {
                                if (verifyCodeListener != null) {
                                    verifyCodeListener.onFailure(url, error);
                                }
                            }
                        }
                        , new OnServerRequestDoneListener() {
                            @Override
                            public void onSuccess(String url, Object response) {

                            }

                            @Override
                            public void onFailure(String url, BaseServerRequestResponse.ServerRequestFailureResponse error) {
                                // 111: invalid first name, 112: invalid last name
                                if (error.getErrorId() == 111) {
                                    authUserFieldValidationListener.onFirstNameError(error.getContent());
                                } else if (error.getErrorId() == 112) {
                                    authUserFieldValidationListener.onLastNameError(error.getContent());
                                }
                            }
                        }
                );
            }
        });

        // Set before the fragment is shown, so it is sent on the next request unless the submitted
        // data changes it.
        userAuthenticationData.setNewsletter("1");

        app.getCurrentActivity().pushFragments(newRegisterExtraDetailsFragment, true, true);
    }

    /**
     * caseID tells the code screen whether a phone number came back (0) or not (1).
     */
    private void pushNewVerifyCodeFragment(final int caseID, AuthUserResponse authUserResponse, final OnServerRequestDoneListener responseListener) {
        // SMS retrieval starts only when the current activity is a MainActivity.
        if (app.getCurrentActivity() instanceof MainActivity) {
            ((MainActivity) app.getCurrentActivity()).callSmsRetriever();
        }

        // The extra-details screen is taken off the stack so going back from the code screen does
        // not return to it.
        Fragment registerExtraDetailsFragment = app.getCurrentActivity().getFragmentFromBackStack(NewRegisterExtraDetailsFragment.class.getSimpleName());
        if (registerExtraDetailsFragment instanceof NewRegisterExtraDetailsFragment) {
            app.getCurrentActivity().removeFragmentFromStack(registerExtraDetailsFragment);
        }

        NewVerifyCodeFragment newVerifyCodeFragment = new NewVerifyCodeFragment();

        newVerifyCodeFragment.setOnCodeReceived(new NewVerifyCodeFragment.VerifyCodeFragmentCallback() {
            @Override
            public void onSubmit(String code, NewVerifyCodeFragment.OnWrongCodeListener onWrongCodeListener) {
                // The plain code is kept on the attempt; it is encrypted just below for the
                // validate request, and getAuthUserData would also send it on a later auth
                // request.
                userAuthenticationData.setCode(code);

                try {
                    String encodedCode = BaseEncryption.getInstance().encryptAesString(code);

                    // Uses the token from the latest auth or resend response, so a resend must
                    // finish before the next submit can pass.
                    sendValidateTwoFactorAuthLoginServerRequest(encodedCode, userAuthenticationData.getVerificationToken(), responseListener, onWrongCodeListener );
                } catch (Exception e) {
                    // If encryption throws, no request is sent and the code screen gets no
                    // wrong-code callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResendCode() {
                // Asks the server to resend the code; the reply brings a new verification token.
                sendResendTwoFactorAuthServerRequest();
            }
        });

        Bundle bundle = new Bundle();

        // Without a response only case_id is set; the email field is always empty.
        if (authUserResponse != null) {
            bundle.putString("phone_number", authUserResponse.getCellphone());
            bundle.putString("email_address", "");
            bundle.putString("first_name", authUserResponse.getFirstName());
        }

        // Example: a response with a cellphone gives case 0; with no cellphone, case 1.
        bundle.putInt("case_id", caseID);

        newVerifyCodeFragment.setArguments(bundle);

        app.getCurrentActivity().pushFragments(newVerifyCodeFragment, true, true);
    }

    /**
     * Sends the current verification token and, on success, replaces it with the one returned so
     * the next code check uses it.
     */
    private void sendResendTwoFactorAuthServerRequest() {
        ResendTwoFactorAuthLoginRequest resendTwoFactorAuthLoginRequest = new ResendTwoFactorAuthLoginRequest(app, userAuthenticationData.getVerificationToken(), new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String url, Object response) {
                ResendTwoFactorAuthLoginResponse resendTwoFactorAuthLoginResponse = (ResendTwoFactorAuthLoginResponse) response;

                // Failures leave the old token in place.
                userAuthenticationData.setVerificationToken(resendTwoFactorAuthLoginResponse.getVerificationToken());
            }

            @Override
            public void onFailure(String url, BaseServerRequestResponse.ServerRequestFailureResponse error) {

            }
        });

        app.sendRequest(resendTwoFactorAuthLoginRequest);
    }

    /**
     * Checks the encrypted code against the verification token; on success it hands the login data
     * to LoginManager before notifying responseListener.
     */
    private void sendValidateTwoFactorAuthLoginServerRequest(String encryptCode, String authUserToken, final OnServerRequestDoneListener responseListener, NewVerifyCodeFragment.OnWrongCodeListener onWrongCodeListener) {
        ValidateTwoFactorAuthLoginServerRequest validateTwoFactorAuthLoginServerRequest = new ValidateTwoFactorAuthLoginServerRequest(app, authUserToken, encryptCode, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String url, Object response) {
                AnalyticsManager.getInstance(app).sendEventToAnalytics("login", null, null, null);

                // The cast expects the map shape getResponseMap builds, with the data JSON as text
                // under key 0.
                String jsonDataJSON = (String) ((HashMap) response).get(RESPONSE_MAP_JSON_DATA);

                // Cache data is built now, so the user id comes from the session as it is before
                // this login is handled.
                LoginManager.handleSuccessfulLogin(app, buildSilentLoginCacheData(), jsonDataJSON, new LoginManager.LoginRequestCallback() {
                    @Override
                    public void onLoginSuccess(User user) {

                    }

                    @Override
                    public void onLoginFailure(String errorMessage) {

                    }

                    @Override
                    public void onLoginDismissed() {

                    }
                });

                // Called after handleSuccessfulLogin returns, which is what lets the completion
                // listener unwind the back stack.
                if (responseListener != null) {
                    responseListener.onSuccess(url, response);
                }
            }

            @Override
            public void onFailure(String url, BaseServerRequestResponse.ServerRequestFailureResponse error) {
                // The code screen is told first, then the outer listener; a null error counts as a
                // wrong code.
                if (onWrongCodeListener != null) {
                    // 1499: the activation code has expired
                    if (error != null && error.getErrorId() == 1499 && !error.getContent().isEmpty()) {
                        onWrongCodeListener.onTimePassed(error.getContent());
                    } else {
                        onWrongCodeListener.onWrongCode();
                    }
                }

                if (responseListener != null) {
                    responseListener.onFailure(url, error);
                }
            }
        });

        app.sendRequest(validateTwoFactorAuthLoginServerRequest);
    }

    /**
     * Same request without an extra listener for the raw response.
     */
    public void sendAuthUserServerRequest(final OnServerRequestDoneListener loginCompleteListener) {
        sendAuthUserServerRequest(loginCompleteListener, null);
    }

    /**
     * Sends the current attempt's data. Success stores the verification token and pushes the code
     * screen; error 4001 opens the extra-details screen and 4003 the account-exists dialog.
     * loginCompleteListener is passed along each path and fires only after a code check, while
     * onServerRequestDoneListener gets the raw result.
     */
    public void sendAuthUserServerRequest(final OnServerRequestDoneListener loginCompleteListener, final OnServerRequestDoneListener onServerRequestDoneListener) {
        AuthUserServerRequest authUserServerRequest = new AuthUserServerRequest(app, getAuthUserData(), new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String url, Object response) {
                AuthUserResponse authUserResponse = (AuthUserResponse) response;

                // A null token is stored as empty, so getAuthUserData sends no token on the next
                // request.
                userAuthenticationData.setVerificationToken(authUserResponse.getVerificationToken() != null ? authUserResponse.getVerificationToken() : "");

                // Example: a response with cellphone "0501234567" gives caseID 0; with a null
                // cellphone, 1.
                int caseID = (authUserResponse.getCellphone() != null) ? 0 : 1;

                app.getNewAuthenticationManager().pushNewVerifyCodeFragment(caseID, authUserResponse, new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String url, Object response) {
                        if (loginCompleteListener != null) {
                            loginCompleteListener.onSuccess(url, response);
                        }

                        // Logged after the completion listener has run.
                        AnalyticsManager.getInstance(app).sendEventToAnalytics("authentication_code_login", null, null, null);
                    }

                    @Override
                    public void onFailure(String url, BaseServerRequestResponse.ServerRequestFailureResponse error) {
                        if (loginCompleteListener != null) {
                            loginCompleteListener.onFailure(url, error);
                        }
                    }
                });

                // The extra listener hears of success only after the code screen has been pushed.
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onSuccess(url, response);
                }
            }

            @Override
            public void onFailure(String url, BaseServerRequestResponse.ServerRequestFailureResponse error) {
                // A null error ends here, so the extra listener is not told either.
                if (error == null) {
                    return;
                }

                // Other error codes open no screen, but still reach the extra listener below.
                switch (error.getErrorId()) {
                    // missing mandatory parameters
                    case 4001:
                        // The cast assumes getMissingFields returns an ArrayList, which the
                        // fragment arguments need.
                        ArrayList<String> missingFields = (ArrayList<String>) error.getMissingFields();
                        app.getNewAuthenticationManager().pushNewRegisterExtraDetailsFragment(missingFields, loginCompleteListener);
                        break;
                    // user already exists
                    case 4003:
                        // The dialog resends through the same completion listener if the user
                        // picks a new account.
                        showAccountAlreadyExistsDialog(error.getContent(), loginCompleteListener);
                        break;
                }

                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onFailure(url, error);
                }
            }
        });

        app.sendRequest(authUserServerRequest);
    }

    /**
     * Offers the choice between keeping the existing account and creating a new one.
     */
    private void showAccountAlreadyExistsDialog(final String message, final OnServerRequestDoneListener verifyCodeListener) {
        AccountExistsDialog accountExistsDialog = new AccountExistsDialog(app, message, new AccountExistsDialog.OnLoginMethodSelected() {
            @Override
            public void onContinueWithExisting(AccountExistsDialog dialog) {
                // Continuing with the existing account closes the dialog and pops the top
                // fragment.
                dialog.cancel();
                app.getCurrentActivity().popFragment();
            }

            @Override
            public void onCreateNewAccount(AccountExistsDialog dialog) {
                dialog.cancel();
                // Resends the same attempt with approved continuation "1" to create a new account.
                userAuthenticationData.setApprovedContinuation("1");
                sendAuthUserServerRequest(verifyCodeListener);
            }
        });

        accountExistsDialog.show();
    }

    /**
     * Builds the request from the attempt: each string field goes in only if non-null and
     * non-empty, and the email and code are AES-encrypted first. With null data every field is
     * left unset.
     */
    private AuthUserData getAuthUserData() {

        AuthUserData.Builder authUserDataBuilder = new AuthUserData.Builder();

        if (userAuthenticationData != null) {
            if (userAuthenticationData.getEmail() != null && !userAuthenticationData.getEmail().isEmpty()) {
                String encodedEmail = "";

                try {
                    encodedEmail = BaseEncryption.getInstance().encryptAesString(userAuthenticationData.getEmail());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                authUserDataBuilder.setEmail(encodedEmail);
            }
        }

        if (userAuthenticationData != null) {
            if (userAuthenticationData.getCode() != null && !userAuthenticationData.getCode().isEmpty()) {
                String encodedCode = "";
                try {
                    encodedCode = BaseEncryption.getInstance().encryptAesString(userAuthenticationData.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                authUserDataBuilder.setCode(encodedCode);
            }
        }

        if (userAuthenticationData != null) {

            if (userAuthenticationData.getPhone() != null && !userAuthenticationData.getPhone().isEmpty()) {
                authUserDataBuilder.setCellphone(userAuthenticationData.getPhone());
            }

            if (userAuthenticationData.getFirstName() != null && !userAuthenticationData.getFirstName().isEmpty()) {
                authUserDataBuilder.setFirstName(userAuthenticationData.getFirstName());
            }

            if (userAuthenticationData.getLastName() != null && !userAuthenticationData.getLastName().isEmpty()) {
                authUserDataBuilder.setLastName(userAuthenticationData.getLastName());
            }

            if (userAuthenticationData.getFacebookAccessToken() != null && !userAuthenticationData.getFacebookAccessToken().isEmpty()) {
                authUserDataBuilder.setFacebookAccessToken(userAuthenticationData.getFacebookAccessToken());
            }

            if (userAuthenticationData.getFacebookID() != null && !userAuthenticationData.getFacebookID().isEmpty()) {
                authUserDataBuilder.setFacebookId(userAuthenticationData.getFacebookID());
            }

            if (userAuthenticationData.getDeviceToken() != null && !userAuthenticationData.getDeviceToken().isEmpty()) {
                authUserDataBuilder.setDeviceToken(userAuthenticationData.getDeviceToken());
            }

            // The verification token from an earlier response is sent back as the request token.
            if (userAuthenticationData.getVerificationToken() != null && !userAuthenticationData.getVerificationToken().isEmpty()) {
                authUserDataBuilder.setToken(userAuthenticationData.getVerificationToken());
            }

            if (userAuthenticationData.getGoogleId() != null && !userAuthenticationData.getGoogleId().isEmpty()) {
                authUserDataBuilder.setGoogleId(userAuthenticationData.getGoogleId());
            }

            if (userAuthenticationData.getGoogleIdToken() != null && !userAuthenticationData.getGoogleIdToken().isEmpty()) {
                authUserDataBuilder.setGoogleIdentityToken(userAuthenticationData.getGoogleIdToken());
            }

            if (userAuthenticationData.getGoogleServerAuthCode() != null && !userAuthenticationData.getGoogleServerAuthCode().isEmpty()) {
                authUserDataBuilder.setGoogleServerAuthCode(userAuthenticationData.getGoogleServerAuthCode());
            }

            if (userAuthenticationData.getTerms() != null && !userAuthenticationData.getTerms().isEmpty()) {
                authUserDataBuilder.setTerms(userAuthenticationData.getTerms());
            }

            if (userAuthenticationData.getNewsletter() != null && !userAuthenticationData.getNewsletter().isEmpty()) {
                authUserDataBuilder.setNewsletter(userAuthenticationData.getNewsletter());
            }

            // Login type is set whenever data exists, as it is an int with no empty case.
            authUserDataBuilder.setLoginType(userAuthenticationData.getLoginType());

            if (userAuthenticationData.getApprovedContinuation() != null && !userAuthenticationData.getApprovedContinuation().isEmpty()) {
                authUserDataBuilder.setApprovedContinuation(userAuthenticationData.getApprovedContinuation());
            }
        }

        return authUserDataBuilder.build();
    }

    /**
     * Copies the fields needed to log in again later; the login type is stored as text, so
     * LOGIN_TYPE_GOOGLE becomes "2".
     */
    private SilentLoginCacheData buildSilentLoginCacheData() {
        SilentLoginCacheData.Builder silentLoginCacheDataBuilder = new SilentLoginCacheData.Builder();
        silentLoginCacheDataBuilder.setLoginType(userAuthenticationData.getLoginType() + "");

        // The user id is included only when the whole session chain is non-null.
        if (app.getCurrentSessionData() != null &&
                app.getCurrentSessionData().getUser() != null &&
                app.getCurrentSessionData().getUser().getUserId() != null) {
            silentLoginCacheDataBuilder.setUserID(app.getCurrentSessionData().getUser().getUserId());
        }

        // Unlike getAuthUserData, empty strings are kept here; only nulls are skipped.
        if (userAuthenticationData.getEmail() != null) {
            silentLoginCacheDataBuilder.setEmail(userAuthenticationData.getEmail());
        }

        if (userAuthenticationData.getFacebookID() != null) {
            silentLoginCacheDataBuilder.setFacebookId(userAuthenticationData.getFacebookID());
        }

        if (userAuthenticationData.getFacebookAccessToken() != null) {
            silentLoginCacheDataBuilder.setFacebookAccessToken(userAuthenticationData.getFacebookAccessToken());
        }

        if (userAuthenticationData.getGoogleId() != null) {
            silentLoginCacheDataBuilder.setGoogleId(userAuthenticationData.getGoogleId());
        }

        return silentLoginCacheDataBuilder.build();
    }

    /**
     * The only place a new attempt object is created; every entry point calls it before filling
     * fields, except the extra-details path.
     */
    private void resetAuthenticationData() {
        userAuthenticationData = new UserAuthenticationData();
    }

    /**
     * Set on the login-or-register screen, one method per sign-in button.
     */
    public interface OnLoginOrRegisterClick {
        void onEmailSubmit(String email);

        void onFacebookSubmit();

        void onGmailSubmit();
    }

    public int getLoginType() {
        return userAuthenticationData.getLoginType();
    }

    public void setLoginType(int loginType) {
        this.userAuthenticationData.setLoginType(loginType);
    }

    /**
     * Set on the extra-details screen; the validation listener gets per-field errors back from the
     * server.
     */
    public interface OnExtraDetailsSubmit {
        void onExtraDetailsSubmit(UserAuthenticationData submittedData, AuthUserFieldValidationListener authUserFieldValidationListener);
    }

    public interface AuthUserFieldValidationListener {
        void onFirstNameError(String errorMessage);

        void onLastNameError(String errorMessage);
    }

    /**
     * Returns the live object, so changes made by callers are sent on the next request.
     */
    public UserAuthenticationData getUserAuthenticationData() {
        return userAuthenticationData;
    }

    /**
     * Only delegates; Google results travel through MainActivity instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public MainActivity.OnGoogleSignInListener getOnGoogleSignInListener() {
        return onGoogleSignInListener;
    }

    /******* AUTH USER *******/
    public void doLoginUserResponse(String Url, JSONObject json, BaseApplication application, OnServerRequestDoneListener onServerRequestDoneListener) {
        // Treats the response as success when it reports success or the MISSING_ACTIVATION status;
        // then it builds the response map, passes it to the listener and registers for push
        // notifications. Either way the progress dialog is hidden at the end.
        GeneralResponse generalResponse = new GeneralResponse(json);
        LoggingHelper.d("login response received");

        // Example: a status of -20 still takes the success path, and the map carries "-20" under
        // key -20 so the receiver can tell the case apart.
        if (generalResponse.isSuccess() || generalResponse.getStatus() == MISSING_ACTIVATION) {
            HashMap<Integer, String> responseMap = getResponseMap(json);
            LoggingHelper.d("responseMap built");

            if (onServerRequestDoneListener != null) {
                onServerRequestDoneListener.onSuccess(Url, responseMap);
            }
            // Push registration runs only on this success path, after the listener has returned.
            App.getInstance().getFcmTokenManager().registerPushNotification();
        } else {
            if (onServerRequestDoneListener != null) {
                onServerRequestDoneListener.onFailure(Url, generalResponse.getServerRequestFailureResponse());
            }
        }
        // Finishing any kind of progress dialog
        DialogHelper.hideProgressDialog(application.getCurrentActivity());
    }

    /**
     * Returns three text entries: the data JSON under key 0, the pin code under key 1 and the
     * response status under MISSING_ACTIVATION.
     */
    protected HashMap<Integer, String> getResponseMap(final JSONObject json) {
        // Reads the "data" object, passing the whole response as the third argument.
        JSONObject jsonData = Parser.jsonParse(json, "data", json);
        LoggingHelper.entering();

        GeneralResponse generalResponse = new GeneralResponse(json);
        HashMap<Integer, String> responseMap = new HashMap<>();
        // When getPinCode returns null, String.valueOf gives the text "null", so key 1 is never
        // absent.
        String pinCode = String.valueOf(getPinCode(jsonData));
        responseMap.put(RESPONSE_MAP_PIN_CODE, pinCode);
        responseMap.put(RESPONSE_MAP_JSON_DATA, jsonData.toString());
        responseMap.put(MISSING_ACTIVATION, generalResponse.getStatus() + "");
        return responseMap;
    }

    /**
     * Returns the "pin_code" string, or null if the key is missing or cannot be read.
     */
    protected String getPinCode(JSONObject jsonData) {
        String pinCode = null;
        try {
            if (jsonData.has("pin_code")) {
                pinCode = jsonData.getString("pin_code");
            }
        } catch (JSONException e) {
            // A parse error is saved by FileUtils and the method returns null.
            FileUtils.saveException(e, LoggingHelper.getMethodName());
        }
        return pinCode;
    }

    /**
     * Returns the fixed SORT_ORDER value from the getSortOrder hook.
     */
    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }
}
