/*
 * Base class for one named server API call. The constructor picks GET or POST for the method name
 * from the request manager's GET list and records the call in an ApiCallLog. onResponse hands the
 * JSON to a worker thread, where the subclass's buildResponse parses it. The result is then posted
 * back to the main looper and dispatched to the registered listeners as success or failure. Retry
 * counting, per-request headers, GET query parameters and reading a cached response from shared
 * preferences are also kept here for the code that sends the request.
 */
package il.co.calrivia.server_requests

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import il.co.calrivia.analytics.AnalyticsManager
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.data.ApiCallLog
import il.co.calrivia.interfaces.OnFailureServerRequestListener
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.GeneralFailureResponse
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.SharedPreferencesHandler
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * Subclasses supply buildResponse(JSONObject) and may override getType, requestHeaders and the
 * should* hooks; listeners may be added through the constructor or addOnServerRequestDoneListener.
 */
abstract class BaseServerRequest {
    companion object {
        const val METHOD_GET = 1
        const val METHOD_POST = 2

        const val MAX_SEND_RETRY_REQUEST = 3

        /**
         * A method is sent as GET only when its name is in the request manager's
         * methodsToSendAsGetRequest; a null list or an absent name gives POST.
         */
        private fun getRequestMethodType(methodName: String): Int {
            var methodType: Int = METHOD_POST

            if (BaseApplication.app.requestManager.methodsToSendAsGetRequest?.contains(methodName) == true) {
                methodType = METHOD_GET
            }

            return methodType
        }

        /**
         * The GET or POST URL is used when set, otherwise baseUrl; the result is passed through
         * getUrlBaseExtension and "/" plus the method name is appended. For method "Login" sent as
         * POST, this gives getUrlBaseExtension(postUrl) + "/Login".
         */
        fun getUrl(methodName: String): String {
            var url: String? = BaseApplication.app.requestManager.baseUrl

            when (getRequestMethodType(methodName)) {
                METHOD_GET -> {
                    url = BaseApplication.app.requestManager.getUrl ?: url
                }

                METHOD_POST -> {
                    url = BaseApplication.app.requestManager.postUrl ?: url
                }
            }

            return url?.let { BaseApplication.app.requestManager.getUrlBaseExtension(it) } + "/" + methodName
        }

        /**
         * When params is non-null, the familiarIp entries are put into that same map rather than a
         * copy, so the caller's map gains them and keys they share are overwritten.
         */
        protected fun getFullParams(params: HashMap<String, String>?): HashMap<String, String> {
            var fullParams: HashMap<String, String> = params ?: HashMap()
            val familiarIp = BaseApplication.app.requestManager.familiarIp

            if (familiarIp?.isNotEmpty() == true) {
                fullParams.putAll(familiarIp as Map<out String, String>)
            }

            return fullParams
        }

        fun notifySuccessRequest(baseServerRequest: BaseServerRequest, baseServerRequestResponse: BaseServerRequestResponse, onServerRequestDoneListener: OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse>?) {
            onServerRequestDoneListener?.onSuccess(baseServerRequest.methodName, baseServerRequest, baseServerRequestResponse)
        }

        fun notifyFailureRequest(baseServerRequest: BaseServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse, onServerRequestFailureListener: OnFailureServerRequestListener<BaseServerRequest>?) {
            onServerRequestFailureListener?.onFailure(baseServerRequest.methodName, baseServerRequest, serverRequestFailure)
        }
    }

    val methodName: String
    private var params: HashMap<String, String>
    val apiCallLog: ApiCallLog
    open var storageTypeEnum: StorageTypeEnum = StorageTypeEnum.SHARED_PREFERENCES
    var isReSendRequest: Boolean = true
    /**
     * The url below is derived from the method name alone, so an explicit methodType passed to a
     * constructor changes the headers but not the URL.
     */
    var methodType: Int = 1
    var optionsRequest: RequestOptions? = null
    protected open var requestHeaders: Map<String, String> = HashMap()
    var maxSendRetryRequest: Int = 0
    /**
     * Counted by addRetry and cleared by resetRetry; it is compared against maxSendRetryRequest in
     * isSendRetry.
     */
    private var retryCounter = 0
    private var onServerRequestDoneListeners: MutableSet<OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>>? = null
    var tag: String? = null
    var userAgent: String? = null

