package il.co.calrivia.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.data.NotificationAction

/**
 * Builds and shows a notification from the payload data of the notification bundle.
 */
class NotificationHandler(context: Context, bundle: Bundle) {
    companion object {
        var NOTIFICATION_ID_COUNTER = 0
        private const val CHANNEL = "main"
        const val KEY_MSG = "msg"
        const val KEY_TITLE = "title"
        const val KEY_MESSAGE = "message"
        private const val KEY_IMAGE = "image"

        private fun getMessage(extra: Bundle) : String?{
            return when {
                // "message" wins over "msg" when both are present; a key mapped to a non-string
                // value yields null.
                extra.containsKey(KEY_MESSAGE) -> extra.getString(KEY_MESSAGE)
                extra.containsKey(KEY_MSG) -> extra.getString(KEY_MSG)
                else -> ""
            }
        }

        private fun getTitle(extra: Bundle) : String?{
            return when {
                extra.containsKey(KEY_TITLE) -> extra.getString(KEY_TITLE)
                else -> ""
            }
        }

        fun getDeepLink(extra: Bundle): String {
            val link = StringBuilder()
            // Without a "page" key the result is the empty string.
            if (extra.keySet().contains("page")) {
                val scheme = BaseApplication.app.resources.getString(R.string.scheme)
                // The link is still empty here, so the scheme is always prepended, followed by
                // "?".
                if (!link.toString().contains(scheme)) link.append(scheme).append("?")
                for (key in extra.keySet()) {
                    if (key.equals(KEY_MESSAGE, ignoreCase = true) || key.equals(KEY_TITLE, ignoreCase = true)) continue
                    // Every key but the message and title goes in, "page" among them, with its
                    // value turned to text and not URL-encoded; "page=home" and "id=5" give
                    // scheme?page=home&id=5.
                    link.append(key).append("=").append(extra[key]).append("&")
                }
                // Drop the trailing "&"
                val index = link.lastIndexOf("&")
                if (link.toString().isNotEmpty() && index == link.length - 1) link.deleteCharAt(index)
            }
            return link.toString()
        }
    }

    /**
     * Building a NotificationHandler shows the notification at once; there is no separate call to
     * make.
     */
    init {
        handleNotification(context, bundle)
    }

    private fun getBitmapImage(extra: Bundle, context: Context): Bitmap? {
        //in order to support sending an image inside the notification
        return if (extra.containsKey(KEY_IMAGE)) {
            try {
                // submit().get() blocks the calling thread until the image loads, so this must not
                // run on the main thread; any load failure is logged and the notification is shown
                // without an image.
                Glide.with(context).asBitmap().load(extra.getString(KEY_IMAGE)).submit().get()
            } catch (e: Exception) {
                Log.e("imageErr", e.message.toString())
                null
            }
        } else null
    }

    fun getNotificationAction(title: String?, image: Int, pendingIntent: PendingIntent?): NotificationAction {
        val notificationAction = NotificationAction()
        notificationAction.setTitle(title)
        // Zero means no image, so the action keeps its default.
        if (image != 0) {
            notificationAction.setImage(image)
        }
        if (pendingIntent != null) {
            notificationAction.setIntent(pendingIntent)
        }
        return notificationAction
    }

    /**
     * @param wearableOkAction: if null then no wearable-specific actions are added
     */
    fun sendNotificationWithActions(
            context: Context,
            extra: Bundle,
            action1: NotificationAction,
            action2: NotificationAction,
            wearableOkAction: NotificationAction?,
            wearableCancelAction: NotificationAction?
    ) = createNotification(context, extra, createNotificationActionsWithWearableActions(context, action1, action2, wearableOkAction, wearableCancelAction))

    fun sendNotificationWithActions(
            context: Context,
            extra: Bundle,
            action1: NotificationAction,
            action2: NotificationAction,
            isLocalOnly: Boolean
    ) = createNotification(context, extra, createNotificationActions(context, action1, action2), isLocalOnly)

