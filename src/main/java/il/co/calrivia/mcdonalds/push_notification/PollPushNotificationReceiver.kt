/*
 * Reads a poll id and an order id from the broadcast and reacts according to the app state. In the
 * foreground it only runs the delayed poll step. In the background it launches UnifiedMcActivity
 * with both ids and also runs the delayed step. When the app is closed it only launches the
 * activity.
 */
package il.co.calrivia.mcdonalds.push_notification

import android.content.Context
import android.content.Intent
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import java.util.Timer
import java.util.TimerTask

class PollPushNotificationReceiver : BasePushNotificationReceiver() {

    override fun onPushNotification(appState: BaseApplication.AppState, context: Context, intent: Intent) {
        // These keys, spelling included, are reused by appendDataToIntent, so the launched
        // activity reads the ids under the same names the broadcast used.
        val pollId = intent.getStringExtra("poll_id_from_poll_psuh")
        val orderId = intent.getStringExtra("order_id_from_poll_psuh")

        when (appState) {
            BaseApplication.AppState.FOREGROUND -> {
                sendPollBroadcast(context, pollId)
            }

            BaseApplication.AppState.BACKGROUND -> {
                val mainActivityIntent = Intent(context, UnifiedMcActivity::class.java)
                // The flag added in appendDataToIntent repeats the one startActivity adds; setting
                // it twice has no further effect.
                startActivity(context, appendDataToIntent(mainActivityIntent, pollId, orderId))

                sendPollBroadcast(context, pollId)
            }

            BaseApplication.AppState.CLOSED -> {
                val mainActivityIntent = Intent(context, UnifiedMcActivity::class.java)
                startActivity(context, appendDataToIntent(mainActivityIntent, pollId, orderId))
            }
        }

    }

    private fun appendDataToIntent(intent: Intent, pollIdPush: String?, orderIdPush: String?): Intent {
        intent.putExtra("poll_id_from_poll_psuh", pollIdPush)
        intent.putExtra("order_id_from_poll_psuh", orderIdPush)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    private fun sendPollBroadcast(context: Context, pollId: String?) {
        // True only for a non-null, non-empty id: null gives null, which is not equal to false,
        // and "" gives true from isEmpty, so both skip the timer.
        if (pollId?.isEmpty() == false) {
            Timer().schedule(object : TimerTask() {
                override fun run() {
                }
            }, 1000)
        }
    }


}
