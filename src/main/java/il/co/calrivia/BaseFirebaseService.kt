/*
 * Receives Firebase Cloud Messaging callbacks: a new token goes to the application's token
 * manager, and each incoming message is flattened into a Bundle and handed to NotificationHandler.
 * The bundle first takes the notification body as message and the notification title, then every
 * data entry, so a data key named title or message replaces the notification value. A message is
 * dropped without a notification when none of title, message or msg is present with a non-empty
 * value.
 */
package il.co.calrivia

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NotificationHandler

class BaseFirebaseService : FirebaseMessagingService() {
    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        // Runs whenever Firebase issues a new token, so the server is sent the current token.
        BaseApplication.app.notificationTokenManager.sendPushRegisterNotificationRequest(newToken, null)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        LoggingHelper.d(remoteMessage.toString())
        LoggingHelper.entering()

        // Notify the user with a Notification
        val bundle = createNotificationBundle(remoteMessage)

        // This first check drops messages that carry none of the three text keys; the next one
        // also drops keys that are present but null or empty.
        if (!bundle.containsKey("title") &&
            !bundle.containsKey("message") &&
            !bundle.containsKey("msg")
        ) {
            return
        }

        val notificationTitle = bundle.getString("title")
        val notificationMessage = bundle.getString("message")
        val notificationMsg = bundle.getString("msg")

        if (notificationTitle.isNullOrEmpty() &&
            notificationMessage.isNullOrEmpty() &&
            notificationMsg.isNullOrEmpty()
        ) {
            return
        }

        LoggingHelper.d("pushCheck bundle + $bundle")

        NotificationHandler(applicationContext, bundle)
    }

    private fun createNotificationBundle(remoteMessage: RemoteMessage): Bundle {
        val bundle = Bundle()

        remoteMessage.notification?.let { notification ->
            notification.body?.let { bundleBody ->
                LoggingHelper.d("fireBase", ".getBody() $bundleBody")
                bundle.putString("message", bundleBody)
            }

            val notificationTitle = notification.title
            if (notificationTitle != null) {
                bundle.putString("title", notificationTitle)
            }
        }

        // Data entries are put after the notification fields, so on a shared key the data value
        // wins.
        remoteMessage.data.forEach { (key: String, value: String) ->
            bundle.putString(key, value)
        }

        return bundle
    }
}
