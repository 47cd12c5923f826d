/*
 * Prepares, sends and follows up server requests, and turns their results into UI: a progress
 * dialog, message and error dialogs, and listener callbacks. addToRequestQueue adds a tag, user
 * agent, token, cache and language parameters to each request and registers the internal
 * done-listener on it. It then runs sendRequest on a one-thread executor, waits up to the timeout,
 * and retries if the wait runs out. sendRequest builds a GET for method type 1 and a form POST
 * otherwise, and hands the call to SendRequestCallback. The internal listener clears the
 * pending-request entry and hides the progress dialog, then shows a message or picks an error
 * dialog. The OkHttp client and the cookies property share one CookieManager, and the companion
 * holds the manager as a singleton.
 */
package il.co.calrivia.managers

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.data.ApiCallLog
import il.co.calrivia.data.BaseSessionData
import il.co.calrivia.data.ExceptionalMethodTimeoutArr
import il.co.calrivia.dialog_fragments.BaseDialogFragment
import il.co.calrivia.interfaces.IWebView
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.LoggingHelper
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Overrides cocCookieList and baseHostUrl, and reset from BaseManager.
 */
open class BaseRequestManager : BaseManager(), IWebView {

    // region parameters
    private val baseServerRequestMap = HashMap<String, BaseServerRequest>()
    /**
     * A set, so a listener added twice is called once; onPositiveDialogClick notifies it for error
     * ids in registrationErrorList.
     */
    private val onLoginErrorRequestListenersSet: MutableSet<OnLoginErrorRequestListener> = mutableSetOf()
    /**
     * notifyOnDialogErrorClick calls these only when onPositiveDialogClick did not handle the
     * error id itself.
     */
    private val onDialogErrorClickListenersSet: MutableSet<OnDialogErrorClickListener> = mutableSetOf()

    /**
     * Outside listeners hear only about successes, through notifyOnServerRequestDoneListeners;
     * failures are not passed on to them. Being a list, a listener added twice is called twice.
     */
    private val onServerRequestDoneListenerList: MutableList<OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse>> =
        mutableListOf()

    /**
     * Built once in init with a cookie jar backed by cookieManager, so cookies the server sets are
     * sent back on later calls.
     */
    private var okHttpClient: OkHttpClient
    /**
     * The cookies property and cocCookieList both read this store.
     */
    val cookieManager: CookieManager
    /**
     * Prefix of fullBaseUrl.
     */
    open var baseUrl: String = ""

    /**
     * Evaluated once, when the manager is constructed. It uses whatever name
     * LoggingHelper.getMethodName() returns at that moment, and falls back to 10.
     * addToRequestQueue treats the value as seconds to wait for sendRequest.
     */
    private val timeout: Int? =
        if (ExceptionalMethodTimeoutArr.map.containsKey(LoggingHelper.getMethodName())) {
            ExceptionalMethodTimeoutArr.map[LoggingHelper.getMethodName()]
        } else {
            10
        }

