/*
 * Reacts to an order-taken push by opening UnifiedMcActivity with the order id. When the app is in
 * the background, it reuses the activity at the top. When the app is closed, it clears the task
 * and adds a forced-startup flag.
 */
package il.co.calrivia.mcdonalds.push_notification

import android.content.Context
import android.content.Intent
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity

class TakenPushNotificationReceiver : BasePushNotificationReceiver() {

    override fun onPushNotification(appState: BaseApplication.AppState, context: Context, intent: Intent) {
        val orderId = intent.getStringExtra("OrderIdFromTakenPush")

        // FOREGROUND falls into the empty else branch, so nothing is shown, though the base class
        // still decrements its counter.
        when (appState) {
            BaseApplication.AppState.BACKGROUND -> {
                val splashActivityIntent = Intent(context, UnifiedMcActivity::class.java)
                // The same order id is stored under two keys, so the activity can read either
                // name.
                splashActivityIntent.putExtra("OrderIdFromTakenPush", orderId)
                splashActivityIntent.putExtra("order_id", orderId)
                splashActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(context, splashActivityIntent)
            }

            BaseApplication.AppState.CLOSED -> {
                val mainActivityIntent = Intent(context, UnifiedMcActivity::class.java)
                mainActivityIntent.putExtra("OrderIdFromTakenPush", orderId)
                mainActivityIntent.putExtra("order_id", orderId)
                // Set only on the closed-app path.
                mainActivityIntent.putExtra("FORCE_STARTUP", true)
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(context, mainActivityIntent)
            }

            else -> {
            }
        }

    }

}
