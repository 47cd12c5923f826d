/*
 * Wraps Facebook login for the app and turns a completed login into a Facebook data object that is
 * passed to registered listeners. The chain runs as follows: init registers facebookCallback with
 * the SDK, login starts the SDK flow from the current activity, and the host must forward activity
 * results to onActivityResult so the callback manager can fire. On success, a Graph "me" request
 * runs asynchronously, and its JSON, or its absence, becomes either a success or a cancel event
 * for every listener. init does nothing unless the app manifest metadata declares a Facebook
 * application id.
 */
package il.co.calrivia.managers

import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import il.co.calrivia.mcdonalds.data.Facebook
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DeviceUtils
import il.co.calrivia.utils.LoggingHelper
import org.json.JSONObject

class BaseFacebookManager : BaseManager() {

    private var callbackManager: CallbackManager? = null
    /**
     * Stays null until init completes, so adding or removing listeners before then, or in an app
     * without the Facebook id, has no effect. Being a set, it holds each listener at most once.
     */
    private var onFaceBookLoginSuccessListeners: MutableSet<OnFacebookLoginSuccessListener>? = null

    /**
     * Logs out first so every login starts a fresh permission flow instead of reusing an existing
     * session. Nothing starts if there is no current activity.
     */
    fun login() {
        val loginManager = LoginManager.getInstance()
        loginManager.logOut()
        app().currentActivity?.let {
            loginManager.logInWithReadPermissions(it, mutableListOf("public_profile", "email"))
        }
    }

    fun logout() {
        val loginManager = LoginManager.getInstance()
        loginManager.logOut()
    }

    override fun init() {
        if (!app().metaData.containsKey("com.facebook.sdk.ApplicationId")) {
            return
        }
        FacebookSdk.fullyInitialize()
        onFaceBookLoginSuccessListeners = HashSet()
        AppEventsLogger.activateApp(app())
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
        DeviceUtils.logKeyHash(app())
    }

    /**
     * A null Graph response is reported to listeners as a cancel. Otherwise the current access
     * token, when present and non-empty, is attached to the parsed profile before it is delivered.
     */
    private fun onFacebookLoginResponse(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            val login = Facebook(jsonObject)
            val currentAccessToken = AccessToken.getCurrentAccessToken()
            var token: String? = null
            if (currentAccessToken != null) {
                token = currentAccessToken.token
            }
            if (token != null && !"".equals(token, ignoreCase = true)) {
                login.setAccessToken(token)
            }
            onFaceBookLoginSuccessListeners?.forEach {
                it.onFacebookLoginSuccess(login)
            }
        } else {
            onFaceBookLoginSuccessListeners?.forEach {
                it.onFacebookLoginCancel()
            }
        }
    }

    fun addOnFaceBookLoginSuccessListener(onFaceBookLoginSuccessListener: OnFacebookLoginSuccessListener) {
        onFaceBookLoginSuccessListeners?.add(onFaceBookLoginSuccessListener)
    }

    fun removeOnFaceBookLoginSuccessListener(onFaceBookLoginSuccessListener: OnFacebookLoginSuccessListener) {
        onFaceBookLoginSuccessListeners?.remove(onFaceBookLoginSuccessListener)
    }

    /**
     * Cancel and error are reported to listeners in the same way, as onFacebookLoginCancel, so
     * listeners cannot tell the two apart.
     */
    private val facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            val accessToken = loginResult.accessToken
            val request = GraphRequest.newMeRequest(accessToken) { jsonObject, _ -> onFacebookLoginResponse(jsonObject) }
            val parameters = Bundle()
            // Requests these profile fields, with the large picture variant, from the Graph "me"
            // endpoint.
            parameters.putString("fields", "id,first_name,last_name,email,gender,picture.type(large),birthday")
            request.parameters = parameters
            request.executeAsync()
        }

        override fun onCancel() {
            LoggingHelper.e("facebook cancel")
            onFaceBookLoginSuccessListeners!!.forEach {
                it.onFacebookLoginCancel()
            }
        }

        override fun onError(e: FacebookException) {
            LoggingHelper.e("facebook error")
            onFaceBookLoginSuccessListeners!!.forEach {
                it.onFacebookLoginCancel()
            }
        }
    }

    interface OnFacebookLoginSuccessListener {
        fun onFacebookLoginSuccess(facebookLoginResponse: Facebook)
        fun onFacebookLoginCancel()
    }

    /**
     * The callback manager only receives results once init has created it; before then only the
     * base handling runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Clears the shared singleton before running the base reset.
     */
    override fun reset() {
        resetInstance()
        super.reset()
    }

    companion object : SingletonHolder<BaseFacebookManager>(::BaseFacebookManager)
}
