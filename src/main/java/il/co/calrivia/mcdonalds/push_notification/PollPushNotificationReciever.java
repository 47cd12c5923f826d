/*
 * Handles poll push notifications by reading a poll id and an order id from the intent and acting
 * on the app's state. In the foreground it only broadcasts the poll id. In the background it opens
 * MainActivity with both ids and also broadcasts. When the app is closed it opens StartupActivity
 * with the ids and sends no broadcast. The broadcast uses the action "poll_push_action_receiver"
 * with the id under "poll_id_key".
 */
package il.co.calrivia.mcdonalds.push_notification;

import android.content.Context;
import android.content.Intent;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.activities.StartupActivity;
import il.co.calrivia.base.BaseApplication;

import java.util.Timer;
import java.util.TimerTask;

public class PollPushNotificationReciever extends BasePushNotificationReceiver {

    @Override
    protected void onPushNotification(BaseApplication.AppState appState, Context context, Intent intent) {
        String pollId = intent.getStringExtra("poll_id_from_poll_psuh");
        String orderId = intent.getStringExtra("order_id_from_poll_psuh");
        switch (appState) {
            case FOREGROUND:
                sendPollBoradcast(context, pollId);
                break;
            case BACKGROUND:
                Intent mainIntent = appendDataToIntent(new Intent(context, MainActivity.class), pollId, orderId);
                startActivity(context, mainIntent);
                sendPollBoradcast(context, pollId);
                break;
            case CLOSED:
                Intent splashIntent = appendDataToIntent(new Intent(context, StartupActivity.class), pollId, orderId);
                startActivity(context, splashIntent);
                break;
            default:
                break;
        }
    }


    /**
     * The ids are stored under the same keys they were read from, so the started activity reads
     * them the same way. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
     * non-activity context such as a receiver.
     */
    private Intent appendDataToIntent(Intent intent, String pollIdPush, String orderIdPush) {
        intent.putExtra("poll_id_from_poll_psuh", pollIdPush);
        intent.putExtra("order_id_from_poll_psuh", orderIdPush);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * A null or empty poll id sends nothing. Each call starts a new Timer, whose thread later
     * sends the broadcast through the captured context.
     */
    private void sendPollBoradcast(final Context context, final String pollId) {
        if (pollId == null || pollId.isEmpty()) {
            return;
        }
        // broadcast the poll id after a one second delay
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent("poll_push_action_receiver");

                intent.putExtra("poll_id_key", pollId);
                context.sendBroadcast(intent);
            }
        }, 1000L);
    }
}
