/*
 * Holds the per-request state around a Volley request: a response listener, a form parameter map,
 * an optional result class and the API method name. setProperties stores all of these, parses
 * "name=value" strings into the map, logs the request and applies a 20 second retry policy. It
 * must therefore run before deliverResponse or getObjectToReturn are used. Other helpers add the
 * system user agent to headers, wrap JSON array text in an object under "array", and check for an
 * active network.
 */
package il.co.calrivia.mcdonalds.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.utils.LoggingHelper
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap

class RequestUtility {

    private var listener: Response.Listener<Any>? = null

    private var params: HashMap<String, String>? = null
    private var classForGson: Class<*>? = null
    private var request: Request<*>? = null
    var apiMethod: String? = null
        private set
    private var showProgressDialog: Boolean = false

    fun setProperties(requestHandler: Request<*>?, showProgressDialog: Boolean,
                      showMessage: Boolean, listener: Response.Listener<Any>?,
                      params: Array<String>?, apiMethod: String?, classForGson: Class<*>?) {
        LoggingHelper.entering()
        this.showProgressDialog = showProgressDialog
        // showMessage lives in the companion, so the most recent call sets it for every instance.
        Companion.showMessage = showMessage
        this.listener = listener
        this.params = getParams(params)
        this.classForGson = classForGson
        this.request = requestHandler
        if (SHOULD_LOG_REQUEST && apiMethod != null)
            logRequest(apiMethod, params)
        this.apiMethod = apiMethod
        performServerRequestRoutines()
    }

    /**
     * Returns null for a null array. Otherwise it returns an insertion-ordered map of the parsed
     * pairs plus the two language entries.
     */
    private fun getParams(params: Array<String>?): HashMap<String, String>? {
        if (params == null)
            return null
        var paramHash: MutableMap<String, String> = LinkedHashMap()
        if (apiMethod != null)
            LoggingHelper.entering(apiMethod!!)
        params.indices
                .map { params[it] }
                .forEach {
                    try {
                        if (!it.contains("="))
                            throw IllegalArgumentException(
                                    "String $it does not contain =")
                        // limit = 2 splits only at the first '=', so "q=a=b" gives name q and
                        // value a=b. Strings without '=' are skipped, and a repeated name keeps
                        // its last value.
                        val split = it.split("=", limit = 2)
                        var parameterName = split[0]
                        val parameterValue = split[1]
                        paramHash[parameterName] = parameterValue
                    } catch (ignored: Exception) {
                    }

                }
        // These are added after parsing, so they replace any caller value with the same names.
        paramHash["multi_lang"] = "1"
        paramHash["lang_id"] = TimeManager.getInstance().getLangId()
        return if (paramHash.isEmpty()) null else paramHash as HashMap<String, String>
    }

    fun deliverResponse(response: Any) {
        listener!!.onResponse(response)
    }

    /**
     * When the stored map is null or empty, a new empty map is stored and returned, so later calls
     * get that same instance.
     */
    fun getParams(): Map<String, String> {
        return if (params != null && params!!.size > 0)
            params!!
        else
            HashMap<String, String>().apply { params = this }
    }

    private fun logRequest(url: String, params: Array<String>?) {
        LoggingHelper.d("API Method: $url")
        params?.let {
            var paramsStringToLog = ""
            for ((i, param) in params.withIndex()) {
                paramsStringToLog += param

                if (i + 1 < params.size)
                    paramsStringToLog += ", "

            }
            LoggingHelper.d("Request params: $paramsStringToLog")
        }
    }

    /**
     * For example, "[1,2]" gives {"array":[1,2]}. The input is inserted as is, without any JSON
     * check.
     */
    fun wrapArrayWithObject(array: String): String {
        var jsonString = "{"
        jsonString += "\"array\":$array"
        jsonString += "}"
        return jsonString
    }

    /**
     * Builds an instance of classForGson through its constructor taking one String, passing the
     * JSON text. With no class set, or if lookup or construction throws, the JSONObject itself is
     * returned.
     */
    fun getObjectToReturn(jsonObject: JSONObject): Any {
        var objectToReturn: Any = jsonObject
        if (classForGson != null) {
            objectToReturn = try {
                val clazz = Class.forName(classForGson!!.name)
                val clazzConstructor = clazz.getConstructor(String::class.java)
                clazzConstructor.newInstance(jsonObject.toString())
            } catch (ignored: Exception) {
                jsonObject
            }

        }
        return objectToReturn
    }

    fun performServerRequestRoutines() {
        LoggingHelper.d("" + Build.VERSION.SDK_INT)
        // request must already be set; setProperties assigns it just before calling this.
        request!!.setRetryPolicy(DefaultRetryPolicy(
                INITIAL_TIMEOUT_MILLIS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
    }

    fun getHeaders(headers: MutableMap<String, String>?): MutableMap<String, String> {
        var headersToReturn = headers
        // A null or empty map is replaced by a new HashMap. Otherwise the caller's map is changed
        // in place and returned.
        if (headersToReturn == null || headers == emptyMap<String, String>())
            headersToReturn = HashMap()
        headersToReturn["User-agent"] = System.getProperty("http.agent")
        return headersToReturn
    }

    companion object {
        private var showMessage: Boolean = false
        private const val SHOULD_LOG_REQUEST = true
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only checks that an active network entry exists.
            return connectivityManager.activeNetworkInfo != null
        }
        /**
         * Timeout of the first attempt. Volley's default backoff multiplier lengthens it on each
         * retry.
         */
        private const val INITIAL_TIMEOUT_MILLIS = 20000

        // Object keys
        const val ARRAY_KEY = "array"

    }
}