    private fun createNotification(context: Context, extra: Bundle, builder: NotificationCompat.Builder?, localOnly: Boolean = false) {
        // The broadcast targets an empty Intent, so tapping the notification dismisses it
        // (auto-cancel) without opening any component.
        val notificationIntent = Intent()
        // Millis truncated to Int serves as both the PendingIntent request code and the channel
        // id, so each notification gets a fresh, practically unique channel; two calls in the same
        // millisecond share both.
        val reqCode = System.currentTimeMillis().toInt()
        val pendingIntent =
            PendingIntent.getBroadcast(context, reqCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val message = getMessage(extra)
        val title = getTitle(extra)
        val largeIcon = getBitmapImage(extra, context)
        // The channel must exist before the builder uses its id, since the builder is bound to
        // reqCode as its channel.
        val notificationManager = createNotificationChannel(context, reqCode)
        val mBuilder = Notification.Builder(context, reqCode.toString())
        mBuilder.setChannelId(reqCode.toString())
        val color = ContextCompat.getColor(context, R.color.fire_base_push_color)
        val icon = R.drawable.firebase_push_logo
        // getBroadcast yields null only with FLAG_NO_CREATE, which is not used here, so the
        // non-null assertion holds.
        notifyNotification(mBuilder, builder, notificationManager, pendingIntent!!, message, title, largeIcon, context, color, icon, localOnly)
        NOTIFICATION_ID_COUNTER++
        NOTIFICATION_ID_COUNTER++
    }

    private fun notifyNotification(
            mBuilder: Notification.Builder,
            builder: NotificationCompat.Builder?,
            notificationManager: NotificationManager?,
            pendingIntent: PendingIntent,
            message: String?,
            title: String?,
            largeIcon: Bitmap?,
            c: Context,
            bgColor: Int,
            notificationIcon: Int,
            localOnly: Boolean
    ) {
        val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        mBuilder.setAutoCancel(true)
            .setSmallIcon(notificationIcon) //icon that will appear at the start of the notification
            .setLargeIcon(largeIcon)
            .setStyle(Notification.BigTextStyle().bigText(message))
            .setContentText(message)
            .setPriority(Notification.PRIORITY_HIGH)
            .setSound(defaultSound)

        // With an image, BigPictureStyle replaces the BigTextStyle set above, and the message
        // moves to the summary text.
        if (largeIcon != null) mBuilder.setLargeIcon(largeIcon)
                .setStyle(Notification.BigPictureStyle().bigPicture(largeIcon).setSummaryText(message))
        mBuilder.setColor(bgColor)
        mBuilder.setLocalOnly(localOnly)

        var _title = title
        // If a custom title is passed along, use that as title else use the app name for the title
        if (_title.isNullOrEmpty()) _title = c.getString(R.string.fire_base_push_app_name)
        mBuilder.setContentTitle(_title)
        // If notification is of type `builder` then we wish to add new action buttons to it
        if (builder != null) {
            // Add actions from builder to Notification builder
            if (builder.mActions != null)
                // Actions are copied from the compat builder into a platform Notification.Action;
                // only icon, title and intent carry over.
                for (action: NotificationCompat.Action in builder.mActions) mBuilder.addAction(Notification.Action(action.icon, action.title, action.actionIntent))
            // If any wear actions are added then add them to the Notification extender
            val wearableExtensions = builder.extras["android.wearable.EXTENSIONS"] as Bundle?
            @Suppress("UNCHECKED_CAST")
            val actionList = wearableExtensions?.get("actions") as List<Notification.Action>?
            if (actionList != null) {
                mBuilder.extend(Notification.WearableExtender().addActions(actionList))
            }
        }
        // The intent that is going to fire when the user clicks on the notification.
        mBuilder.setContentIntent(pendingIntent)
        // The id is the counter before createNotification bumps it by two, so every shown
        // notification gets its own id and none replaces an earlier one; two notifications showing
        // at once can still share an id, since the counter is not synchronized.
        notificationManager?.notify(NOTIFICATION_ID_COUNTER, mBuilder.build())
    }

    private fun createNotificationActionsWithWearableActions(
            context: Context,
            okAction: NotificationAction,
            cancelAction: NotificationAction,
            wearOkAction: NotificationAction?,
            wearCancelAction: NotificationAction?
    ): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context)
        // Wear actions are added only when both of them are given
        if (wearOkAction != null && wearCancelAction != null) {
            // The wearable extender stores its actions in the compat builder's extras, where
            // notifyNotification reads them back.
            builder.extend(NotificationCompat.WearableExtender()
                    .addAction(NotificationCompat.Action(wearOkAction.image, wearOkAction.title, wearOkAction.intent))
                    .addAction(NotificationCompat.Action(wearCancelAction.image, wearCancelAction.title, wearCancelAction.intent)))
        }
        // Set the icon, title and intent for the normal notification.
        builder
            .addAction(okAction.image, okAction.title, okAction.intent)
            .addAction(cancelAction.image, cancelAction.title, cancelAction.intent)
        return builder
    }

    private fun createNotificationChannel(context: Context, reqCode: Int): NotificationManager? {
        val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Each channel is created with IMPORTANCE_HIGH, default sound and red light; the visible
        // channel name is always "main".
        val mChannel = NotificationChannel(reqCode.toString(), CHANNEL, NotificationManager.IMPORTANCE_HIGH)
        mChannel.description = "הודעות"
        mChannel.enableLights(true)
        mChannel.setSound(defaultSound, null)
        mChannel.lightColor = Color.RED
        notificationManager.createNotificationChannel(mChannel)
        return notificationManager
    }
    /**
     * @param okAction: [NotificationAction] wrapper object to send to another [Context] from a Notification [Bundle]
     * @param cancelAction:  [NotificationAction] wrapper object to send to another [Context] from a Notification [Bundle]
     * Creates a [NotificationCompat] builder and adds the okAction and cancelAction to it
     */
    private fun createNotificationActions(
            context: Context,
            okAction: NotificationAction,
            cancelAction: NotificationAction
    ): NotificationCompat.Builder = createNotificationActionsWithWearableActions(context, okAction, cancelAction, null, null)

    /**
     * Shows a notification built from the notification data, or does nothing if there is no data.
     * @param extra - the extra bundle that contains the notification data
     */
    private fun handleNotification(context: Context, extra: Bundle) {
        // An empty bundle shows nothing; any non-empty bundle shows a notification even with no
        // message or title, falling back to "" and the app name.
        if (!extra.isEmpty) {
            createNotification(context, extra,null)
        } else {
            LoggingHelper.d("intent extras is empty - doing nothing..")
        }
    }
}
