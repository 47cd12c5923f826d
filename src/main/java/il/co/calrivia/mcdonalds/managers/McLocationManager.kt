/*
 * Runs the location flow behind a store list: it asks for location permission, then either shows a
 * dialog pointing to location settings, sorts stores lexicographically, or sorts them by distance.
 * askForPermissionIfMissing starts the flow, and each outcome of requestLocationPermissions ends
 * in checkPermissionsForStoresFragment, which picks the branch. The isShowingPermissionDialog and
 * hasHandledPermissionDenial flags are shared by these paths to keep prompts from stacking and to
 * act on a denial once. turnOnLocationGoogleServices starts fused location updates with a search
 * timeout, and stopPeriodicUpdates ends them. Separate helpers fetch the last known location,
 * Places details and a reverse-geocoded address.
 */
package il.co.calrivia.mcdonalds.managers

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import il.co.calrivia.managers.BaseDialogManager
import il.co.calrivia.managers.BaseLocationManager
import il.co.calrivia.managers.PermissionManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.utils.TimeoutTask
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.LoggingHelper
import java.io.IOException
import java.util.Locale

class McLocationManager : BaseLocationManager() {
    /**
     * Holds the running timeout so startGpsSearchTimeout can cancel it before starting a new one.
     */
    private var timeoutTask: TimeoutTask? = null
    var isCallToListeners: Boolean = false
    /**
     * True while a permission prompt or the settings dialog is open; checked before opening
     * another so they never stack.
     */
    private var isShowingPermissionDialog = false
    /**
     * Set once a denial has been processed; from then on askForPermissionIfMissing skips the
     * system prompt.
     */
    private var hasHandledPermissionDenial = false
    /**
     * Created on the first fetchPlaceById call and reused after that.
     */
    private var placesClient: PlacesClient? = null
    /**
     * The callback last registered with the fused client, kept so it can be removed before
     * re-registering or when updates stop.
     */
    private var googleServicesCallback: LocationCallback? = null
    /**
     * Fields asked for in every fetchPlaceById request.
     */
    private val placeFields: List<Place.Field> = listOf(
        Place.Field.ID,
        Place.Field.LOCATION,
        Place.Field.FORMATTED_ADDRESS,
        Place.Field.ADDRESS_COMPONENTS
    )

    fun getDistanceFromLocationToLocation(locationA: Location, locationB: Location): Double {
        // distanceTo gives metres as a Float, which is widened to Double.
        return locationA.distanceTo(locationB).toDouble()
    }

    fun hasLocationPermission(): Boolean {
        return app().permissionManager.hasPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    public fun askForPermissionIfMissing() {
        // Gives the list an order right away; a distance sort in checkPermissionsForStoresFragment
        // can replace it later.
        app().storesManager.sortStoresByLexicographic()

        // After a denial the user is not prompted again; the GPS check alone decides the result.
        if (hasHandledPermissionDenial) {
            checkPermissionsForStoresFragment()
            return
        }

        if (hasLocationPermission()) {
            checkPermissionsForStoresFragment()
        } else if (!isShowingPermissionDialog) {
            // Skipped while a prompt is already open, so repeated calls do not queue extra
            // requests.
            requestLocationPermissions()
        }
    }

    /**
     * manualRequest is passed to requirePermissions as its third argument and is true only when
     * re-requesting after a rationale.
     */
    private fun requestLocationPermissions(manualRequest: Boolean = false) {
        isShowingPermissionDialog = true
        app().permissionManager.requirePermissions(object : PermissionManager.RequirePermissionsResultListener {
            override fun onPermissionsGranted() {
                isShowingPermissionDialog = false
                hasHandledPermissionDenial = false
                checkPermissionsForStoresFragment()
            }
            // With hasHandledPermissionDenial set first, checkPermissionsForStoresFragment skips
            // its first branch and goes by the GPS state alone.
            override fun onPermissionsDenied(permissions: List<String>) {
                isShowingPermissionDialog = false
                hasHandledPermissionDenial = true
                checkPermissionsForStoresFragment()
            }
            override fun onShowPermissionRationale(permissions: List<String>) {
                super.onShowPermissionRationale(permissions)
                // isShowingPermissionDialog stays true here, because the follow-up request keeps
                // the prompt in progress.
                requestLocationPermissions(true)
            }
            override fun onPermissionDeniedAllTheTime(permission: String) {
                isShowingPermissionDialog = false
                hasHandledPermissionDenial = true
                checkPermissionsForStoresFragment()
            }
        },
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), manualRequest
        )
    }

