/*
 * Runs user sign-in: it shows an authentication screen, collects email, Google or Facebook
 * credentials into a shared UserAuthenticationData, and sends them to the server. A successful
 * auth request opens a code-verification screen, whose code is encrypted and validated. A login
 * conflict opens an account-exists choice, and missing fields open a registration screen. After
 * validation the user is cached for silent login and published to the user manager, and ongoing
 * orders, plus wallet data when coming from the order flow, are fetched. Every login method resets
 * userAuthenticationData before filling it, because all steps read and write that one object.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.mcdonalds.data.Facebook
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.BaseFacebookManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.data.UserAuthenticationData
import il.co.calrivia.mcdonalds.fragments.AccountExistsFragment
import il.co.calrivia.mcdonalds.fragments.AuthenticationFragment
import il.co.calrivia.mcdonalds.fragments.RegistrationDetailsFragment
import il.co.calrivia.mcdonalds.fragments.VerifyCodeFragment
import il.co.calrivia.mcdonalds.fragments.VerifyCodeFragment.OnWrongCodeListener
import il.co.calrivia.mcdonalds.server_request_data.ResendTwoFactorAuthLoginRequestData
import il.co.calrivia.mcdonalds.server_request_data.ValidateTwoFactorRequestData
import il.co.calrivia.mcdonalds.server_requests.AuthUserRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserLastOrdersServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserMcWalletRequest
import il.co.calrivia.mcdonalds.server_requests.ResendTwoFactorAuthLoginRequest
import il.co.calrivia.mcdonalds.server_requests.SilentLoginRequest
import il.co.calrivia.mcdonalds.server_requests.ValidateTwoFactorRequest
import il.co.calrivia.mcdonalds.server_responses.AuthUserResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserLastOrdersResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserMcWalletResponse
import il.co.calrivia.mcdonalds.server_responses.ResendTwoFactorAuthLoginResponse
import il.co.calrivia.mcdonalds.server_responses.SilentLoginResponse
import il.co.calrivia.mcdonalds.server_responses.ValidateTwoFactorResponse
import il.co.calrivia.mcdonalds.utils.SharedPreferencesHandler
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.singleton_holders.SingletonHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the sign-in state and flow for the app; screens and server callbacks route back into it
 * through app().
 */
class AuthenticationManager : McBaseManager() {

    /**
     * The companion passes the no-argument constructor reference to SingletonHolder, so callers
     * can get the manager through the companion.
     */
    companion object : SingletonHolder<AuthenticationManager>(::AuthenticationManager)

    /**
     * Set every time the authentication screen is pushed and read in onActivityResult, because the
     * Google result arrives there, outside the fragment callback that knew the listener; while
     * null, a Google result sends no auth request.
     */
    var googleLoginAuthenticationListener: AuthenticationListener? = null

    /**
     * The one credentials object every request and callback reads; only this class can replace it,
     * which resetUserAuthenticationData does, while its fields are written from the fragment
     * callbacks and server responses.
     */
    var userAuthenticationData = UserAuthenticationData()
        private set

    var attemptLogin : AuthenticationListener? = null

