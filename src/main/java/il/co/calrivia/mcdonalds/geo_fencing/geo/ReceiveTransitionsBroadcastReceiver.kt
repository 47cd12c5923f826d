package il.co.calrivia.mcdonalds.geo_fencing.geo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment
import il.co.calrivia.mcdonalds.geo_fencing.wifi.WifiDetector
import il.co.calrivia.mcdonalds.utils.WifiScanReceiver

/**
 * Receiver for geofence transition changes.
 *
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition.
 */
class ReceiveTransitionsBroadcastReceiver : BroadcastReceiver() {

    /**
     * Receives incoming intents.
     *
     * @param context The app context.
     * @param intent The incoming intent.
     */
    override fun onReceive(context: Context, intent: Intent) {

        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        // fromIntent gives null when the intent carries no geofencing data, and such intents are
        // dropped.
        if (geofencingEvent == null)
            return

        // Get the transition type.
        val geofenceTransition = geofencingEvent.geofenceTransition

        val wifiDetector = WifiDetector.getInstance()

        when (geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {

                // Records the current Wi-Fi state and starts periodic scans; the matching cancel
                // on exit restores that state.
                wifiDetector?.detect(context.applicationContext as BaseApplication)

                val wifiScanReceiver = WifiScanReceiver()
                // While the order status popup is showing, the immediate scan is skipped, so it
                // cannot trigger a second popup.
                if (!OrderStatusFragment.POPUP_SHOWED) {
                    try {
                        wifiScanReceiver.handleWifiScan(context)
                    } catch (exception: Exception) {
                        // scan failures are ignored
                    }
                }
            }
            // Dwell and any other transition types are ignored.
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                wifiDetector?.cancel(context.applicationContext as BaseApplication)
            }
            else -> {
            }
        }
    }

    companion object {
        const val ACTION_PROCESS_UPDATES = "action_process_updates"
    }
}