    val url: String
        get() = getUrl(methodName)

    /**
     * The three secondary constructors all end in the primary one, defaulting params to an empty
     * map and, when no method type is given, deriving it from the method name.
     */
    constructor(methodType: Int, methodName: String, optionsRequest: RequestOptions? = null, onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null) : this(methodType, methodName, HashMap(), optionsRequest, onServerRequestDoneListener)

    constructor(methodName: String, optionsRequest: RequestOptions? = null, onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null) : this(methodName, HashMap(), optionsRequest, onServerRequestDoneListener)

    constructor(methodName: String, params: HashMap<String, String>, optionsRequest: RequestOptions? = null, onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null) : this(getRequestMethodType(methodName), methodName, params, optionsRequest, onServerRequestDoneListener)

    constructor(methodType: Int, methodName: String, params: HashMap<String, String> = HashMap(), optionsRequest: RequestOptions? = null, onServerRequestDoneListener: OnServerRequestDoneListener<out BaseServerRequest, out BaseServerRequestResponse>? = null) {
        this.methodName = methodName
        this.methodType = methodType
        this.params = params
        this.optionsRequest = optionsRequest
        // The log captures the URL computed from methodName at construction time, together with
        // the params map it was given.
        this.apiCallLog = ApiCallLog(url, methodName, params)

        getRequestMethodType(methodName)

        if (onServerRequestDoneListener != null) {
            addOnServerRequestDoneListener(onServerRequestDoneListener)
        }
    }

    protected abstract fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse

