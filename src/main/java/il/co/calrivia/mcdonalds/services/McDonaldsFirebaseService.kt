/*
 * Receives Firebase Cloud Messaging messages and turns their notification fields and data into one
 * Bundle. From the app state and that Bundle it decides whether to open a deep link at once or ask
 * for an order's status, and it shows a notification in every branch that has a message.
 * sendNotification checks the Bundle's keys in a fixed order to pick what a tap should open.
 * showPush then creates the channel, wraps the target in a PendingIntent and posts the
 * notification. The only state shared between calls is NOTIFICATION_ID_COUNTER in the companion,
 * which is used both as the notify() id and as the broadcast request code.
 */
package il.co.calrivia.mcdonalds.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.push_notification.PollPushNotificationReceiver
import il.co.calrivia.mcdonalds.push_notification.PushNotificationReceiver
import il.co.calrivia.mcdonalds.push_notification.TakenPushNotificationReceiver
import il.co.calrivia.utils.LoggingHelper

/**
 * Turns incoming FCM messages into a Bundle, shows them as notifications and asks for the status of
 * the order they name. A tapped notification goes to the push receivers, which open the app.
 */
class McDonaldsFirebaseService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // A new token is re-registered only while a user is logged in. Otherwise nothing is sent
        // for it.
        super.onNewToken(token)
        // A refreshed token is registered only for a logged-in user.
        if (McApplication.app.userManager.isLoggedIn) {
            McApplication.app.fcmTokenManager.registerPushNotification()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        LoggingHelper.entering()
        val bundle = createNotificationBundle(remoteMessage)
        // The app state decides the branch below. CLOSED also skips the order status request.
        val appState = BaseApplication.getAppState(applicationContext)
        val activity = McApplication.app.currentActivity

        // Outside the foreground, with hide_if_app_active other than "1", or with the main activity
        // stopped, the notification is shown and the status asked for unless the app is closed.
        if (appState != BaseApplication.AppState.FOREGROUND ||
            (bundle.containsKey(HIDE_IF_APP_ACTIVE) && !bundle.getString(HIDE_IF_APP_ACTIVE).equals("1", true)) ||
            (activity is UnifiedMcActivity && activity.isActivityStopped)
        ) {
            // The notification is posted from this service's thread. The status request waits
            // until the main looper gets to it.
            sendNotification(applicationContext, bundle)
            if (appState != BaseApplication.AppState.CLOSED) {
                Handler(mainLooper).post { startPullingOrderStatus(bundle.getString("order_id")) }
            }
        } else {
            // Foreground with the main activity running: a deep link goes straight to the deeplink
            // manager in place of the status request.
            if (bundle.containsKey("deeplink") && activity != null) {
                activity.runOnUiThread {
                    McApplication.app.deeplinkManager.attemptHandleDeepLink(bundle.getString("deeplink"))
                }
            } else {
                Handler(mainLooper).post { startPullingOrderStatus(bundle.getString("order_id")) }
            }
            // This branch shows a notification too. So a foreground message, even one with
            // hide_if_app_active set to "1", still reaches sendNotification.
            sendNotification(applicationContext, bundle)
        }
    }

    private fun createNotificationBundle(remoteMessage: RemoteMessage): Bundle {
        val bundle = Bundle()
        remoteMessage.notification?.let { notification ->
            notification.body?.let { bundle.putString("message", it) }
            notification.title?.let { bundle.putString("title", it) }
            // The link Uri is stored as text under EXTERNAL_LINK, and that key later sends a tap
            // to a browser view.
            notification.link?.let { bundle.putString(EXTERNAL_LINK, it.toString()) }
        }
        // Data entries come after the notification fields, so a data key of the same name wins.
        for ((key, value) in remoteMessage.data) {
            bundle.putString(key, value)
            // The same analytics event is sent once for each matching key. A message carrying two
            // of these keys sends it twice.
            if (key == "delivery_on_the_way" || key == "order_on_the_way_push" || key == "shipping_on_the_way") {
                McApplication.app.analyticsManager.sendEventToAnalytics("shipping_on_the_way")
            }
        }
        return bundle
    }

    /**
     * "#123" is asked for as "123"; a missing or empty id asks for nothing.
     */
    private fun startPullingOrderStatus(orderId: String?) {
        if (orderId.isNullOrEmpty()) return
        // Every "#" is removed, not just a leading one: "#12#3" becomes "123".
        McApplication.app.orderStatusManager.sendGetOrderStatusRequest(orderId.replace("#", ""), url = null)
    }

    companion object {
        /**
         * Every notification uses this one channel id, so showPush creating the channel again on
         * each push keeps reusing it.
         */
        const val CHANNEL_ID = "channelId"
        private const val TAKEN_PUSH = "##"
        const val HIDE_IF_APP_ACTIVE = "hide_if_app_active"
        const val EXTERNAL_LINK = "externalUrl"
        const val ORDER_ID_FROM_TAKEN_PSUH = "OrderIdFromTakenPush"
        /**
         * This and the next key are the extra names the poll receiver's intent carries.
         */
        const val ORDER_ID_FROM_POLL_PSUH = "order_id_from_poll_psuh"
        const val POLL_ID_FROM_POLL_PSUH = "poll_id_from_poll_psuh"

        /**
         * The notify() id: raised after every shown push and lowered by the receiver of a tapped
         * one. It restarts at 0 with the process.
         */
        var NOTIFICATION_ID_COUNTER = 0

        /**
         * Routing: an external link (while some activity exists), then a "##" taken-order text, then
         * a poll, then a soldier push (status only, no notification), then a plain push. Nothing is
         * shown without "message" or "msg".
         */
        fun sendNotification(context: Context, bundle: Bundle) {
            // The sound is worked out before the message check, but it is only used when a
            // notification is shown.
            val alarmSound = getAlarmSoundPath(bundle)
            val message = getMessage(bundle)
            // Without a message nothing happens at all, including the status request of the
            // "solider" branch below.
            if (message.isEmpty()) return

            // With no activity, a message that has EXTERNAL_LINK falls through to the later
            // branches. There only the poll branch still passes the link on.
            if (bundle.containsKey(EXTERNAL_LINK) && McApplication.app.currentActivity != null) {
                val intent = Intent(context, PushNotificationReceiver::class.java)
                    .putExtra(PushNotificationReceiver.MESSAGE_KEY, message)
                showPush(context, intent, message, alarmSound, bundle.getString(EXTERNAL_LINK))
            } else if (message.contains(TAKEN_PUSH)) {
                // "Ready##55" is shown as "Ready <order number text> 55".
                val messageParts = message.split(TAKEN_PUSH)
                // Only the text between the first and second "##" is used as the id: "a##b##c"
                // becomes "a <number text> b".
                val orderId = messageParts[1].replace(ORDER_ID_FROM_TAKEN_PSUH, "")
                val number = McApplication.app.appManager.translations.getTranslation("mobile_status_order2_inmanage_number")
                val intent = Intent(context, TakenPushNotificationReceiver::class.java)
                    .putExtra(ORDER_ID_FROM_TAKEN_PSUH, orderId)
                // An empty link makes showPush keep the TakenPushNotificationReceiver intent.
                showPush(context, intent, "${messageParts[0]} $number $orderId", alarmSound, "")
            } else if (bundle.containsKey("poll_id")) {
                val intent = Intent(context, PollPushNotificationReceiver::class.java)
                    .putExtra(ORDER_ID_FROM_POLL_PSUH, bundle.getString("order_id"))
                    .putExtra(POLL_ID_FROM_POLL_PSUH, bundle.getString("poll_id"))
                // A poll message that also has a link opens the link, because showPush prefers it
                // over the poll receiver.
                showPush(context, intent, message, alarmSound, bundle.getString(EXTERNAL_LINK))
            } else if (bundle.getString("solider").equals("1", true)) {
                // The id is sent as it stands here, without the "#" removal that
                // startPullingOrderStatus does.
                McApplication.app.orderStatusManager.sendGetOrderStatusRequest(bundle.getString("order_id"), url = null)
            } else if (bundle.containsKey("deeplink")) {
                // The link opens the main activity, which hands it to the deeplink manager.
                val intent = Intent(context, UnifiedMcActivity::class.java)
                    .setData(Uri.parse(bundle.getString("deeplink")))
                // showPush recognises this intent by its UnifiedMcActivity component and starts
                // the activity.
                showPush(context, intent, message, alarmSound, "")
            } else {
                val intent = Intent(context, PushNotificationReceiver::class.java)
                    .putExtra(PushNotificationReceiver.MESSAGE_KEY, message)
                showPush(context, intent, message, alarmSound, "")
            }
        }

        private fun getAlarmSoundPath(bundle: Bundle): Uri {
            // A "sound" name is appended to the sounds folder as it is.
            return if (bundle.containsKey("sound")) {
                // If the folder path does not end with a separator, the name is joined straight
                // onto it.
                Uri.parse(McApplication.app.mediaPlayerManager.soundsPath + bundle.getString("sound"))
            } else {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }
        }

        /**
         * "message" wins over "msg".
         */
        private fun getMessage(bundle: Bundle): String {
            return when {
                // A "message" key whose value is null gives "" and does not fall back to "msg", so
                // nothing is shown.
                bundle.containsKey("message") -> bundle.getString("message") ?: ""
                bundle.containsKey("msg") -> bundle.getString("msg") ?: ""
                else -> ""
            }
        }

        /**
         * An external link replaces the given intent. A receiver intent is sent as a broadcast, an
         * activity intent starts its activity.
         */
        private fun showPush(context: Context, intent: Intent, messageBody: String, alarmSound: Uri, externalLink: String?) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is built and registered on every push, with high importance, red light
            // and the default notification sound.
            val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            channel.enableLights(true)
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null)
            channel.lightColor = Color.RED
            notificationManager.createNotificationChannel(channel)

            // A non-empty external link always wins over the given intent.
            val pendingIntent = if (!externalLink.isNullOrEmpty()) {
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(externalLink))
                // The browser view starts in a fresh task, clearing any task it would otherwise
                // join.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_IMMUTABLE)
            } else if (intent.component?.className == UnifiedMcActivity::class.java.name) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                // The counter is the request code, so each shown notification gets its own
                // PendingIntent. A later push therefore does not replace the extras of an earlier
                // one that is still showing.
                PendingIntent.getBroadcast(context, NOTIFICATION_ID_COUNTER, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val notification = Notification.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(il.co.calrivia.R.drawable.firebase_push_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setColor(ContextCompat.getColor(context, il.co.calrivia.R.color.fire_base_push_color))
                .setStyle(Notification.BigTextStyle().bigText(messageBody))
                .setSound(alarmSound)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .build()
            // The counter is used as the id first and raised after, so the next push gets a new id
            // instead of replacing this one.
            notificationManager.notify(NOTIFICATION_ID_COUNTER, notification)
            NOTIFICATION_ID_COUNTER++
        }
    }
}
