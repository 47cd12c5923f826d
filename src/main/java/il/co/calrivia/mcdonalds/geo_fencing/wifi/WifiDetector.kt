/*
 * Handles entering and leaving a geofence, as ReceiveTransitionsBroadcastReceiver calls detect on
 * enter and cancel on exit. detect saves whether Wi-Fi is on, schedules a repeating wakeup alarm
 * that broadcasts to WifiPerformScanReceiver, and starts session keeping. cancel removes that
 * alarm, sets Wi-Fi back to the saved state and stops session keeping. The saved state is written
 * to disk under one file name and key, so cancel can read it in a later process.
 */
package il.co.calrivia.mcdonalds.geo_fencing.wifi

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.geo_fencing.geo.KeepSessionAliveManager
import il.co.calrivia.mcdonalds.location_fence.wifi.WifiPerformScanReceiver

class WifiDetector private constructor() {

    companion object {

        private val FILE_NAME = "GeoFenceManager"
        private const val SCAN_WIFI_REQUEST_CODE = 1
        private const val WIFI_STATE = "wifiState"

        private var wifiDetector: WifiDetector? = null

        fun getInstance(): WifiDetector {

            if (wifiDetector == null) {
                wifiDetector = WifiDetector()
            }

            return wifiDetector!!
        }
    }

    fun detect(baseApplication: BaseApplication) {

        val wifiManager = baseApplication.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Stored as the string "true" or "false"; cancel compares the saved value against "true".
        val previousWifiState = if (wifiManager.isWifiEnabled) "true" else "false"
        baseApplication.writeToDisk(FILE_NAME, WIFI_STATE, previousWifiState)

        // When this is null, no alarm is scheduled, but session keeping still starts below.
        val samplingWifiInSeconds = McApplication.app.generalDeclaration?.getSamplingWifiInSecondsFromDisk()
        val alarmManager = baseApplication.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (samplingWifiInSeconds != null) {
            // Under RTC_WAKEUP a trigger time of 1000 is a wall-clock time already past, so the
            // first alarm fires as soon as it is set. AlarmManager reads the interval argument in
            // milliseconds.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 1000, samplingWifiInSeconds.toLong(),
                createPendingIntent(baseApplication, PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }

        KeepSessionAliveManager.getInstance(baseApplication)?.let {
            it.startKeeping()
        }
    }

    private fun createPendingIntent(context: Context, flag: Int): PendingIntent {

        val intent = Intent(context, WifiPerformScanReceiver::class.java)
        intent.action = "alarmManager"
        intent.type = "alarmManager"

        // Uses the same request code, action, type and target on every call, so the PendingIntent
        // built in cancel matches the one scheduled in detect.
        return PendingIntent.getBroadcast(context, SCAN_WIFI_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    fun cancel(baseApplication: BaseApplication) {

        val alarmManager = baseApplication.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = createPendingIntent(baseApplication, 0)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)

        // restore the wifi state saved in detect
        val previousWifiState = baseApplication.readFromDisk(FILE_NAME, WIFI_STATE)
        // A missing or empty value leaves Wi-Fi as it is. Any other value than "true" turns Wi-Fi
        // off; for example, "false" sets it disabled.
        if (!previousWifiState.isNullOrEmpty()) {
            val wasWifiEnabled = (previousWifiState == "true")
            val wifiManager = baseApplication.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.isWifiEnabled = wasWifiEnabled
        }

        // Stops session keeping even when nothing was saved to restore.
        KeepSessionAliveManager.getInstance(baseApplication)?.let {
            it.stopKeeping()
        }
    }
}