    /**
     * Both buttons clear isShowingPermissionDialog, so the next check may open a dialog again.
     */
    private fun showLocationPermissionNeededDialog() {
        val translations = app().appManager.translations
        val okButton = DialogButton(
            translations.getTranslation("mobile_alert_settings_btn_geofencing_unavailable")
        ) { _, _ ->
            isShowingPermissionDialog = false
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // If no activity is current, nothing is launched, but the flag is still cleared.
            app().currentActivity?.startActivityForResult(intent, ACTION_LOCATION_SETTINGS)
        }

        val cancelButton = DialogButton(
            translations.getTranslation("mobile_alert_no_thanks_btn_geofencing_unavailable")
        ) { _, _ ->
            isShowingPermissionDialog = false
            app().storesManager.sortStoresByLexicographic()
        }

        (app().dialogManager as BaseDialogManager).showTwoChoiceDialog(
            message = translations.getTranslation(
                "mobile_alert_sub_message_location_unavailable"
            ), positiveButton = okButton, negativeButton = cancelButton
        )
    }

    private fun checkPermissionsForStoresFragment() {
        // Because this branch sets hasHandledPermissionDenial, it runs once; later calls fall
        // through to the GPS check.
        if (!hasLocationPermission() && !hasHandledPermissionDenial) {
            hasHandledPermissionDenial = true
            if (!isShowingPermissionDialog) {
                isShowingPermissionDialog = true
                showLocationPermissionNeededDialog()
            }
            app().storesManager.sortStoresByLexicographic()
        } else if (!isGpsEnabled()) {
            // Location providers are off
            if (!isShowingPermissionDialog) {
                // Reached when providers are off, whether or not permission was granted.
                isShowingPermissionDialog = true
                showLocationPermissionNeededDialog()
            }
        } else {
            // Reached when permission exists, or a denial was handled, and providers are on.
            app().storesManager.sortStoresAndCalculateDistanceByLocation()
        }
    }

