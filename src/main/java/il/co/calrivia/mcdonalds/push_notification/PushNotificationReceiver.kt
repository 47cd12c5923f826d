/*
 * Handles a plain message push whose text travels under MESSAGE_KEY. In the foreground it shows
 * the text in an alert dialog. In the background it brings UnifiedMcActivity forward, and when the
 * app is closed it starts that activity in a fresh task, passing the text along either way.
 */
package il.co.calrivia.mcdonalds.push_notification

import android.content.Context
import android.content.Intent
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.managers.BaseDialogManager
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.application.McApplication

class PushNotificationReceiver : BasePushNotificationReceiver() {

    override fun onPushNotification(appState: BaseApplication.AppState, context: Context, intent: Intent) {
        val message = intent.getStringExtra(MESSAGE_KEY)

        when (appState) {
            BaseApplication.AppState.FOREGROUND -> {
                val currentActivity = McApplication.getApp().currentActivity

                // The dialog appears only if there is a message and the current screen is a
                // UnifiedMcActivity that has not stopped; otherwise the foreground push is
                // dropped.
                if (message != null && currentActivity is UnifiedMcActivity && !currentActivity.isActivityStopped) {
                    (McApplication.getApp().dialogManager as BaseDialogManager).showAlertDialog("", message)
                }
            }

            BaseApplication.AppState.BACKGROUND -> {
                val splashActivityIntent = Intent(context, UnifiedMcActivity::class.java)
                splashActivityIntent.putExtra(MESSAGE_KEY, message)
                // SINGLE_TOP delivers the intent to an existing UnifiedMcActivity on top through
                // onNewIntent instead of stacking a new instance.
                splashActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(context, splashActivityIntent)
            }

            BaseApplication.AppState.CLOSED -> {
                val mainActivityIntent = Intent(context, UnifiedMcActivity::class.java)
                mainActivityIntent.putExtra(MESSAGE_KEY, message)
                // NEW_TASK together with CLEAR_TASK removes any activities left in the task before
                // the launch.
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(context, mainActivityIntent)
            }
        }

    }

    companion object {

        /**
         * Used both to read the incoming broadcast and to write the launch intent, so both sides
         * agree on one key.
         */
        const val MESSAGE_KEY = "message_key"
    }

}