    /**
     * Builds the authentication screen and wires its three login buttons so that each one fills
     * userAuthenticationData and then calls sendAuthUserRequest with the caller's listener.
     */
    private fun pushAuthenticationFragment(authenticationListener: AuthenticationListener) {
        val authenticationFragment = AuthenticationFragment()
        googleLoginAuthenticationListener = authenticationListener

        authenticationFragment.authFragmentListener =
            object : AuthenticationFragment.AuthFragmentListener {
                // Starts from fresh data so fields left over from an earlier Google or Facebook
                // attempt are not sent with the email.
                override fun onEmailAuth(email: String) {
                    resetUserAuthenticationData()
                    userAuthenticationData.loginType = UserAuthenticationData.LoginType.EMAIL
                    userAuthenticationData.email = email
                    // Starts at "0"; the account-exists path changes it to "1" before resending
                    // the same request.
                    userAuthenticationData.approvedContinuation = "0"
                    sendAuthUserRequest(authenticationListener)
                }

                override fun onGoogleAuth() {
                    // Asks for both an ID token and a server auth code for the same server client
                    // id; the true argument forces a code that can be exchanged for a refresh
                    // token.
                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(
                            app().resources.getString(R.string.server_client_id)
                        )
                        .requestEmail()
                        .requestServerAuthCode(
                            app().resources.getString(R.string.server_client_id),
                            true
                        )
                        .build()

                    // Without a current activity the client stays null, and the sign-out and
                    // sign-in steps below do nothing.
                    val googleSignInClient = app().currentActivity?.let {
                        GoogleSignIn.getClient(
                            it,
                            gso
                        )
                    }
                    // Signing out first clears the previously chosen Google account, so the
                    // sign-in intent asks the user to pick an account again instead of reusing the
                    // last one.
                    googleSignInClient?.signOut()

                    // The result comes back in onActivityResult with request code 2705
                    googleSignInClient?.signInIntent?.let {
                        app().currentActivity?.startActivityForResult(
                            it,
                            2705
                        )
                    }
                }

                override fun onFacebookAuth() {
                    // The listener is registered before login() so the callback is in place when
                    // the result arrives, and it removes itself on success or cancel so repeated
                    // taps do not pile up listeners.
                    app().facebookManager.addOnFaceBookLoginSuccessListener(object :
                        BaseFacebookManager.OnFacebookLoginSuccessListener {
                        override fun onFacebookLoginSuccess(facebookLoginResponse: Facebook) {
                            resetUserAuthenticationData()
                            userAuthenticationData.loginType =
                                UserAuthenticationData.LoginType.FACEBOOK
                            facebookLoginResponse?.let {
                                userAuthenticationData.firstName = it.firstName.orEmpty()
                                userAuthenticationData.lastName = it.lastName.orEmpty()
                                userAuthenticationData.email = it.email.orEmpty()
                                userAuthenticationData.facebookAccessToken = it.accessToken.orEmpty()
                                userAuthenticationData.facebookID = it.userId.orEmpty()
                                sendAuthUserRequest(authenticationListener)
                                app().facebookManager.removeOnFaceBookLoginSuccessListener(this)
                            }
                        }

                        override fun onFacebookLoginCancel() {
                            app().facebookManager.removeOnFaceBookLoginSuccessListener(this)
                        }
                    })
                    app().facebookManager.login()
                }
            }

        // Options for the authentication screen differ from those used for the verification
        // screen, which passes three flags.
        val pushOption = PushFragmentOption(true, true, false, true)
        app().currentActivity?.pushFragment(
            authenticationFragment,
            pushOption
        )
    }

    /**
     * Handles the Google sign-in result started from onGoogleAuth; other request codes only reach
     * the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2705) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)

            try {
                // getResult throws ApiException when sign-in fails or is cancelled; the catch
                // below only prints it, so the flow simply stops without a server request.
                val account = task.getResult(ApiException::class.java)
                account?.let {
                    // Data is reset and then filled from the Google account; missing names, email
                    // or auth code become empty strings.
                    resetUserAuthenticationData()
                    app().authenticationManager.userAuthenticationData.loginType =
                        UserAuthenticationData.LoginType.EMAIL
                    app().authenticationManager.userAuthenticationData.firstName =
                        it.givenName.orEmpty()
                    app().authenticationManager.userAuthenticationData.lastName =
                        it.familyName.orEmpty()
                    app().authenticationManager.userAuthenticationData.email = it.email.orEmpty()
                    app().authenticationManager.userAuthenticationData.googleIdToken =
                        "${account.idToken}"
                    app().authenticationManager.userAuthenticationData.googleId =
                        "${account.id}"
                    app().authenticationManager.userAuthenticationData.googleServerAuthCode =
                        it.serverAuthCode.orEmpty()
                    // isFromGoogle is passed so that a missing-fields reply opens the registration
                    // screen in Google mode.
                    googleLoginAuthenticationListener?.let { listener ->
                        sendAuthUserRequest(listener, isFromGoogle = true)
                    }
                }
            } catch (e: ApiException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the current userAuthenticationData to the server and branches on the reply: success
     * leads to code verification, a login conflict leads to the account-exists choice, and missing
     * fields lead to registration. The optional authUserListener is told the outcome after this
     * internal handling, for success and for every failure.
     */
    fun sendAuthUserRequest(
        authenticationListener: AuthenticationListener,
        authUserListener: OnServerRequestDoneListener<AuthUserRequest, AuthUserResponse>? = null,
        isFromGoogle: Boolean = false
    ) {
        val authUserRequest = AuthUserRequest(
            userAuthenticationData,
            object :
                OnServerRequestDoneListener<AuthUserRequest, AuthUserResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: AuthUserRequest,
                    authUserResponse: AuthUserResponse
                ) {
                    // The token must be stored before the verification screen appears, because
                    // both code submission and code resend read it from userAuthenticationData.
                    userAuthenticationData.verificationToken =
                        authUserResponse.verificationToken

                    pushVerifyCodeFragment(authUserResponse, authenticationListener)

                    AnalyticsManager.getInstance().sendEventToAnalytics("authentication_code_login", null, null, null)

                    authUserListener?.onSuccess(requestName, baseServerRequest, authUserResponse)
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: AuthUserRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {
                    serverRequestFailure.let {
                        // Only these two error ids change the screen; any other failure just
                        // reaches authUserListener.
                        if (it.errorId == AuthUserRequest.AuthUserErrorCodes.LOGIN_CONFLICT.errorId) {
                            showAccountAlreadyExistsFragment(
                                userAuthenticationData.firstName,
                                serverRequestFailure.content,
                                object : AccountExistsFragment.OnLoginMethodSelected {
                                    // Pops the account-exists screen before resending;
                                    // isFromGoogle and authUserListener are passed on, so the
                                    // retry behaves like the first call.
                                    override fun onContinueWithExisting(frag: AccountExistsFragment) {
                                        app().currentActivity?.popFragment()
                                        // Sets the approval flag, returns to the previous screen and
                                        // resends the auth request with the same data.
                                        userAuthenticationData.approvedContinuation = "1"
                                        sendAuthUserRequest(authenticationListener, authUserListener, isFromGoogle)
                                    }

                                    override fun onCreateNewAccount(frag: AccountExistsFragment) {
                                        // Starting a new account clears the whole back stack and
                                        // shows a new AuthenticationFragment with the original
                                        // listener reattached.
                                        app().currentActivity?.clearAllFragmentsBackStack()
                                        pushAuthenticationFragment(authenticationListener)
                                    }
                                })
                        } else if (it.errorId == AuthUserRequest.AuthUserErrorCodes.MISSING_FIELDS.errorId) {
                            // The server's list of missing fields is kept on the shared data
                            // before the registration screen is pushed.
                            userAuthenticationData.missingFields = it.missingFields
                            pushRegistrationDetailsFragment(isFromGoogle, authenticationListener)
                        }
                    }

                    authUserListener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }
            })