    fun turnOnLocationGoogleServices() {
        // If the client is missing, disconnected or services are unavailable, only a connect is
        // requested and updates start on a later call.
        if (this.googleApiClient != null && this.googleApiClient!!.isConnected && isGoogleServicesAvailable) {
            val mLocationRequest = LocationRequest.create()
            // Updates are wanted every 10 s but accepted as often as every 5 s.
            mLocationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            mLocationRequest.fastestInterval = FAST_INTERVAL_CEILING_IN_MILLISECONDS

            val hasFineLocationPermission = ActivityCompat.checkSelfPermission(
                app(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val hasCoarseLocationPermission = ActivityCompat.checkSelfPermission(
                app(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            // Updates start if either permission is granted; only when both are missing is the
            // system prompt shown instead.
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED &&
                hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED
            ) {
                val activity = app().currentActivity
                if (activity != null) {
                    ActivityCompat.requestPermissions(
                        activity, arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        10002
                    )
                }
            } else {
                // Removes the earlier callback so repeated calls do not leave two callbacks
                // receiving updates.
                googleServicesCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
                mFusedLocationClient?.requestLocationUpdates(
                    mLocationRequest,
                    object : LocationCallback() {
                        override fun onLocationResult(locationResult: LocationResult) {
                            // A batch may hold several fixes; each is handed to setLocation in
                            // order.
                            for (currLocation in locationResult.locations) {
                                setLocation(currLocation)
                            }
                        }
                    }.also { googleServicesCallback = it },
                    null
                )
                // The timeout starts after updates are requested and replaces any earlier timeout.
                startGpsSearchTimeout(LocationProvider.GOOGLE_SERVICE)
            }
        } else {
            googleApiClient?.connect()
        }
    }

    fun stopPeriodicUpdates() {
        LoggingHelper.entering()
        // Stops both the platform GPS listener and the fused callback.
        locationManager?.removeUpdates(locationGpsListener)
        googleServicesCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
        // Cleared so the next turnOnLocationGoogleServices call has nothing stale to remove.
        googleServicesCallback = null
    }

    private fun startGpsSearchTimeout(provider: LocationProvider) {
        // Cancels the previous task, so at most one timeout from this class runs at a time.
        stopSearchGpsTimeout()
        this.timeoutTask = TimeoutTask()
        timeoutTask!!.execute(provider)
        LoggingHelper.d("the thread execute: $timeoutTask")
    }

    /**
     * The providers-off case is handled by showLocationPermissionNeededDialog instead.
     */
    override fun showLocationProvidersAreOffDialog() {
        // Intentionally empty
    }

    fun stopSearchGpsTimeout() {
        timeoutTask?.let {
            LoggingHelper.d("the thread stop: $it")
            it.cancel()
        }
        timeoutTask = null
    }

    fun turnOffGps() {
        locationManager?.removeUpdates(locationGpsListener)
    }

    fun updateListeners() {
        // Additions are applied before removals, so a listener pending in both lists ends up
        // removed; both pending lists are emptied.
        onLocationChangedListenersToAdd?.let { onLocationChangedListeners?.addAll(it) }
        onLocationChangedListenersToAdd?.clear()
        onLocationChangedListenersToRemove?.let { onLocationChangedListeners?.removeAll(it) }
        onLocationChangedListenersToRemove?.clear()
    }

    override fun app(): McApplication {
        // Narrows the base application to McApplication so its managers can be reached.
        return super.app() as McApplication
    }

    /**
     * Fetches the current location using FusedLocationProviderClient
     * @param onLocationFetched Callback that receives the location or null if failed
     */
    fun fetchCurrentLocation(onLocationFetched: (Location?) -> Unit) {
        // Without permission the callback gets null at once; it is not called again if permission
        // is later granted.
        if (!hasLocationPermission()) {
            askForPermissionIfMissing()
            onLocationFetched(null)
            return
        }

        try {
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(app())
            
            // lastLocation can succeed with a null value when no location is cached, and that null
            // is passed on.
            fusedLocationProviderClient.lastLocation
                .addOnSuccessListener { location ->
                    onLocationFetched(location)
                }
                .addOnFailureListener { exception ->
                    LoggingHelper.e("Failed to get current location: ${exception.message}")
                    onLocationFetched(null)
                }
        } catch (e: SecurityException) {
            LoggingHelper.e("SecurityException when fetching current location: ${e.message}")
            onLocationFetched(null)
        }
    }

    /**
     * Fetches place details by ID using Places API
     * @param placeId The place ID to fetch
     * @param onSuccessListener Listener for successful place fetch
     */
    fun fetchPlaceById(placeId: String?, onSuccessListener: OnSuccessListener<FetchPlaceResponse>) {
        if (placesClient == null) {
            placesClient = Places.createClient(app())
        }
        // placeId is passed through unchecked, even when null.
        val request = FetchPlaceRequest.newInstance(placeId, placeFields)
        // No failure listener is attached, so the caller hears nothing when a fetch fails.
        placesClient?.fetchPlace(request)?.addOnSuccessListener(onSuccessListener)
    }

    /**
     * Get address information from LatLng using Android Geocoder
     * 
     * @param latLng The LatLng coordinates to geocode
     * @return Address object from geocoding result, or null if failed
     */
    fun getLocationInfo(latLng: LatLng): Address? {
        return try {
            // Needs a current activity for the Geocoder; without one the result is null.
            val currentActivity = app().currentActivity
            val locationGeocoder = currentActivity?.let {
                Geocoder(
                    it,
                    Locale("he")
                )
            }
            // Asks for at most one address, with results in the Hebrew locale; an empty result
            // list becomes null.
            val myAddress = locationGeocoder?.getFromLocation(latLng.latitude, latLng.longitude, 1)
            myAddress?.firstOrNull()
        } catch (e: IOException) {
            LoggingHelper.e("Error getting location info: ${e.message}")
            null
        }
    }

    /**
     * SingletonHolder is given a factory lambda that builds the shared instance.
     */
    companion object : SingletonHolder<McLocationManager>({ McLocationManager() }) {
        // the desired interval in milliseconds for location updates
        private const val UPDATE_INTERVAL_IN_MILLISECONDS = 10000L

        // the fastest rate in milliseconds at which your app can handle location updates
        private const val FAST_INTERVAL_CEILING_IN_MILLISECONDS = 5000L

        // Request code sent with the location-settings intent in
        // showLocationPermissionNeededDialog.
        private const val ACTION_LOCATION_SETTINGS = 1000
    }
}
