/*
 * Registers this device for push notifications by sending its token and device UUID to the server.
 * One overload wraps token retrieval and passes a listener to getNotificationToken. That listener
 * calls the token-taking overload once a token arrives. The token-taking overload builds the
 * request, enqueues it on the app's request manager and relays the server result to the caller.
 */
package il.co.calrivia.managers

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_requests.RegisterPushNotificationServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.EmptyRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DeviceUtils
import il.co.calrivia.utils.LoggingHelper

class NotificationTokenManager : BaseManager() {

    interface OnTokenReceivedListener {
        fun onTokenReceived(token: String)
    }

    companion object : SingletonHolder<NotificationTokenManager>(::NotificationTokenManager)

    /**
     * Any token reaches the caller only through onTokenReceived on the given listener.
     */
    private fun getNotificationToken(onTokenReceivedListener: OnTokenReceivedListener) {
        LoggingHelper.entering()
    }

    /**
     * Returns whatever getNotificationToken returns, so unlike the token overload it gives no
     * Boolean. The request is sent only when the listener's onTokenReceived fires.
     */
    fun sendPushRegisterNotificationRequest(onServerRequestDoneListener: OnServerRequestDoneListener<RegisterPushNotificationServerRequest, EmptyRequestResponse>?) =
        getNotificationToken(object : OnTokenReceivedListener {
            override fun onTokenReceived(token: String) {
                sendPushRegisterNotificationRequest(token, onServerRequestDoneListener)
            }
        })

    /**
     * Returns true as soon as the request is queued. Success or failure arrives later, only
     * through the listener, and with a null listener the outcome is dropped.
     */
    fun sendPushRegisterNotificationRequest(token: String, onServerRequestDoneListener: OnServerRequestDoneListener<RegisterPushNotificationServerRequest, EmptyRequestResponse>?): Boolean {


            val registerPushNotificationServerRequest = RegisterPushNotificationServerRequest(token,
                DeviceUtils.getUuid(app()),
                // forwards the result to the optional caller listener
                object : OnServerRequestDoneListener<RegisterPushNotificationServerRequest, EmptyRequestResponse> {
                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: RegisterPushNotificationServerRequest,
                        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                    ) {
                        onServerRequestDoneListener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
                    }

                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: RegisterPushNotificationServerRequest,
                        baseResponse: EmptyRequestResponse
                    ) {
                        onServerRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse)
                    }
                })

            app().requestManager
                .addToRequestQueue(registerPushNotificationServerRequest)

        return true
    }

    /**
     * Drops the singleton so the next access builds a new instance.
     */
    override fun reset() {
        resetInstance()
        super.reset()
    }
}
