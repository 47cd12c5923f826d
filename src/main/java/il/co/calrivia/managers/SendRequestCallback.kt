package il.co.calrivia.managers

import android.os.Handler
import android.os.Looper
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.utils.LoggingHelper
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Hands the JSON answer of one sent request to the request. No answer, or a body that is not a
 * JSON object, goes back to the request manager on the main thread, which sends the request again
 * while it has retries left and otherwise reports the general failure.
 */
class SendRequestCallback(
    private val baseServerRequest: BaseServerRequest,
    private val requestManager: BaseRequestManager
) : Callback {

    /**
     * OkHttp calls both methods on its own thread, not the main one.
     */
    override fun onFailure(call: Call, e: IOException) {
        LoggingHelper.d("REQUESTS", "${baseServerRequest.methodName} failed: ${e.message}")
        retryOrFail()
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response; the body can be read only once.
        val body = response.use { it.body?.string() }
        val jsonObject = try {
            body?.let { JSONObject(it) }
        } catch (e: JSONException) {
            LoggingHelper.d("REQUESTS", "${baseServerRequest.methodName} answer is not JSON: $body")
            null
        }

        // A body of any status that parses as a JSON object goes to the request, still on this
        // background thread.
        if (jsonObject == null) {
            retryOrFail()
        } else {
            baseServerRequest.onResponse(jsonObject)
        }
    }

    private fun retryOrFail() {
        Handler(Looper.getMainLooper()).post { requestManager.sendRetry(baseServerRequest) }
    }
}