    /**
     * Attached to every request in addToRequestQueue; the single place where success and failure
     * turn into UI and bookkeeping.
     */
    private val onServerRequestDoneListener: OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse> =
        object : OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: BaseServerRequest,
                baseResponse: BaseServerRequestResponse,
            ) {
                // Outside listeners run before the pending entry is removed and before the
                // progress dialog is hidden.
                notifyOnServerRequestDoneListeners(requestName, baseServerRequest, baseResponse)
                onFinishRequest(baseServerRequest)
                app().currentActivity?.apply {
                    // Hides the keyboard for the view of the fragment currently showing, when
                    // there is a current activity.
                    hideKeyboard(app().currentActivity?.fragmentShowing?.view)
                }
                // Shown only if the request asks for messages and the app is not closed;
                // showMessage also skips blank text.
                showMessage(
                    baseServerRequest.isShowMessage && !app().isAppClosed,
                    baseResponse.responseMessage,
                    requestName,
                )
                // Hands any popups in the response to popupManager.
                addMessageLog(baseResponse)
                LoggingHelper.d(baseServerRequest.apiCallLog.toString())
                // Each successful call appends its log here; no code in this class removes
                // entries.
                apiCallsLog.add(baseServerRequest.apiCallLog)
            }

            // Removing the map entry lets the next request with the same methodName past the
            // isOneRequestInPool check. The dialog is hidden only when autoDismissProgressBar is
            // set.
            private fun onFinishRequest(baseServerRequest: BaseServerRequest) {
                retryCounter = 0
                baseServerRequestMap.remove(baseServerRequest.methodName)
                baseServerRequest.optionsRequest?.let {
                    if (it.autoDismissProgressBar) {
                        hideProgressBar(baseServerRequest)
                    }
                }
            }

            override fun onFailure(
                requestName: String,
                baseServerRequest: BaseServerRequest,
                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse,
            ) {
                // Cleanup runs first on failure too, so the dialog is gone before any error dialog
                // appears.
                onFinishRequest(baseServerRequest)
                app().currentActivity?.apply { this.hideKeyboard(app().currentActivity?.fragmentShowing?.view) }
                // The error-dialog path needs isShowErrorMessage, an open app and
                // shouldShowErrorMessage for this error id. Otherwise the failure content may
                // still appear as a plain message if shouldShowMessage allows it.
                if (baseServerRequest.isShowErrorMessage && !app().isAppClosed && baseServerRequest.shouldShowErrorMessage(
                        serverRequestFailure.errorId
                    )
                ) {
                    // After this the set holds exactly the request whose error is being shown.
                    baseServerRequestSet.apply {
                        clear()
                        add(baseServerRequest)
                    }
                    showErrorMessage(baseServerRequest, serverRequestFailure)
                } else if (baseServerRequest.shouldShowMessage(serverRequestFailure.errorId) && !app().isAppClosed) {
                    // Still gated by isShowMessage; the server's failure content is the message
                    // text.
                    showMessage(
                        baseServerRequest.isShowMessage && !app().isAppClosed,
                        serverRequestFailure.content,
                        requestName,
                    )
                }
            }

            // isBlank also rejects whitespace-only text such as "  ", which isNullOrEmpty would
            // let through.
            private fun showMessage(isShowMessage: Boolean, message: String?, requestName: String) {
                if (isShowMessage && !message.isNullOrEmpty() && !message.isBlank()) {
                    app().dialogManager.showMessage(message, requestName)
                }
            }
        }

    /**
     * LinkedHashSet keeps insertion order; onFailure replaces its contents.
     */
    var baseServerRequestSet: MutableSet<BaseServerRequest> = LinkedHashSet()

    // endregion

    // region properties
    private var retryCounter: Int = 0
    /**
     * One dialog shared by all requests; showProgressDialog dismisses and replaces it.
     */
    private var progressDialog: ProgressDialog? = null
    var familiarIp: HashMap<String, String>? = null
    var getUrl: String? = null
    var isFamiliarIp = false

    /**
     * The getter swaps null for a new empty ArrayList, so a read after setting null returns an
     * empty list, never null.
     */
    var methodsToSendAsGetRequest: List<String>? = null
        get() {
            field?.let {
            } ?: kotlin.run { field = ArrayList<String>() }
            return field
        }

    var postUrl: String? = null

    val apiCallsLog: MutableList<ApiCallLog> = ArrayList()
    val fullBaseUrl: String
        get() = "$baseUrl$BASE_URL_MIDDLE${getServerVersion()}/"
    // endregion

    // region functions

    fun addToRequestQueue(request: BaseServerRequest) {
        // Uses the default tag "progressBar".
        addToRequestQueue(request, "progressBar")
    }

    /**
     * Synchronized, and each call blocks until sendRequest returns or the timeout passes, so
     * requests are prepared one at a time. sendRequest only enqueues the call, so the wait
     * normally ends quickly.
     */
    @Synchronized
    open fun addToRequestQueue(request: BaseServerRequest, tag: String) {
        LoggingHelper.d("REQUESTS", "addToRequestQueue methodName: ${request.methodName}")
        // Dropped without any callback while the app is closed, unless the request opts in.
        if (app().isAppClosed && !request.shouldSendWhenAppIsClosed()) {
            return
        }
        request.optionsRequest?.let {
            if (it.isCheckRestartApp) {
                // Restart check runs before the request is changed in any way.
                app().restartIfTimePassed()
            }
        }
        request.tag = tag
        request.userAgent = userAgentName
        request.optionsRequest?.let {
            if (it.isShowProgressDialog) {
                // showRequestView does nothing unless the app is in the foreground.
                showRequestView(request, tag)
            }
        }
        request.addOnServerRequestDoneListener(onServerRequestDoneListener)
        // Zero means not yet set. It becomes maxRetryRequest (methodAttempts, or 3) when
        // isShouldRetry is set, and stays 0 otherwise. A request that already has a nonzero value,
        // such as one coming back through a retry, keeps it.
        if (request.maxSendRetryRequest == 0) {
            request.maxSendRetryRequest = request.optionsRequest?.let {
                if (it.isShouldRetry) {
                    maxRetryRequest
                } else {
                    0
                }
            } ?: 0
        }
        request.addRetry()
        app().saveTimeToRestartOnLastRequest()
        // Method type 1 is sent as a GET request
        if (request.methodType != 1) {
            // The token goes only into non-GET requests, so it never appears in a GET query
            // string.
            if (hasApplicationToken()) {
                applicationToken?.let {
                    request.addParam("applicationToken", it)
                }
            }
        }
        // cache_version and cache_hash are each added only when session data holds a non-empty
        // value.
        app().sessionData?.apply {
            cacheVersion?.let {
                if (it.isNotEmpty()) {
                    request.addParam("cache_version", it)
                }
            }
        }
        app().sessionData?.apply {
            cacheHash?.let {
                if (it.isNotEmpty()) {
                    request.addParam("cache_hash", it)
                }
            }
        }
        // Passes the PHPSESSID cookie value, or "" when the store has none.
        request.setSessionId(cookies)
        request.addParam("lang_id", app().languageManager.applicationLanguage.id)

        // Records the send time before anything can fail.
        request.apiCallLog.saveBeforeSendRequest()
        // When this is true and a request of the same methodName is still pending, the new request
        // is already decorated but is not sent, and no failure is reported.
        val isOneRequestInPool = request.optionsRequest?.let {
            it.isOneRequestInPool
        } ?: false
        if (!isOneRequestInPool || !baseServerRequestMap.containsKey(request.methodName)) {
            // Keyed by methodName, so a later request of the same name replaces the entry;
            // sendRetry(String) finds the latest one.
            baseServerRequestMap[request.methodName] = request

            // A new executor for each call; the finally block shuts it down.
            val executor = Executors.newSingleThreadScheduledExecutor()
            val future = executor.submit(Callable<Unit> { sendRequest(request) })
            try {
                // Waits up to timeout seconds, e.g. at most 10 with the default. A timeout cancels
                // the task and goes to sendRetry; any other exception, including one thrown while
                // building the call, reports failure.
                future[timeout!!.toLong(), TimeUnit.SECONDS]
            } catch (te: TimeoutException) {
                future.cancel(true)
                sendRetry(request)
            } catch (e: Exception) {
                System.out.printf("Function failed: %s%n", e.message)
                request.notifyFailure()
            } finally {
                // shutdownNow interrupts the worker if it is still running.
                executor.shutdownNow()
            }
        }
    }

    val cookies: String
        get() {
            val cookie = cookieManager.cookieStore.cookies.find { it.name == "PHPSESSID" }
            return cookie?.value ?: ""
        }

    /**
     * enqueue is asynchronous, so this returns once the call is queued; the outcome arrives in
     * SendRequestCallback together with this manager.
     */
    private fun sendRequest(baseServerRequest: BaseServerRequest) {
        LoggingHelper.d("REQUESTS", "sendRequest methodName: ${baseServerRequest.methodName}")
        val call = if (baseServerRequest.methodType == 1) {
            createGetRequest(baseServerRequest)
        } else {
            createPostRequest(baseServerRequest)
        }
        okHttpClient.newCall(call).enqueue(SendRequestCallback(baseServerRequest, this))
    }

    private fun createGetRequest(baseServerRequest: BaseServerRequest): Request {
        val request = Request.Builder()
        val urlBuilder: HttpUrl.Builder? = baseServerRequest.url.toHttpUrlOrNull()?.newBuilder()
        if (baseServerRequest.getParams().isNotEmpty()) {
            for ((key, value) in baseServerRequest.getParams()) {
                urlBuilder?.addQueryParameter(key, value)
            }
        }

        if (urlBuilder != null) {
            request.url(urlBuilder.addPathSegment("").build())
        } else {
            request.url(baseServerRequest.url)
        }
        for ((key, value) in baseServerRequest.headers) {
            request.addHeader(key, value)
        }
        return request.build()
    }

    /**
     * A form body is attached only when there are params. With none, the builder keeps OkHttp's
     * default method, so the call goes out as a GET.
     */
    private fun createPostRequest(baseServerRequest: BaseServerRequest): Request {
        val request = Request.Builder()
        val formBodyParams = baseServerRequest.getParams()
        if (!formBodyParams.isNullOrEmpty()) {
            val formBodyBuilder = FormBody.Builder()
            for ((key, value) in formBodyParams) {
                formBodyBuilder.add(key, value)
            }
            request.post(formBodyBuilder.build())
        }

        request.url(baseServerRequest.url)
        for ((key, value) in baseServerRequest.headers) {
            request.addHeader(key, value)
        }
        return request.build()
    }

    /**
     * For example, header "App", version "1.0" and http.agent "X" give "App/1.0/(X)".
     */
    val userAgentName: String
        get() = "${app().applicationHeader}/${getServerVersion()}/(${System.getProperty("http.agent")})"

    /**
     * This overload stores a login-error listener, and a null argument is ignored.
     */
    fun addOnDialogErrorClickListener(onLoginErrorRequestListener: OnLoginErrorRequestListener?) {
        if (onLoginErrorRequestListener != null) {
            onLoginErrorRequestListenersSet.add(onLoginErrorRequestListener)
        }
    }

    fun removeOnLoginErrorRequestListener(onLoginErrorRequestListener: OnLoginErrorRequestListener?) {
        onLoginErrorRequestListenersSet.remove(onLoginErrorRequestListener)
    }

    fun addOnDialogErrorClickListener(onDialogErrorClickListener: OnDialogErrorClickListener) {
        onDialogErrorClickListenersSet.add(onDialogErrorClickListener)
    }

    fun removeOnDialogErrorClickListener(onDialogErrorClickListener: OnDialogErrorClickListener) {
        onDialogErrorClickListenersSet.remove(onDialogErrorClickListener)
    }

    /**
     * False when there is no active network or it is not connected.
     */
    val isOnline: Boolean
        get() {
            val connManager = app().applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

    /**
     * Returns DEFAULT_TIMEOUT without a general declaration. It returns exceptionalMethodTimeout
     * when the declaration's list contains methodName, and methodTimeout otherwise. If the list
     * matches but exceptionalMethodTimeout is null, the elvis falls through to methodTimeout.
     */
    private fun getMethodTimeOut(methodName: String): Int {
        val generalDeclarationResponse = app().sessionData?.generalDeclarationResponse
        return if (generalDeclarationResponse == null) DEFAULT_TIMEOUT else generalDeclarationResponse.exceptionalTimeoutMethodsList?.takeIf { it.contains(methodName) }
            ?.run { generalDeclarationResponse.exceptionalMethodTimeout } ?: generalDeclarationResponse.methodTimeout
    }

    /**
     * The toast is posted to the UI thread, but showProgressDialog runs on the calling thread.
     */
    private fun showRequestView(request: BaseServerRequest, finalTag: String) {
        if (BaseApplication.getAppState(app()) == BaseApplication.AppState.FOREGROUND) {
            val methodName = request.methodName
            app().currentActivity?.runOnUiThread { showMethodNameToast(methodName) }
            if (request.optionsRequest?.isShowProgressDialog == true) {
                showProgressDialog()
            }
        }
    }

    /**
     * Unlike the private overload, this dismisses without checking the request or the activity
     * state.
     */
    fun hideProgressBar() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Dismisses only for requests that showed the dialog, while an activity is alive and not
     * finishing. If dismissing throws IllegalArgumentException, the reference is dropped so the
     * next showProgressDialog makes a new one.
     */
    private fun hideProgressBar(baseServerRequest: BaseServerRequest) {
        baseServerRequest.optionsRequest?.let {
            if (it.isShowProgressDialog) {
                try {
                    if (progressDialog != null && progressDialog!!.isShowing && !app().isAppClosed && app().currentActivity != null && !app().currentActivity!!.isFinishing) {
                        progressDialog?.dismiss()
                    }
                } catch (e: IllegalArgumentException) {
                  progressDialog = null
                }
            }
        }
    }

    /**
     * Dismisses any previous dialog first, so at most one is showing. It then shows an
     * indeterminate dialog over the current activity with a transparent window, no dim and a
     * custom layout.
     */
    fun showProgressDialog() {
        if(progressDialog != null) {
            progressDialog!!.dismiss()
        }
        progressDialog = ProgressDialog.show(
            app().currentActivity,
            null,
            null,
            true
        )
        if (progressDialog != null && progressDialog!!.window != null) {
            progressDialog!!.window!!.attributes.windowAnimations =
                R.style.ProgressAnimation_Window
            progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // No dimming behind the dialog
            progressDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        progressDialog?.setContentView(R.layout.view_progress_bar_dialog)
        if (progressDialog?.window != null) {
            val ivLoader: ImageView? = progressDialog!!.window!!.findViewById(R.id.ivLoader)
            if (ivLoader != null) {
                // Both Glide caches are bypassed, so the loader drawable is loaded fresh each
                // time.
                Glide
                    .with(app())
                    .load(getLoaderAnimationDrawableRes())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .skipMemoryCache(true)
                    .into(ivLoader)
            }
        }
    }

    /**
     * Subclasses override this to use a different loader drawable.
     */
    protected open fun getLoaderAnimationDrawableRes(): Int {
        return R.drawable.default_loader_animation
    }

    /**
     * Attempts per request from the general declaration, 3 without one.
     */
    private val maxRetryRequest: Int
        get() {
            val generalDeclarationResponse = app().sessionData?.generalDeclarationResponse
            return generalDeclarationResponse?.methodAttempts ?: 3
        }

    /**
     * shouldShowMethodNameToast returns false in this class, so no toast appears.
     */
    private fun showMethodNameToast(methodName: String) {
        if (shouldShowMethodNameToast()) {
            Toast.makeText(app(), methodName, Toast.LENGTH_SHORT).show()
        }
    }

    private fun notifyOnServerRequestDoneListeners(
        requestName: String,
        baseServerRequest: BaseServerRequest,
        baseResponse: BaseServerRequestResponse,
    ) {
        for (listener in onServerRequestDoneListenerList) {
            listener.onSuccess(requestName, baseServerRequest, baseResponse)
        }
    }

    /**
     * False as soon as one pending request asked for the progress dialog. For example, a map
     * holding one such request gives false, and an empty map gives true.
     */
    val isRequestsShownProgressBarEmpty: Boolean
        get() {
            var mapIsEmpty = true
            for (s in baseServerRequestMap.keys) {
                val baseServerRequest: BaseServerRequest? = baseServerRequestMap[s]
                if (baseServerRequest?.optionsRequest?.isShowProgressDialog == true) {
                    mapIsEmpty = false
                    break
                }
            }
            return mapIsEmpty
        }

    /**
     * Does nothing when no pending request has this name.
     */
    fun sendRetry(apiMethod: String) {
        sendRetry(baseServerRequestMap[apiMethod])
    }

    /**
     * Schedules a resend after serverRecall milliseconds while the request allows retries;
     * otherwise reports failure.
     */
    fun sendRetry(baseServerRequest: BaseServerRequest?) {
        baseServerRequest?.apply {
            if (isSendRetry) {
                sendRetryRequest(this, serverRecall)
            } else {
                notifyFailure()
            }
        }
    }

    /**
     * Delay before a retry, 5000 ms without a general declaration.
     */
    private val serverRecall: Int
        get() {
            val generalDeclarationResponse = app().sessionData?.generalDeclarationResponse
            return generalDeclarationResponse?.serverRecall ?: 5000
        }

    /**
     * Skipped when shouldTakeActionByErrorId returns true, which it never does in this class.
     * Inside, && binds tighter than ||, so a dialog appears when messages are enabled and the app
     * is open, or whenever content is non-null. The translated no-access text is replaced by
     * non-blank content, and an offline device gets the network text instead.
     */
    protected fun showErrorMessage(
        baseServerRequest: BaseServerRequest,
        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse,
    ) {
        val appManager = app().appManager
        val errorId = serverRequestFailure.errorId
        if (!shouldTakeActionByErrorId(
                errorId.toString(),
                serverRequestFailure.content,
                baseServerRequest
            )
        ) {
            Log.d("fail", baseServerRequest.methodName)
            if (baseServerRequest.isShowMessage && !app().isAppClosed || serverRequestFailure.content != null) {
                var errorMessage =
                    appManager.translations.getTranslation("alert_no_access_to_server", R.string.no_access_to_server)
                if (!serverRequestFailure.content.isNullOrBlank()) {
                    errorMessage = serverRequestFailure.content
                }
                val arguments = Bundle()
                arguments.putString("request_name", baseServerRequest.methodName)
                arguments.putString("request_name", serverRequestFailure.content)
                // With no declaration or list, no error counts as a login error.
                val loginErrorId: List<Int>? = app().sessionData?.generalDeclarationResponse?.loginErrorList
                val loginError = loginErrorId?.contains(errorId) ?: false
                if (loginError) {
                    showLoginDialog(errorMessage!!)
                } else {
                    val defaultErrorDialog: BaseDialogFragment? = app().dialogManager.getCustomErrorMessageDialogFragment(arguments)
                    // The offline text replaces even the server's own content.
                    if (!isOnline) {
                        errorMessage = app().appManager.translations
                            .getTranslation("network_is_enable", R.string.network_is_disable)
                    }
                    // Order of choice: custom message hook, then the dialog fragment from
                    // dialogManager, then a plain system alert.
                    if (shouldShowCustomErrorMessage()) {
                        showCustomErrorMessage(baseServerRequest, errorId!!, errorMessage!!)
                    } else if (defaultErrorDialog != null) {
                        showCustomDialog(
                            baseServerRequest,
                            errorId!!,
                            errorMessage!!,
                            defaultErrorDialog
                        )
                    } else {
                        showSystemDialog(baseServerRequest, appManager, errorId, errorMessage)
                    }
                }
            }
        }
    }

    private fun showLoginDialog(errorMessage: String) {}
    /**
     * Returns false in this class, so showErrorMessage never takes the custom-message branch.
     */
    protected fun shouldShowCustomErrorMessage(): Boolean {
        return false
    }

    protected fun shouldShowMethodNameToast(): Boolean {
        return false
    }

    /**
     * Returns false in this class, so every error reaches the normal dialog logic.
     */
    protected fun shouldTakeActionByErrorId(
        errorId: String,
        errorMessage: String,
        baseServerRequest: BaseServerRequest,
    ): Boolean {
        return false
    }

    protected fun showCustomErrorMessage(
        baseServerRequest: BaseServerRequest,
        errorId: Int,
        errorMessage: String,
    ) {
    }

    /**
     * Forwards the response's popups to popupManager.
     */
    protected fun addMessageLog(baseResponse: BaseServerRequestResponse) {
        app().popupManager.addPopupsResponse(baseResponse.popupResponse)
    }

    /**
     * An alert with an empty title and one confirm button. The click notifies the dialog-error
     * listeners only if onPositiveDialogClick did not handle the error.
     */
    private fun showSystemDialog(
        baseServerRequest: BaseServerRequest,
        baseAppManager: BaseAppManager,
        errorId: Int?,
        errorMessage: String?,
    ) {
            val positiveButton = DialogButton(
            baseAppManager.translations.getTranslation("mobile_alert_btn_confirm", R.string.alert_confirm)

            ) { _: DialogInterface?, _: Int ->
                    if (!onPositiveDialogClick(errorId!!, baseServerRequest)) {
                        notifyOnDialogErrorClick(errorId, baseServerRequest)
                    }
                }
        app().dialogManager.showAlertDialog("", errorMessage,positiveButton)
    }

    /**
     * Launches the fragment with the message, then attaches the same OK handling as
     * showCustomDialog.
     */
    protected fun showLoginDialog(
        baseServerRequest: BaseServerRequest,
        errorId: Int,
        errorMessage: String,
        defaultErrorDialog: BaseDialogFragment,
    ) {
        app().dialogManager.launchCustomDialog(defaultErrorDialog, errorMessage)
        defaultErrorDialog.setOnOkListener(object : BaseDialogFragment.OnOkListener {
            override fun onOkClick(baseDialog: BaseDialogFragment) {
                if (!onPositiveDialogClick(errorId, baseServerRequest)) {
                    notifyOnDialogErrorClick(errorId, baseServerRequest)
                }
            }
        })
    }

    /**
     * The fragment is launched before its OK listener is set; clicking OK runs
     * onPositiveDialogClick, then the listeners if it was unhandled.
     */
    protected fun showCustomDialog(
        baseServerRequest: BaseServerRequest,
        errorId: Int,
        errorMessage: String,
        defaultErrorDialog: BaseDialogFragment,
    ) {
        app().dialogManager.launchCustomDialog(defaultErrorDialog, errorMessage)
        defaultErrorDialog.setOnOkListener(object : BaseDialogFragment.OnOkListener {
            override fun onOkClick(baseDialog: BaseDialogFragment) {
                if (!onPositiveDialogClick(errorId, baseServerRequest)) {
                    notifyOnDialogErrorClick(errorId, baseServerRequest)
                }
            }
        })
    }

    private fun notifyOnDialogErrorClick(errorId: Int, baseServerRequest: BaseServerRequest) {
        for (listener in onDialogErrorClickListenersSet) {
            listener.onDialogErrorClick(errorId, baseServerRequest)
        }
    }

    /**
     * Registration errors are checked first, so an id listed as both a registration and a throw
     * error only notifies login listeners and does not restart the app. For example, with
     * registrationErrorList [5] and throwErrorList [5], id 5 returns true after notifying. Returns
     * false when session data or the declaration is missing.
     */
    protected fun onPositiveDialogClick(
        errorId: Int,
        baseServerRequest: BaseServerRequest,
    ): Boolean {
        val sessionData = app().sessionData
        if (sessionData != null) {
            val generalDeclarationResponse = sessionData.generalDeclarationResponse
            if (generalDeclarationResponse != null) {
                val registrationErrorId = generalDeclarationResponse.registrationErrorList
                if (registrationErrorId != null && registrationErrorId.contains(errorId)) {
                    notifyOnLoginErrorRequest(baseServerRequest)
                    return true
                }
                val restartErrorId = generalDeclarationResponse.throwErrorList
                if (restartErrorId != null && restartErrorId.contains(errorId)) {
                    app().restartApp()
                    return true
                }
            }
        }
        return false
    }

    private fun notifyOnLoginErrorRequest(baseServerRequest: BaseServerRequest) {
        for (listener in onLoginErrorRequestListenersSet) {
            listener.onLoginErrorRequest(baseServerRequest)
        }
    }

    /**
     * False when there is no session data.
     */
    protected fun hasApplicationToken(): Boolean {
        val sessionData: BaseSessionData? = app().sessionData
        return sessionData != null && sessionData.hasApplicationToken()
    }

    protected val applicationToken: String?
        get() {
            val sessionData = app().sessionData
            return sessionData?.applicationToken
        }

    /**
     * Every cookie in the shared store, not only PHPSESSID.
     */
    override val cocCookieList: List<HttpCookie> get() {
        return cookieManager.cookieStore.cookies
    }

    /**
     * Each retry makes its own Timer. After the delay the request goes back through
     * app().requestManager on the current activity's UI thread, so without a current activity the
     * retry is not queued.
     */
    private fun sendRetryRequest(serverRequest: BaseServerRequest, delay: Int) {
        Timer().schedule(object : TimerTask() {
            override fun run() {
                app().currentActivity?.runOnUiThread {
                    app().requestManager.addToRequestQueue(
                        serverRequest

                    )
                }
            }
        }, delay.toLong())
    }

    // endregion

    // region Getters and Setters
    override val baseHostUrl: String get() {
        return "https://server.example"
    }

    fun getUrlBaseExtension(url: String): String {
        var returnUrl = url
        if (!returnUrl.contains(BASE_URL_MIDDLE)) {
            returnUrl += BASE_URL_MIDDLE
        }
        if (!returnUrl.contains(getServerVersion())) {
            returnUrl += getServerVersion()
        }
        return returnUrl
    }

    fun addOnServerRequestDoneListener(listener: OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse>) {
        onServerRequestDoneListenerList.add(listener)
    }

    fun removeOnServerRequestDoneListener(listener: OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse>) {
        onServerRequestDoneListenerList.remove(listener)
    }

    // endregion
    interface OnLoginErrorRequestListener {
        fun onLoginErrorRequest(baseServerRequest: BaseServerRequest)
    }

    interface OnDialogErrorClickListener {
        fun onDialogErrorClick(errorId: Int, baseServerRequest: BaseServerRequest)
    }

    /**
     * Subclasses override this; it feeds fullBaseUrl, userAgentName and getUrlBaseExtension.
     */
    open fun getServerVersion(): String {
        return "1.0"
    }

    /**
     * Calls the companion's resetInstance before BaseManager's reset.
     */
    override fun reset() {
        Companion.resetInstance()
        super.reset()
    }

    /**
     * The holder builds instances with this class's no-argument constructor.
     */
    companion object : SingletonHolder<BaseRequestManager>(::BaseRequestManager) {
        // region constants
        private const val DEFAULT_TIMEOUT: Int = 60
        const val HOST_URL_KEY: String = "host_url"
        private const val TOKEN_KEY: String = "applicationToken"
        /**
         * Inserted between the base URL and the server version.
         */
        private const val BASE_URL_MIDDLE: String = "/api/android/"
        const val FILENAME: String = "request_manager"
        const val KEY_ALERT_NO_ACCESS_TO_SERVER: String = "alert_no_access_to_server"

        // endregion
    }

    /**
     * Runs after the property initializers above. The cookie store keeps every cookie, and all
     * four client timeouts, including the whole-call limit, are 60 seconds.
     */
    init {
        cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL) //Accept everything
        okHttpClient = OkHttpClient.Builder()
            .cookieJar(JavaNetCookieJar(cookieManager))
            .connectTimeout(60, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