    /**
     * Built on the thread that calls onResponse; run executes on a new worker thread, and results
     * come back through a Handler bound to the main looper, so listeners are always called on the
     * main thread.
     */
    private inner class BuildResponseTask(private val jsonObject: JSONObject) : Runnable {
        private var requestHandler: Handler? = null
        val RESPONSE_DATA_PARSE_FINISHED_CODE: Int

        init {
            // The handler only reads the code when a message arrives, so the code can be assigned
            // after the handler is created.
            initRequestHandler()
            RESPONSE_DATA_PARSE_FINISHED_CODE = 1
        }

        override fun run() {
            // If parsing throws, a general failure is posted to the main thread and no message is
            // sent, so listeners get exactly one callback either way.
            val serverRequestResponse = try {
                onResponseData(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
                requestHandler?.post { notifyFailure() }
                return
            }
            val message =
                    requestHandler?.obtainMessage(RESPONSE_DATA_PARSE_FINISHED_CODE, serverRequestResponse)

            message?.sendToTarget()
        }

        private fun initRequestHandler() {
            val UIThread = Looper.getMainLooper()
            requestHandler = object : Handler(UIThread) {
                override fun handleMessage(theMessage: Message) {
                    // Messages with another code, or whose object is not a
                    // BaseServerRequestResponse, are dropped without notifying anyone.
                    if (theMessage.what == RESPONSE_DATA_PARSE_FINISHED_CODE) {
                        val result = theMessage.obj
                        val serverRequestResponse: BaseServerRequestResponse? = if (result is BaseServerRequestResponse) result else null
                        if (serverRequestResponse != null) {
                            notifyResponse(serverRequestResponse)
                        }
                    }
                }
            }
        }

        /**
         * The raw JSON is stored before parsing, so the log holds it even if buildResponse throws.
         * In that case saveAfterParse is skipped and a general failure is posted instead.
         */
        private fun onResponseData(jsonObject: JSONObject): BaseServerRequestResponse {
            apiCallLog.jsonResponse = jsonObject.toString()

            val response = buildResponse(jsonObject)

            apiCallLog.saveAfterParse()
            return response
        }
    }

    /**
     * The response is saved to the log first, on the calling thread; parsing and notification then
     * continue asynchronously, so onResponse returns before any listener runs.
     */
    fun onResponse(jsonObject: JSONObject) {
        LoggingHelper.d("\n $methodName Response JSON: \n $jsonObject\n")

        apiCallLog.saveOnResponse()

        Thread(BuildResponseTask(jsonObject)).start()
    }

    /**
     * Gives the type that Gson uses when buildResponse(SharedPreferencesHandler) turns stored JSON
     * back into an object; subclasses override it to name their concrete response type.
     */
    protected open fun getType(): Type {
        return object : TypeToken<BaseServerRequest?>() {}.type
    }

    /**
     * Reads the JSON stored under BaseServerRequestResponse.FILE_NAME with the method name as key,
     * then deserializes it with getType().
     */
    fun buildResponse(sharedPreferencesHandler: SharedPreferencesHandler): BaseServerRequestResponse {
        val json = sharedPreferencesHandler.readFromDisk(BaseServerRequestResponse.FILE_NAME, methodName)
        val gson = Gson()
        return gson.fromJson<BaseServerRequestResponse>(json, getType())
    }

    /**
     * On a failed response, analytics is reported first if shouldReportRequestError allows it.
     * Listeners hear of the failure only when the response carries a serverRequestFailureResponse;
     * otherwise they get no callback.
     */
    internal fun notifyResponse(baseServerRequestResponse: BaseServerRequestResponse) {
        LoggingHelper.d("REQUESTS", "notifyResponse baseServerRequestResponse.isSuccess ${baseServerRequestResponse.isSuccess} ")
        if (baseServerRequestResponse.isSuccess) {
            notifySuccess(baseServerRequestResponse)
        } else {
            if (shouldReportRequestError()) {
                reportCallFailureToAnalytics(baseServerRequestResponse)
            }

            val serverRequestFailureResponse = baseServerRequestResponse.serverRequestFailureResponse

            if (serverRequestFailureResponse != null) {
                notifyFailure(serverRequestFailureResponse)
            }

        }
    }

    /**
     * When the response has no failure object, error_id is sent as the string "null", because
     * toString is called on the nullable value. Any exception is caught and printed, so reporting
     * never interrupts notification.
     */
    fun reportCallFailureToAnalytics(generalResponse: BaseServerRequestResponse) {
        try {
            val requestName: String = apiCallLog.apiMethod
            var errorId: String
            val serverRequestFailureResponse = generalResponse.serverRequestFailureResponse

            errorId = serverRequestFailureResponse?.errorId.toString()

            val appVersion = BaseApplication.app.appVersionName

            val params = Bundle()
            params.putString("request_name", requestName)
            params.putString("error_id", errorId)
            params.putString("version_app", appVersion)
            params.putString("platform_app", "android")

            AnalyticsManager.instance.sendLogEventFireBase("error_server_inmanage", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The casts are unchecked, because the set holds listeners with wildcard type arguments. Every
     * listener is called with the apiCallLog method name, and the order is unspecified because the
     * set is a HashSet.
     */
    private fun notifySuccess(baseServerRequestResponse: BaseServerRequestResponse) {
        if (onServerRequestDoneListeners != null) {
            for (listener in onServerRequestDoneListeners!!) {
                (listener as? OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse>)?.onSuccess(apiCallLog.apiMethod, this, baseServerRequestResponse)
            }
        }
    }

    private fun notifyFailure(serverRequestFailureResponse: BaseServerRequestResponse.ServerRequestFailureResponse) {
        if (onServerRequestDoneListeners != null) {
            for (listener in onServerRequestDoneListeners!!) {
                (listener as OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse>).onFailure(apiCallLog.apiMethod, this, serverRequestFailureResponse)
            }
        }
    }

    /**
     * Sends a GeneralFailureResponse-built failure to all listeners; BuildResponseTask uses this
     * when parsing throws.
     */
    fun notifyFailure() {
        notifyFailure(createGeneralFailureRequest())
    }

    /**
     * The set is created on the first add, and adding a listener already present, by equals, has
     * no effect.
     */
    fun <T : BaseServerRequest, T2 : BaseServerRequestResponse> addOnServerRequestDoneListener(onServerRequestDoneListener: OnServerRequestDoneListener<T, T2>) {
        if (onServerRequestDoneListeners == null) {
            onServerRequestDoneListeners = HashSet()
        }

        onServerRequestDoneListeners?.add(onServerRequestDoneListener)
    }

    protected open fun shouldUseTemplateResponse(): Boolean {
        return false
    }

    protected open fun getTemplateResponse(): String {
        return ""
    }

    fun removeOnServerRequestDoneListener(onServerRequestDoneListener: OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse>) {
        onServerRequestDoneListeners?.remove(onServerRequestDoneListener)
    }

    /**
     * Returns a new empty map when the log holds no params.
     */
    fun getParams(): HashMap<String, String> {
        return apiCallLog.params ?: HashMap()
    }

    private fun createGeneralFailureRequest(): BaseServerRequestResponse.ServerRequestFailureResponse {
        return GeneralFailureResponse().createGeneralFailureRequest()
    }

    open fun shouldShowMessage(errorId: Int): Boolean {
        return true
    }

    open fun shouldShowErrorMessage(errorId: Int): Boolean {
        return true
    }

    protected open fun shouldReportRequestError(): Boolean {
        return true
    }

    fun addRetry() {
        retryCounter++
    }

    fun resetRetry() {
        retryCounter = 0
    }

    /**
     * A zero maximum is replaced with MAX_SEND_RETRY_REQUEST on first read. The check is
     * inclusive: with the maximum at 3, this stays true after three addRetry calls and turns false
     * after the fourth.
     */
    val isSendRetry: Boolean get() {
        if (maxSendRetryRequest == 0) {
            maxSendRetryRequest = MAX_SEND_RETRY_REQUEST
        }
        return retryCounter <= maxSendRetryRequest
    }

    /**
     * Both flags are false when no RequestOptions was given.
     */
    val isShowMessage: Boolean get() {
        return optionsRequest != null && optionsRequest!!.isShowMessage
    }

    val isShowErrorMessage: Boolean get() {
        return optionsRequest != null && optionsRequest!!.isShowErrorMessage
    }

    fun shouldSendWhenAppIsClosed(): Boolean {
        return false
    }

    /**
     * For POST, the User-agent entry is added before requestHeaders, so a subclass header with the
     * exact key "User-agent" replaces it.
     */
    val headers: Map<String, String>
        get() {
            val headers = HashMap<String, String>()

            // By default, no headers will be sent on GET requests
            if (methodType == METHOD_GET) {
                return headers
            }

            val userAgent: String? = this.userAgent

            if (userAgent != null) {
                headers["User-agent"] = userAgent
            }
            headers.putAll(requestHeaders)

            return headers
        }

    fun addParam(key: String, value: String) {
        getParams()[key] = value
    }

    fun setSessionId(sessionId: String) {
        apiCallLog.sessionId = sessionId
    }

    /**
     * Goes through getFullParams, so the familiarIp entries are merged into this request's params
     * map before it is turned into a GET query string by ApiCallLog.
     */
    fun getParamsForGet(): String {
        val fullParams = getFullParams(params)

        return ApiCallLog.getParamsAsGetRequest(fullParams)
    }

    /**
     * SHARED_PREFERENCES is the default chosen by storageTypeEnum, and subclasses may override
     * that property.
     */
    enum class StorageTypeEnum {
        LOCAL_SQL,
        SHARED_PREFERENCES,
        COMPLEX
    }
}
