/*
 * Registers and removes circular geofences around an order's selected store through Google Play
 * services location APIs. Each public call records its work in shared fields (the geofence list,
 * the ids to remove and requestType) and then connects a GoogleApiClient. onConnected reads
 * requestType to choose the add or remove handler, then clears the in-progress flag and
 * disconnects. An add re-submits the whole held list with one broadcast PendingIntent aimed at
 * ReceiveTransitionsBroadcastReceiver, and a remove drops the id and cancels that intent once the
 * list is empty. Because requestType is a single field, the last call made before onConnected runs
 * decides which handler runs.
 */
package il.co.calrivia.mcdonalds.managers

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.geo_fencing.geo.ReceiveTransitionsBroadcastReceiver
import il.co.calrivia.mcdonalds.geo_fencing.wifi.WifiDetector
import il.co.calrivia.singleton_holders.ArgumentSingletonHolder
import il.co.calrivia.utils.LoggingHelper

import kotlin.math.max

/**
 * The constructor is private, so instances come only through the companion holder.
 */
class GeoFenceManager private constructor(private val baseApplication: BaseApplication):
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener{

    companion object :
        ArgumentSingletonHolder<GeoFenceManager, McApplication>(::GeoFenceManager) {

        private const val GEOFENCE_EXPIRATION_IN_HOURS: Long = 12L
        private const val SECONDS_PER_HOUR = 3600L
        private const val MILLISECONDS_PER_SECOND = 1000L
        /**
         * Worked from the constants: 12 * 3600 * 1000 = 43,200,000 ms.
         */
        private const val GEOFENCE_EXPIRATION_TIME = GEOFENCE_EXPIRATION_IN_HOURS * SECONDS_PER_HOUR * MILLISECONDS_PER_SECOND
    }

    /**
     * Read in onConnected to pick the handler for the current connection.
     */
    enum class GeofenceRequestType {
        ADD, REMOVE_BY_ID
    }

    /**
     * Grows with every added order until its geofence is removed, so each add request re-sends
     * every geofence still held.
     */
    private val currentGeofenceList: MutableList<Geofence> = mutableListOf()
    /**
     * Used only to get a connection callback. The geofence work itself goes through
     * geofencingClient.
     */
    private var googleApiClient: GoogleApiClient? = null
    private val geofencingClient: GeofencingClient
    /**
     * Set only in handleAddRequest, and read when a remove decides whether to cancel it.
     */
    private var geofenceRequestIntent: PendingIntent? = null
    private var geofenceIdsToRemove: List<String>? = null
    private var requestType: GeofenceRequestType? = null
    /**
     * Cleared in onConnected, onConnectionSuspended and onConnectionFailed, so a connection that
     * never reports back leaves it set.
     */
    private var isRequestInProgress = false

    init {
        googleApiClient = GoogleApiClient.Builder(baseApplication)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        geofencingClient = LocationServices.getGeofencingClient(baseApplication)
    }

    /**
     * A null order does nothing. Otherwise the order's server id is the geofence request id that
     * gets removed.
     */
    fun removeGeoFence(order: Order?) {
        order?.let { removeGeofences(it.orderIdForServer) }
    }

    fun addGeofence(order: Order?) {
        // Returns without registering anything when the order, its id, its store or either
        // coordinate is missing. An empty id also returns, and so does a coordinate of exactly
        // 0.0.
        val geoFenceId = order?.orderIdForServer?.takeIf { it.isNotEmpty() } ?: return
        val store = order.selectedStore ?: return
        val latitude = store.location?.latitude?.takeIf { it != 0.0 } ?: return
        val longitude = store.location?.longitude?.takeIf { it != 0.0 } ?: return
        // The radius has a floor of 40 metres: a store radius of 25f becomes 40f, and 120f stays
        // 120f.
        val radius = max(store.geoFenceRadius, 40f)
        createAndAddGeofence(geoFenceId, latitude, longitude, radius, Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
    }

    private fun createAndAddGeofence(geoFenceId: String, geoFenceLatitude: Double, geoFenceLongitude: Double, geoFenceRadius: Float, transitionType: Int) {
        val geofence = Geofence.Builder()
            .setRequestId(geoFenceId)
            .setCircularRegion(geoFenceLatitude, geoFenceLongitude, geoFenceRadius)
            .setExpirationDuration(GEOFENCE_EXPIRATION_TIME)
            .setTransitionTypes(transitionType)
            .build()
        // Adding the same order twice keeps two entries with one request id, and removeGeofences
        // clears both.
        currentGeofenceList.add(geofence)
        addGeoFence()
    }

    private fun addGeoFence() {
        isRequestInProgress = false
        requestType = GeofenceRequestType.ADD
        // Besides returning true, this shows a resolution dialog when Play services can be fixed
        // by the user.
        if (isNotServicesConnected()) {
            LoggingHelper.d("Failed adding geo fence. Google Play services are not connected")
            return
        }
        if (isRequestInProgress) {
            LoggingHelper.d("Failed adding geo fence. Another request is in progress")
            return
        }
        isRequestInProgress = true
        // The actual registration happens later, in onConnected.
        googleApiClient?.connect()
    }

    private fun removeGeofences(id: String) {
        LoggingHelper.entering()
        geofenceIdsToRemove = mutableListOf(id)
        // The local list is updated before the service check, so a later add no longer re-sends
        // this id even if this remove stops early.
        currentGeofenceList.removeAll { it.requestId == id }
        requestType = GeofenceRequestType.REMOVE_BY_ID
        if (isNotServicesConnected()) {
            LoggingHelper.d("Failed to remove geofences. Google Play services are not connected.")
            return
        }
        if (isRequestInProgress) {
            LoggingHelper.d("Failed to remove geofences. Another request is in progress.")
            return
        }
        isRequestInProgress = true
        googleApiClient?.connect()
    }

    private fun getTransitionPendingIntent(): PendingIntent {
        val intent = Intent(baseApplication, ReceiveTransitionsBroadcastReceiver::class.java)
        intent.action = "action_process_updates"
        // Request code 0 plus a fixed action make this the same PendingIntent on every call, so
        // the later cancel() matches the one passed to addGeofences. Geofence delivery needs a
        // mutable PendingIntent, so the system can attach the event data.
        return PendingIntent.getBroadcast(baseApplication, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }

    private fun isNotServicesConnected(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(baseApplication)
        if (resultCode == ConnectionResult.SUCCESS) {
            return false
        } else if (googleApiAvailability.isUserResolvableError(resultCode)) {
            // The dialog needs an activity, so with no current activity nothing is shown.
            val errorDialog = baseApplication.currentActivity?.let { googleApiAvailability.getErrorDialog(it, resultCode, 2404) }
            errorDialog?.show()
        }
        return true
    }

    private fun getGeofencingRequest(): GeofencingRequest {
        val builder = GeofencingRequest.Builder()
        // With an enter initial trigger, a device already inside a region gets an enter event as
        // soon as it is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        builder.addGeofences(currentGeofenceList)
        return builder.build()
    }

    override fun onConnected(dataBundle: Bundle?) {
        when (requestType) {
            GeofenceRequestType.ADD -> handleAddRequest()
            GeofenceRequestType.REMOVE_BY_ID -> handleRemoveRequest()
            else -> {}
        }
        // Runs right after the handler starts its request, without waiting for the Play services
        // task to finish.
        isRequestInProgress = false
        googleApiClient?.disconnect()
    }

    private fun handleAddRequest() {
        // Without fine location, this only asks for permission and registers nothing. The geofence
        // stays in the list and goes out with the next add.
        if (ActivityCompat.checkSelfPermission(baseApplication, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            baseApplication.currentActivity?.let { ActivityCompat.requestPermissions(it, permissions, 10001) }
        } else {
            val geofencingRequest = getGeofencingRequest()
            val transitionIntent = getTransitionPendingIntent()
            geofenceRequestIntent = transitionIntent
            @Suppress("MissingPermission")
            geofencingClient.addGeofences(geofencingRequest, transitionIntent)
        }
    }

    private fun handleRemoveRequest() {
        LoggingHelper.d("REMOVE_BY_ID")
        // Geofences are removed by id, then the shared PendingIntent is cancelled once no
        // geofences remain. That PendingIntent is only set after a successful add in this instance.
        geofenceIdsToRemove?.let { geofencingClient.removeGeofences(it) }
        geofenceRequestIntent?.takeIf { currentGeofenceList.isEmpty() }?.let {
            LoggingHelper.d("cancel")
            it.cancel()
        } ?: LoggingHelper.d("geofenceRequestIntent is null or still in use")
        // The Wi-Fi detector is cancelled on every remove, whether or not other geofences remain.
        disableWifiFence()
    }

    /**
     * Drops this connection so the next request's connect() starts a fresh one.
     */
    override fun onConnectionSuspended(cause: Int) {
        isRequestInProgress = false
        googleApiClient?.disconnect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        isRequestInProgress = false
    }

    private fun disableWifiFence() {
        WifiDetector.getInstance()?.cancel(baseApplication)
    }
}