        app().requestManager.addToRequestQueue(authUserRequest)
    }

    /**
     * The registration screen gets the original listener so a login finished from there reaches
     * the same caller.
     */
    private fun pushRegistrationDetailsFragment(
        isFromGoogle: Boolean = false,
        authenticationListener: AuthenticationListener
    ) {
        val registrationDetailsFragment =
            RegistrationDetailsFragment(isFromGoogle, authenticationListener)

        app().currentActivity?.pushFragment(registrationDetailsFragment)
    }

    /**
     * Shows the conflict screen with the server's message; a null name leaves the fragment's own
     * name value unchanged.
     */
    fun showAccountAlreadyExistsFragment(
        name: String?,
        message: String,
        onLoginMethodSelected: AccountExistsFragment.OnLoginMethodSelected
    ) {
        val accountExistsFragment = AccountExistsFragment()

        name?.let {
            accountExistsFragment.name = it
        }
        accountExistsFragment.errorText = message
        accountExistsFragment.onLoginMethodSelected = onLoginMethodSelected
        app().currentActivity?.pushFragment(accountExistsFragment)
    }

    /**
     * Shows the code entry screen for the phone number in the auth response. Its callback links
     * code submission to sendValidateTwoFactorRequest and resend to
     * sendResendTwoFactorAuthServerRequest.
     */
    fun pushVerifyCodeFragment(
        authUserResponse: AuthUserResponse,
        authenticationListener: AuthenticationListener
    ) {
        val verifyCodeFragment = VerifyCodeFragment()

        verifyCodeFragment.name = authUserResponse.firstName
        verifyCodeFragment.sentTo =
            authUserResponse.cellphone
        verifyCodeFragment.subTitle = app().appManager.translations.getTranslation(
            "mobile_verification_code_second_title"
        )
        verifyCodeFragment.verifyCodeFragmentCallback =
            object : VerifyCodeFragment.VerifyCodeFragmentCallback {
                override fun onSubmit(code: String, onWrongCodeListener: OnWrongCodeListener) {
                    // The plain code is kept on the shared data, while only the AES-encrypted copy
                    // is sent for validation.
                    userAuthenticationData.code = code

                    val encryptedCode = BaseEncryption.getInstance().encryptAes(code)

                    // If no verification token is stored, submitting does nothing and no request
                    // is sent.
                    userAuthenticationData.verificationToken?.let {
                        sendValidateTwoFactorRequest(
                            encryptedCode, it, authenticationListener,
                            authUserResponse.isRegistration,
                            onWrongCodeListener
                        )
                    }
                }

                override fun onResendCode() {
                    // A successful resend replaces the stored token, so the next submit validates
                    // against the new token.
                    sendResendTwoFactorAuthServerRequest()
                }
            }

        val pushFragmentOption = PushFragmentOption(true, true, false)
        app().currentActivity?.pushFragment(verifyCodeFragment, pushFragmentOption)
    }

    /**
     * Checks the encrypted code against the verification token. On success it caches the user for
     * silent login, tells the caller whether this was a registration, and runs onUserLoggedIn. On
     * failure it reports back to the code screen.
     */
    fun sendValidateTwoFactorRequest(
        encryptedCode: String,
        token: String,
        authenticationListener: AuthenticationListener,
        didRegister: Boolean,
        onWrongCodeListener: OnWrongCodeListener
    ) {
        val validateTwoFactorRequestData = ValidateTwoFactorRequestData(encryptedCode, token)

        val validateTwoFactorRequest = ValidateTwoFactorRequest(
            validateTwoFactorRequestData,
            object :
                OnServerRequestDoneListener<ValidateTwoFactorRequest, ValidateTwoFactorResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: ValidateTwoFactorRequest,
                    validateTwoFactorResponse: ValidateTwoFactorResponse
                ) {
                    AnalyticsManager.getInstance().sendEventToAnalytics("login", null, null, null)

                    // Credentials are saved for silent login before the caller is notified, so
                    // they are in place for the next app start.
                    app().userCacheManager.saveSilentLoginInfo(
                        validateTwoFactorResponse.user,
                        userAuthenticationData
                    )

                    authenticationListener.onLoggedIn(
                        validateTwoFactorResponse.user,
                        didRegister
                    )
                    onUserLoggedIn(validateTwoFactorResponse.user)
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: ValidateTwoFactorRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {
                    serverRequestFailure.let {
                        // Error id 1499 with non-empty content shows the server's own text; any
                        // other failure, including 1499 with empty content, is shown as a wrong
                        // code.
                        if (it.errorId == 1499 && it.content.isNotEmpty()) {
                            onWrongCodeListener.onServerError(it.content)
                        } else {
                            onWrongCodeListener.onWrongCode()
                        }
                    }
                }
            })


        app().requestManager.addToRequestQueue(validateTwoFactorRequest)
    }

    /**
     * Called during startup: it reads cached silent-login data on the main dispatcher and, if
     * usable, logs in without user input. The startup manager is advanced after success, after
     * failure, or right away when no usable data exists, so startup never waits on a missing
     * login.
     */
    fun attemptSilentLogin() {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            val silentLoginRequestData = app().userCacheManager.getSilentLoginRequestDataSuspended()

            // All three cached values must be non-empty; for example, a stored token with an empty
            // userID skips the request and moves startup on.
            val shouldAttemptSilentLogin = silentLoginRequestData.silentLoginToken.isNotEmpty() &&
                    silentLoginRequestData.loginType.isNotEmpty() &&
                    silentLoginRequestData.userID.isNotEmpty()

            if (shouldAttemptSilentLogin) {
                val request = SilentLoginRequest(
                    silentLoginRequestData,
                    object : OnServerRequestDoneListener<SilentLoginRequest, SilentLoginResponse> {
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: SilentLoginRequest,
                        silentLoginResponse: SilentLoginResponse
                    ) {
                        onUserLoggedIn(silentLoginResponse.user)
                        app().userManager.user = silentLoginResponse.user
                        app().userManager.userLiveData.postValue(silentLoginResponse.user)
                        app().startUpManager.jumpToNextStep()
                    }

                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: SilentLoginRequest,
                        serverRequestFailure: ServerRequestFailureResponse
                    ) {
                        app().startUpManager.jumpToNextStep()
                    }
                })

                app().requestManager.addToRequestQueue(request)
            } else {
                app().startUpManager.jumpToNextStep()
            }

        }

    }

    /**
     * Shared post-login work for code validation and silent login: it publishes the user, removes
     * the sign-in screens from the stack, registers for push, and refreshes ongoing orders.
     */
    fun onUserLoggedIn(user: User) {
        // The rewards popup for logging in is requested only when order-flow enrollment is unset
        // or false.
        if (app().orderManager.isOrderFlowEnrolled.value == null || app().orderManager.isOrderFlowEnrolled.value == false) {
            app().blingsManager.sendGetRewardsForLoginPopup()
        }
        app().userManager.user = user
        app().userManager.userLiveData.postValue(user)

        // Removing both screens by class name returns the user to whatever was shown before
        // sign-in began.
        app().currentActivity?.removeFragmentFromStack(AuthenticationFragment::class.java.name)
        app().currentActivity?.removeFragmentFromStack(VerifyCodeFragment::class.java.name)

        app().fcmTokenManager.registerPushNotification()

        syncOnGoingOrders()

        // The wallet is fetched only when the login started from the order flow; a successful
        // reply marks the wallet active and stores its total on the current user.
        if (app().orderManager.isComingFromOrderFlow.value == true) {
            val request = GetUserMcWalletRequest(object :
                OnServerRequestDoneListener<GetUserMcWalletRequest, GetUserMcWalletResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GetUserMcWalletRequest,
                    baseResponse: GetUserMcWalletResponse
                ) {
                    app().userManager.user?.isMcWalletActive = true
                    app().userManager.user?.mcWalletBalance = baseResponse.total
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: GetUserMcWalletRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {

                }
            })

            app().requestManager.addToRequestQueue(request)
        }
    }

    /**
     * Rebuilds the ongoing-orders state from the server's last orders. Only active orders are
     * kept, in response order, in a map keyed by orderIdForServer. For example, orders A active, B
     * inactive and C active give the map {A, C} and a counter of 2.
     */
    private fun syncOnGoingOrders() {
        val request = GetUserLastOrdersServerRequest(RequestOptions(false),
            object :
                OnServerRequestDoneListener<GetUserLastOrdersServerRequest, GetUserLastOrdersResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GetUserLastOrdersServerRequest,
                    baseResponse: GetUserLastOrdersResponse
                ) {

                    val pendingDeliveryOrders = linkedMapOf<String, Order>()
                    var onGoingOrdersCounter = 0

                    val sharedPrefs = SharedPreferencesHandler(app())

                    baseResponse.orders.forEach { order ->
                        if (order.isActive) {
                            pendingDeliveryOrders[order.orderIdForServer] = order
                            onGoingOrdersCounter++
                        }
                    }

                    // The counter is stored in shared preferences next to the live data update.
                    sharedPrefs.updateOnGoingOrdersCounter(onGoingOrdersCounter)
                    app().orderManager.ongoingOrdersLiveData.value = pendingDeliveryOrders
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: GetUserLastOrdersServerRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {

                }
            })

        app().requestManager.addToRequestQueue(request)
    }

    /**
     * Replaces the object instead of clearing its fields, so a request already built with the old
     * object keeps the values it was given.
     */
    fun resetUserAuthenticationData() {
        userAuthenticationData = UserAuthenticationData()
    }

    /**
     * Asks the server to send a new code for the current verification token and, if none is
     * stored, sends nothing; a success stores the returned token for later validation.
     */
    fun sendResendTwoFactorAuthServerRequest() {
        userAuthenticationData.verificationToken?.let {


            val request =
                ResendTwoFactorAuthLoginRequest(
                    ResendTwoFactorAuthLoginRequestData(it),
                    object :
                        OnServerRequestDoneListener<ResendTwoFactorAuthLoginRequest, ResendTwoFactorAuthLoginResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: ResendTwoFactorAuthLoginRequest,
                            baseResponse: ResendTwoFactorAuthLoginResponse
                        ) {
                            userAuthenticationData.verificationToken = baseResponse.verificationToken
                        }

                        override fun onFailure(
                            requestName: String,
                            baseServerRequest: ResendTwoFactorAuthLoginRequest,
                            serverRequestFailure: ServerRequestFailureResponse
                        ) {

                        }
                    })

            app().requestManager.addToRequestQueue(request)
        }
    }

    /**
     * Entry point for screens that need a logged-in user. It clears old credentials and wraps the
     * caller's listener so the sign-in screens are cleaned up before the caller hears of the
     * login.
     */
    fun startAuthenticationFlow(
        authenticationListener: AuthenticationListener,
        shouldPopBack: Boolean
    ) {
        resetUserAuthenticationData()
        app().currentActivity?.let { baseActivity ->
            pushAuthenticationFragment(object : AuthenticationListener {
                override fun onLoggedIn(user: User, didRegister: Boolean) {
                    // With shouldPopBack, the stack pops back to the fragment showing at login
                    // time, found by its simple class name; otherwise only the authentication and
                    // verification screens are removed.
                    if (shouldPopBack) {
                        baseActivity.fragmentShowing?.let {
                            baseActivity.popToFragment(it.javaClass.simpleName)
                        }
                    } else {
                        baseActivity.removeFragmentFromStack(AuthenticationFragment::class.java.name)
                        baseActivity.removeFragmentFromStack(VerifyCodeFragment::class.java.name)
                    }

                    authenticationListener.onLoggedIn(user, didRegister)
                }
            })
        }
    }

    /**
     * Receives the logged-in user and whether the server flagged the flow as a registration.
     */
    interface AuthenticationListener {
        fun onLoggedIn(user: User, didRegister: Boolean)
    }
}
