/*
 * Receives Firebase pushes and turns them into system notifications, deep-link handling and order
 * status requests. onMessageReceived flattens the message into a Bundle with
 * createNotificationBundle. Depending on app state, it then calls sendNotification and posts
 * either startPullingOrderStatus or the deep-link handler to the main thread. sendNotification is
 * public and static, so it can run with any Context. It checks the bundle in a fixed order
 * (external link, taken marker in the text, poll id, soldier flag, plain), and every kind but the
 * soldier push ends in showPush. showPush uses the shared static NOTIFICATION_ID_COUNTER as both
 * notification id and PendingIntent request code.
 */
package il.co.calrivia.mcdonalds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;

import java.util.Map;
import java.util.Objects;

import li.co.inmanage.mcdonalds.translate.OrderStatusStep2Translate;

public class McDonaldsFirebaseService extends FirebaseMessagingService
{
    /**
     * Id of the single notification channel; createNotificationChannel and the builder in showPush
     * must use the same value, or on Android O and later the notification targets a channel that
     * does not exist.
     */
    public static final String CHANNEL_ID = "channelId";
    /**
     * Marker in the message text that flags a taken push: text before it is shown, text after it
     * holds the order id. It is also passed to split as a regex, which works because # has no
     * special meaning there.
     */
    private final static String TAKEN_PUSH = "##";
    public static final String HIDE_IF_APP_ACTIVE = "hide_if_app_active";
    public static final String EXTERNAL_LINK = "externalUrl";
    public static final String ORDER_ID_FROM_SOLDIER_PSUH = "poll_id_from_soldier_psuh";
    public static final String ORDER_ID_FROM_TAKEN_PSUH = "OrderIdFromTakenPush";
    public static final String ORDER_ID_FROM_POLL_PSUH = "order_id_from_poll_psuh";
    public static final String POLL_ID_FROM_POLL_PSUH = "poll_id_from_poll_psuh";
    /**
     * As a static int it starts at 0 in each new process and goes up by one per showPush call, so
     * notifications posted in one process do not replace each other.
     */
    public static int NOTIFICATION_ID_COUNTER;

