package il.co.calrivia.geofence

import android.app.IntentService
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import il.co.calrivia.base.BaseApplication

/**
 * Listener for geofence transition changes.
 *
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition.
 */
class GeofenceTransitionsIntentService : IntentService("GeoFenceService") {


    override fun onHandleIntent(intent: Intent?) {
        if (intent == null)
            return
        // fromIntent can return null for an intent that holds no geofencing data; such intents are
        // dropped.
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return

        val geofences = geofencingEvent.triggeringGeofences

        if (geofences != null) {
            // Only the first triggering geofence is handled; any others in the same event are
            // ignored.
            val firstGeofence = geofences[0] ?: return

            // Transitions other than enter and exit, such as dwell, are ignored.
            when (geofencingEvent.geofenceTransition) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> {
                    BaseApplication.app.locationManager.enterGeofence(firstGeofence.requestId)
                    val requestId = firstGeofence.requestId
                    onGeofenceTransitionEnter(intent, requestId)
                }
                Geofence.GEOFENCE_TRANSITION_EXIT -> {
                    BaseApplication.app.locationManager.exitGeofence(firstGeofence.requestId)
                }
            }
        }
    }

    private fun onGeofenceTransitionEnter(intent: Intent, requestId: String) {
    }

    protected fun onGeofenceTransitionExit(intent: Intent, requestId: String) {
    }
}
