package il.co.calrivia.mcdonalds.utils

import android.os.AsyncTask
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_requests.GetOrderStatusServerRequest
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.LoggingHelper
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Reads an order's status from its status file URL instead of the request queue. The file holds
 * the same answer as getOrderStatus; it is handed to the request, which parses it and tells its
 * listeners on the main thread. Without a request one is made for orderId with the listener.
 */
@Suppress("DEPRECATION")
class JsonTask<T : BaseServerRequest, R : BaseServerRequestResponse>(
    private val onServerRequestDoneListener: OnServerRequestDoneListener<T, R>?,
    private val orderId: String?,
    request: T?
) : AsyncTask<String, Void, JSONObject?>() {

    /**
     * Used only when no request is given. With no orderId either, the request is built for an
     * empty id.
     */
    @Suppress("UNCHECKED_CAST")
    private val request: BaseServerRequest =
        request ?: GetOrderStatusServerRequest(orderId ?: "", onServerRequestDoneListener)

    override fun doInBackground(vararg urls: String): JSONObject? {
        // With no URL the task yields null and the request reports failure.
        val url = urls.firstOrNull() ?: return null
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            // An HTTP error status makes inputStream throw, so it ends as a failure, like a body
            // that is not JSON.
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            LoggingHelper.d("JsonTask", "$url failed: ${e.message}")
            null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Runs on the main thread, so the request's listeners are called there.
     */
    override fun onPostExecute(result: JSONObject?) {
        if (result != null) {
            request.onResponse(result)
        } else {
            request.notifyFailure()
        }
    }
}