    @Override
    public void onNewToken(String s)
    {
        super.onNewToken(s);
        try
        {
            // A refreshed token is sent only for a logged-in user, and any exception is caught and
            // printed so a failed registration does not escape the service callback.
            if ((App.getInstance() != null) && (App.getInstance().isUserLoggedIn()))
                App.getInstance().getFcmTokenManager().registerPushNotification();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        LoggingHelper.entering();
        //no data from remote message
        if (remoteMessage == null)
        {
            return;
        }

        //get data from remote message
        final Bundle bundle = createNotificationBundle(remoteMessage);

        // Example: in the foreground, a push with hide_if_app_active=0 still gets a system
        // notification, while hide_if_app_active=1 or no such key goes to the else branch.
        if (//app is not in foreground
                (BaseApplication.getAppState() != BaseApplication.AppState.FOREGROUND) ||
                        //hide_if_app_active key exists but isn't "1"
                        (bundle.containsKey(HIDE_IF_APP_ACTIVE) && !(Objects.requireNonNull(bundle.getString(HIDE_IF_APP_ACTIVE)).equalsIgnoreCase("1"))) ||
                        //the current activity is MainActivity and it is stopped
                        ((App.getInstance().getCurrentActivity() instanceof MainActivity) && (((MainActivity) App.getInstance().getCurrentActivity()).isActivityStopped()))
        )
        {
            sendNotification(getApplicationContext(), bundle);

            // No polling when the app is CLOSED; otherwise it is posted to the main looper because
            // onMessageReceived runs on a background thread.
            if (BaseApplication.getAppState() != BaseApplication.AppState.CLOSED)
            {
                new Handler(this.getApplication().getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startPullingOrderStatus(getOrderId(bundle));
                    }
                });
            }
        }
        else //app is in foreground and the push may be handled right away
        {
            if (//if push contains deeplink key
                    (bundle.containsKey("deeplink")) &&
                            //current activity isn't null - app isn't in closed state
                            (App.getInstance().getCurrentActivity() != null)
            )
            {
                // With a deep link and a current activity, the link is handled on that activity's
                // UI thread and this branch starts no order polling.
                App.getInstance().getCurrentActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //handle deep link and do what it has to do according to the link
                        App.getInstance().getDeeplinkManager().attemptHandleDeepLink(bundle.getString("deeplink"));
                    }
                });
            }
            else //push has no deeplink key
            {
                //start polling order status
                new Handler(this.getApplication().getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startPullingOrderStatus(getOrderId(bundle));
                    }
                });
            }

            //show push
            sendNotification(getApplicationContext(), bundle);
        }
    }

    /**
     * pull from {@link RemoteMessage} the info we need for noti
     *
     * @param remoteMessage noti data
     * @return bundle
     */
    private Bundle createNotificationBundle(RemoteMessage remoteMessage)
    {
        //create a bundle holder
        Bundle notificationBundle = new Bundle();

        //add all needed params to bundle
        if (remoteMessage.getNotification() != null)
        {
            if (remoteMessage.getNotification().getBody() != null)
            {
                notificationBundle.putString("message", remoteMessage.getNotification().getBody());
            }

            if (remoteMessage.getNotification().getTitle() != null)
            {
                notificationBundle.putString("title", remoteMessage.getNotification().getTitle());
            }

            if (remoteMessage.getNotification().getLink() != null)
            {
                notificationBundle.putString("externalUrl", remoteMessage.getNotification().getLink().toString());
            }
        }

        if (remoteMessage.getData() != null)
        {
            // Data entries are copied after the notification fields, so a data key message, title
            // or externalUrl replaces the notification value; notification body "Hi" with data
            // message "Hello" leaves message as "Hello".
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
            {
                notificationBundle.putString(entry.getKey(), entry.getValue());
                // Fires on the key name, not its value, once per matching key; all three keys
                // report the same event name.
                if (entry.getKey().equals("delivery_on_the_way") || entry.getKey().equals("order_on_the_way_push") ||
                        entry.getKey().equals("shipping_on_the_way"))
                    AnalyticsManager.getInstance(((App) this.getApplication())).sendEventToAnalytics("shipping_on_the_way", null, null, null);
            }
            if (remoteMessage.getData().get("externalUrl") != null)
                notificationBundle.putString("externalUrl", remoteMessage.getData().get("externalUrl"));
        }

        return notificationBundle;
    }


    /**
     * Shows at most one notification, and the first matching check wins: a push with an external
     * link and a current activity is shown as a link push even if its text holds the taken marker
     * or it carries a poll id.
     */
    public static void sendNotification(Context context, Bundle bundle)
    {
        Uri alarmSound = getAlarmSoundPath(bundle);
        //this method can handle various kinds of noti
        final String message = getMessage(bundle);

        //if server send empty push no need to show anything
        if (message.isEmpty())
            return;

        LoggingHelper.entering("message checked:"+message);
        // Without a current activity an external link falls through to the other checks; a poll
        // push still hands its link to showPush.
        if (bundle.containsKey(EXTERNAL_LINK) && App.getInstance().getCurrentActivity() != null)
        {
            Intent intent = new Intent(context, MainActivity.class);
            showPush(context,intent,message,alarmSound,bundle.getString(EXTERNAL_LINK));
        }
        else
        {
            //if push message includes TAKEN_PUSH
            if (isTakenPush(message))
            {
                deleteRegexTakenPushAndShowPush(context, new Intent(context, MainActivity.class), message, alarmSound);
            }
            else if (isPollPush(bundle)) //poll push
            {
                showPullPush(context, new Intent(context, MainActivity.class), bundle, message, alarmSound);
            }
            else if (isSoldierPush(bundle))
            {
                showSoldierPush(context, bundle, message, alarmSound);
            }
            else //simple push
            {
                Intent intent = new Intent(context, MainActivity.class);

                // A deep link becomes the intent's data URI; without one the text goes in as the
                // message_key extra.
                if (bundle.containsKey("deeplink"))
                {
                    intent.setData(Uri.parse(bundle.getString("deeplink")));
                }
                else
                {
                    intent.putExtra("message_key", message);
                }

                showPush(context, intent, message, alarmSound, "");
            }
        }
    }

    /**
     * Defaults to the system notification sound; a sound key replaces it with the sounds path
     * followed directly by the given name, with no separator added. From Android O the channel's
     * sound is used instead of this one.
     */
    private static Uri getAlarmSoundPath(Bundle bundle)
    {
        //the default sound
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //declare if we need to play sound that came with the push noti
        if (bundle.containsKey("sound"))
        {
            String soundName = bundle.getString("sound");
            alarmSound = Uri.parse(App.getInstance().getMediaPlayerManager().getSoundsPath() + soundName);
        }
        return alarmSound;
    }

    /**
     * @param bundle noti data
     * @return message text for noti
     */
    private static String getMessage(Bundle bundle)
    {
        // Prefers message over msg; with neither the result is empty and sendNotification shows
        // nothing.
        return bundle.containsKey("message") ?
                bundle.getString("message") :
                bundle.containsKey("msg") ?
                        bundle.getString("msg") :
                        "";
    }

    private static boolean isTakenPush(String message)
    {
        return message.contains(TAKEN_PUSH);
    }

    /**
     * Part 0 is the text and part 1, with the literal OrderIdFromTakenPush removed, is the order
     * id; anything after a second marker is dropped. Example: "Ready##OrderIdFromTakenPush42"
     * gives id 42 and the text "Ready", the getInmanageNumber string, then 42. Text must follow
     * the first marker, since split drops trailing empty parts and part 1 would not exist.
     */
    private static void deleteRegexTakenPushAndShowPush(Context context, Intent intent, String  message, Uri alarmSound)
    {
        LoggingHelper.d("check");
        String[] messageParts = message.split(TAKEN_PUSH);
        String orderId = messageParts[1].replace(ORDER_ID_FROM_TAKEN_PSUH, "");
        OrderStatusStep2Translate orderStatusStep2Translate = GetGeneralDeclarationResponse.getTranslators(context)
                .getOrderStatusStep2Translate();
        String msg1 = messageParts[0] + " " + orderStatusStep2Translate.getInmanageNumber() + " " + orderId;
        intent.putExtra(ORDER_ID_FROM_TAKEN_PSUH, orderId);
        showPush(context, intent, msg1, alarmSound,"");
        LoggingHelper.entering("message cehcked1:"+msg1);
    }

    private static boolean isPollPush(Bundle bundle)
    {
        return bundle.containsKey("poll_id");
    }

    private static boolean isSoldierPush(Bundle bundle)
    {
        // Reads the key spelled solider; only the value 1 marks a soldier push.
        String isSolider = bundle.getString("solider");
        return ((isSolider != null) && (isSolider.equalsIgnoreCase("1")));
    }

    /**
     * If externalUrl is also set, showPush opens the link instead and this intent with its order
     * and poll extras is not used.
     */
    private static void showPullPush(Context context, Intent intent, Bundle bundle, String message, Uri alarmSound)
    {
        String orderId = bundle.getString("order_id");
        String pollId = bundle.getString("poll_id");
        String externalLink = bundle.getString(EXTERNAL_LINK);
        intent.putExtra(ORDER_ID_FROM_POLL_PSUH, orderId);
        intent.putExtra(POLL_ID_FROM_POLL_PSUH, pollId);
        showPush(context, intent, message, alarmSound,externalLink);
    }

    /**
     * Each call uses the notification id as the getActivity request code and updates any matching
     * pending intent, so a new notification carries its own extras.
     */
    private static void showPush(Context context, Intent intent, String messageBody, Uri alarmSound, String externalLink)
    {
        PendingIntent pendingIntent;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder;
        // From Android O the channel is created first and its NotificationManager replaces the one
        // looked up above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager = createNotificationChannel(context);
            notificationBuilder = new Notification.Builder(context, CHANNEL_ID);
        }
        else
        {
            notificationBuilder = new Notification.Builder(context);
        }

        // The title is always the app name; the text fills both the collapsed line and the
        // big-text style, and priority only matters before O.
        notificationBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.push_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setColor(context.getResources().getColor(R.color.push_color))
                .setStyle(new Notification.BigTextStyle().bigText(messageBody))
                .setSound(alarmSound)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentText(messageBody);

        // A non-empty link wins over the given intent and opens with ACTION_VIEW in a new, cleared
        // task.
        if ((externalLink != null) && (!externalLink.isEmpty()))
        {
            Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse(externalLink));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_COUNTER, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_COUNTER, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationBuilder.setContentIntent(pendingIntent);

        if (notificationManager != null)
        {
            notificationManager.notify(NOTIFICATION_ID_COUNTER, notificationBuilder.build());
        }
        // Raised even when no manager was found, so the next id and request code differ from this
        // one.
        NOTIFICATION_ID_COUNTER++;
    }

    /**
     * Shows no notification; it only requests the status of the order in order_id, and does
     * nothing when App.getInstance() is null.
     */
    private static void showSoldierPush(Context context, Bundle bundle, String message, Uri alarmSound)
    {
        final String orderId = bundle.getString("order_id");
        if (App.getInstance() != null)
            App.getInstance().getOrderStatusManager().sendGetOrderStatusRequest(orderId, null);
    }

    /**
     * Creating a channel whose id already exists leaves its importance and sound unchanged, so
     * edits here do not reach installs that already have it.
     */
    private static NotificationManager createNotificationChannel(Context context)
    {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The user-visible name of the channel.
        String channelName = context.getString(R.string.channel_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
        mChannel.enableLights(true);
        mChannel.setSound(alarmSound, null);
        mChannel.setLightColor(Color.RED);
        if (notificationManager != null)
        {
            notificationManager.createNotificationChannel(mChannel);
        }
        return notificationManager;
    }

    private String getOrderId(Bundle bundle)
    {
        if ((bundle != null) && (bundle.containsKey("order_id")) )
            return bundle.getString("order_id");
        return null;
    }

    /**
     * A null or empty id sends no request; otherwise every # is removed first, so "#1234" is sent
     * as "1234".
     */
    private void startPullingOrderStatus(String orderId)
    {
        if (orderId == null || orderId.isEmpty())
            try
            {
                NumberUtils.getIntegerFromString(orderId).intValue();
            } catch (Exception e)
            {
                return;
            }
        else
        {
            String orderIdToServer = orderId.replace("#", "");

            if (App.getInstance() != null)
                App.getInstance().getOrderStatusManager().sendGetOrderStatusRequest(orderIdToServer, null);
        }
    }
}
