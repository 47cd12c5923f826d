/*
 * Keeps one shared manager per process that starts a silent login when asked to keep the session
 * alive, and that cancels the alarm broadcast to KeepSessionAliveReceiver when asked to stop.
 * startKeeping checks the isKeeping flag before logging and calling silentLogin. stopKeeping
 * clears the flag and then cancels the alarm.
 */
package il.co.calrivia.mcdonalds.geo_fencing.geo

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.LoggingHelper

class KeepSessionAliveManager private constructor(private val baseApplication: BaseApplication) {

    /**
     * While true, startKeeping does nothing; stopKeeping resets it to false.
     */
    private var isKeeping = false;

    companion object {

        private const val KEEP_SESSION_ALIVE_REQUEST_CODE = 1000
        private var keepSessionAliveManager: KeepSessionAliveManager? = null

        /**
         * Builds the instance on the first call with the application given then; later calls
         * return that instance and ignore their argument.
         */
        fun getInstance(baseApplication: BaseApplication): KeepSessionAliveManager {

            if (keepSessionAliveManager == null) {
                keepSessionAliveManager = KeepSessionAliveManager(baseApplication)
            }

            return keepSessionAliveManager!!
        }
    }

    fun startKeeping() {
        if (!isKeeping) {
            LoggingHelper.entering()
            silentLogin()
        }
    }

    fun silentLogin() {
        McApplication.app.authenticationManager.attemptSilentLogin()
    }

    private fun createPendingIntent(context: Context?, flag: Int): PendingIntent {

        val intent = Intent(context, KeepSessionAliveReceiver::class.java)
        intent.action = "alarmManager"
        intent.type = "alarmManager"

        // The request code, action, type and target component decide which PendingIntent this is,
        // so every call here yields one equal to any earlier one built the same way.
        return PendingIntent.getBroadcast(context, KEEP_SESSION_ALIVE_REQUEST_CODE, intent,PendingIntent.FLAG_IMMUTABLE)
    }

    fun stopKeeping() {
        isKeeping = false
        cancelPendingIntent()
    }

    private fun cancelPendingIntent() {
        val alarmManager = baseApplication.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = createPendingIntent(baseApplication, 0)
        // Cancels the PendingIntent itself, then removes any AlarmManager alarm that matches it.
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }
}
