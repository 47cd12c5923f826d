/*
 * Stores the receiving Context, reads the current app state and hands the broadcast to a subclass
 * hook. Once the hook returns, it decrements a counter shared with McDonaldsFirebaseService.
 * Subclasses launch screens through the startActivity helper. The companion asks for notification
 * permission on newer Android releases.
 */
package il.co.calrivia.mcdonalds.push_notification

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.ActivityCompat
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.services.McDonaldsFirebaseService

abstract class BasePushNotificationReceiver : BroadcastReceiver() {

    protected var context: Context? = null
        private set

    override fun onReceive(context: Context, intent: Intent) {
        this.context = context
        onPushNotification(BaseApplication.getAppState(context), context, intent)
        // Runs after onPushNotification returns, so the shared counter drops once for every
        // broadcast received, even when the subclass ignores the current app state.
        McDonaldsFirebaseService.NOTIFICATION_ID_COUNTER--
    }

    protected abstract fun onPushNotification(appState: BaseApplication.AppState, context: Context, intent: Intent)

    protected fun startActivity(context: Context, intent: Intent?) {
        intent?.let {
            // A receiver's Context is not an Activity, and Android refuses to start an activity
            // from it unless FLAG_ACTIVITY_NEW_TASK is set; a null intent skips the launch
            // entirely.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        }
    }

    companion object {

        fun getNotificationPermission(context: Activity?) {
            // Above S_V2 means API 33 and later, where POST_NOTIFICATIONS is a runtime permission;
            // older releases skip the request.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                // The !! throws if a null Activity is passed; the permission is requested only
                // while Android reports no rationale should be shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context!!, Manifest.permission.POST_NOTIFICATIONS)) {
                    try {
                        ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 112)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

}
