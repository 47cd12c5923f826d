/*
 * Fetches the device's Firebase Cloud Messaging token and posts it as JSON, together with the
 * device id and logged-in user details, to a contacts endpoint to register or unregister push
 * notifications. Both registerPushNotification and unregisterPushNotification go through
 * getFcmToken, which retries a failed fetch once and only calls its listener on success. The
 * listener then builds the body and queues a Volley POST. Every request goes through one lazily
 * created queue bound to the application context, and the companion extends SingletonHolder with
 * this class's constructor.
 */
package il.co.calrivia.mcdonalds.managers

import android.util.Log
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DeviceUtils
import org.json.JSONObject
import java.nio.charset.Charset

class FcmTokenManager : McBaseManager() {
    /**
     * Built on first access, so Volley starts only when the first request is sent; both send
     * methods reuse this one queue.
     */
    private val sharedRequestQueue by lazy { Volley.newRequestQueue(McApplication.app) }

    /**
     * Callback through which getFcmToken hands over the token; the value can be null if the task
     * succeeds with a null result.
     */
    interface FcmTokenListener {
        fun onToken(token: String?)
    }

    /**
     * Only a non-null token leads to the register request; a null one is logged and nothing is
     * sent.
     */
    fun registerPushNotification() {
        getFcmToken(object : FcmTokenListener {
            override fun onToken(token: String?) {
                if (token != null) {
                    sendRegisterPushNotificationRequest(token)
                } else {
                    Log.e("FCM_DEBUG", "Token is null in callback")
                }
            }
        }, true)

    }

    /**
     * Unlike registration, this forwards the token even when it is null; the unregister body then
     * simply has no tokensArr field.
     */
    fun unregisterPushNotification() {
        getFcmToken(object : FcmTokenListener {
            override fun onToken(token: String?) {
                sendUnregisterPushNotification(token)
            }
        }, true)
    }

    /**
     * A null listener returns at once. Callers pass shouldRetry true, so a failed fetch calls this
     * again with false: at most two fetches, and if both fail the listener is never called.
     */
    fun getFcmToken(fcmTokenListener: FcmTokenListener?, shouldRetry: Boolean) {
        if (fcmTokenListener == null) {
            Log.e("FCM_DEBUG", "fcmTokenListener is null")
            return
        }
        try {
            // Only exceptions thrown while starting the fetch reach the catch below; task failures
            // arrive through the two listeners.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(object : OnCompleteListener<String?> {
                    override fun onComplete(task: Task<String?>) {
                        if (!task.isSuccessful) {
                            task.exception
                            // A failed fetch is retried once
                            if (shouldRetry) {
                                getFcmToken(fcmTokenListener, false)
                            }
                            return
                        }
                        val androidPushId = task.result
                        fcmTokenListener.onToken(androidPushId)
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    // Runs in addition to the completion listener when the task fails and only
                    // logs; the retry is decided in onComplete.
                    override fun onFailure(exception: Exception) {
                        Log.e("FCM_DEBUG", "Token fetch failed with exception", exception)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendRegisterPushNotificationRequest(token: String?) {
        try {
            val queue = sharedRequestQueue

            // Example body:
            // {"udid":"…","platform":"ANDROID","user_id":…,"device_status_id":…,"tokensArr":{"firebase":"<token>"}};
            // user_id and device_status_id appear only for a logged-in user with a non-null user
            // object.
            val json = JSONObject().apply {
                put("udid", DeviceUtils.getUuid(McApplication.app))
                put("platform", "ANDROID")

                if (McApplication.app.userManager.isLoggedIn) {
                    val user = McApplication.app.userManager.user
                    user?.let {
                        put("user_id", it.userID)
                        // Registration sends the user's newsLetter value as the device status.
                        put("device_status_id", it.newsLetter)
                    }
                }

                // A null or empty token leaves out tokensArr entirely rather than sending an empty
                // object.
                if (!token.isNullOrEmpty()) {
                    val firebaseJson = JSONObject().apply {
                        put("firebase", token)
                    }
                    put("tokensArr", firebaseJson)
                }
            }

            // Serialised once here; the getBody override below captures this string.
            val body = json.toString()

            // The dev-server flag selects the test path; the request is otherwise the same for
            // both servers.
            val url = if (McApplication.app.isCommunicatingWithDevServer()) {
                "https://contacts-api.example/test/createOrUpdateContacts"
            } else {
                "https://contacts-api.example/createOrUpdateContacts"
            }

            val listener = Response.Listener<String> { response ->
                Log.i("LOG_RESPONSE", response)
            }

            val errorListener = Response.ErrorListener { error ->
                Log.e("LOG_RESPONSE", error.toString())
            }

            val postRequest = object : StringRequest(
                Request.Method.POST,
                url,
                listener,
                errorListener
            ) {
                // Volley calls this when it writes the request; the UTF-8 encoding matches the
                // charset declared in getBodyContentType.
                override fun getBody(): ByteArray? {
                    return try {
                        body.toByteArray(Charset.forName("utf-8"))
                    } catch (uee: Exception) {
                        uee.printStackTrace()
                        null
                    }
                }

                // Replaces the server's body with the HTTP status code as text, so the success
                // listener logs, for example, "200" rather than the response content.
                override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                    return Response.success(
                        response.statusCode.toString(),
                        HttpHeaderParser.parseCacheHeaders(response)
                    )
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }

            // All calls share one request queue.
            queue.add(postRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendUnregisterPushNotification(token: String?) {
        try {
            val queue = sharedRequestQueue

            val json = JSONObject().apply {
                put("udid", DeviceUtils.getUuid(McApplication.app))
                put("platform", "ANDROID")

                // Same shape as the register body, except that a missing user gives user_id "" and
                // device_status_id is the fixed value -3 instead of the user's newsLetter.
                if (McApplication.app.userManager.isLoggedIn) {
                    val user = McApplication.app.userManager.user
                    put("user_id", user?.userID ?: "")
                    put("device_status_id", -3)
                }

                if (!token.isNullOrEmpty()) {
                    val firebaseJson = JSONObject().apply {
                        put("firebase", token)
                    }
                    put("tokensArr", firebaseJson)
                }
            }

            val body = json.toString()

            val url = if (McApplication.app.isCommunicatingWithDevServer()) {
                "https://contacts-api.example/test/createOrUpdateContacts"
            } else {
                "https://contacts-api.example/createOrUpdateContacts"
            }

            val listener = Response.Listener<String> { response ->
                Log.i("LOG_RESPONSE", response)
            }

            val errorListener = Response.ErrorListener { error ->
                Log.e("LOG_RESPONSE", error.toString())
            }

            val postRequest = object : StringRequest(
                Request.Method.POST,
                url,
                listener,
                errorListener
            ) {
                override fun getBody(): ByteArray? {
                    return try {
                        body.toByteArray(Charset.forName("utf-8"))
                    } catch (uee: Exception) {
                        uee.printStackTrace()
                        null
                    }
                }

                override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                    return Response.success(
                        response.statusCode.toString(),
                        HttpHeaderParser.parseCacheHeaders(response)
                    )
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }

            queue.add(postRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object : SingletonHolder<FcmTokenManager>(::FcmTokenManager) {
        const val SORT_ORDER: Int = 1032
    }
}
