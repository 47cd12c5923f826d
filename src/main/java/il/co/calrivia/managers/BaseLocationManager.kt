/*
 * Tracks device location through two sources, the platform GPS provider and the Play services
 * fused provider, and runs geofence monitoring through a Google API client. Fixes from both
 * sources go into setLocation, which stores lastLocation, hides the progress dialog and notifies
 * the registered OnLocationChangedListener set. Listeners are staged in pending add and remove
 * sets and merged into the live set just before each dispatch. turnOn starts both sources plus a
 * background timeout of about five seconds that cancels the search and calls turnOff. Geofences
 * are collected in a list and submitted once the API client connects. init must run first, since
 * nearly every other path reads the clients, sets and list it creates.
 */
package il.co.calrivia.managers

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import il.co.calrivia.geofence.GeofenceTransitionsIntentService
import il.co.calrivia.interfaces.ILocation
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NumberUtils

/**
 * Acts as its own Google API client callback and fused LocationListener, and is exposed as a
 * singleton through the companion's SingletonHolder factory.
 */
open class BaseLocationManager : BaseManager(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Listeners waiting to be merged into onLocationChangedListeners on the next dispatch; created
     * in initLocation, so adds before init are dropped.
     */
    private var ListToAddOnLocationChangedListeners: MutableSet<OnLocationChangedListener>? = null
    /**
     * Listeners waiting to be taken out of the live set on the next dispatch; removal runs after
     * the adds are merged, so a listener both added and removed between dispatches ends up absent.
     */
    private var ListToRemoveOnLocationChangedListeners: MutableSet<OnLocationChangedListener>? = null

    /**
     * Live listener set, iterated by every callTo... dispatch method.
     */
    var onLocationChangedListeners: MutableSet<OnLocationChangedListener>? = null
    protected var onLocationChangedListenersToAdd: MutableList<OnLocationChangedListener>? = null
    protected var onLocationChangedListenersToRemove: MutableList<OnLocationChangedListener>? = null
        private set
    protected var googleApiClient: GoogleApiClient? = null
    var locationManager: LocationManager? = null
        private set
    /**
     * Most recent fix from any source; null until the first one arrives, and a null fix never
     * overwrites it.
     */
    var lastLocation: Location? = null

    private var geofenceList: ArrayList<Geofence>? = null
    private var onGeofenceTriggeredListener: OnGeofenceTriggeredListener? = null
    private var onLocationProvidersStateChanged: OnLocationProvidersStateChanged? = null
    private var geofencingClient: GeofencingClient? = null

    /**
     * The running timeout task, if any; replaced by startTimeoutTask and cancelled and cleared by
     * stopTimeoutTask.
     */
    private var timerTimeout: TimeoutGps? = null

    /**
     * Optional extras for the geofence PendingIntent; a KEY_CLASS_INTENT entry holding a Class
     * redirects the intent to that component.
     */
    var generalBundle: Bundle? = null
    /**
     * Replaced by a fresh single-entry map on each non-null setBundleForRequestPermissionsResult
     * call.
     */
    private var bundleForRequestPermissionsResult: HashMap<Int, Bundle>? = null

    protected var mFusedLocationClient: FusedLocationProviderClient? = null

    /**
     * The callback registered by turnOnGoogleClient, kept so it can be removed before a new one is
     * registered and again in turnOff.
     */
    private var fusedLocationCallback: LocationCallback? = null

    /**
     * The PendingIntent that delivers geofence transitions.
     */
    private var geofencePendingIntent: PendingIntent? = null

    /**
     * Receives fixes, provider enable and disable events (always reported as GPS here), and
     * ERROR_TYPE_GPS_CANCELLED when the timeout ends a search.
     */
    interface OnLocationChangedListener {
        fun onLocationChanged(location: Location)
        fun onProviderStatusChanged(locationProvider: LocationProvider, isEnabled: Boolean)
        fun onLocationCancelled(errorType: Int)
    }

    /**
     * Reached only through enterGeofence and exitGeofence; one listener at a time, and with none
     * set the events are dropped.
     */
    interface OnGeofenceTriggeredListener {
        fun onGeofenceEnter(id: String?)
        fun onGeofenceExit(id: String?)
    }

    fun interface OnLocationProvidersStateChanged {
        fun onStateChanged()
    }

    enum class LocationProvider {
        GOOGLE_SERVICE,
        GPS
    }


    /**
     * One-shot result callback used by getLastKnownLocation and restartFusedLocation.
     */
    interface OnLocationListener {
        fun onLocationSuccess(location: Location?)
        fun onLocationFailure()
    }

    enum class TransitionEnum {
        ENTERED,
        EXITED
    }

    /**
     * Passed to LocationManager for GPS_PROVIDER updates and removed by turnOffGps; it must be the
     * same object in both calls for the removal to match.
     */
    protected val locationGpsListener = object : android.location.LocationListener {
        override fun onLocationChanged(location: Location) {
            setLocation(location)
        }

        // Status changes are ignored; only fixes and enable or disable events are forwarded.
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onProviderEnabled(provider: String) {
            callToOnProviderStatusChangedListeners(true)
        }

        override fun onProviderDisabled(provider: String) {
            callToOnProviderStatusChangedListeners(false)
        }
    }

    /**
     * Order matters: the geofencing and fused clients, listener sets and provider receiver exist
     * before the geofence list is emptied and the cached PendingIntent cleared, and the API client
     * is only built here, not connected.
     */
    override fun init() {
        super.init()

        geofencingClient = LocationServices.getGeofencingClient(app())

        // Initialize the FusedLocationClient.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(app())

        initLocation()

        // A new empty list each time, so calling init again drops any geofences collected earlier.
        geofenceList = ArrayList()
        geofencePendingIntent = null
        buildGoogleApiClient()
    }

    fun setOnGeofenceTriggeredListener(onGeofenceTriggeredListener: OnGeofenceTriggeredListener?) {
        this.onGeofenceTriggeredListener = onGeofenceTriggeredListener
    }

    @Synchronized
    private fun buildGoogleApiClient() {
        // This instance is registered for both callbacks; connecting happens later in
        // connectGoogleClient.
        googleApiClient = GoogleApiClient.Builder(app())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
    }

    private fun addGeofence(locationable: ILocation) {
        try {
            // The radius is raised to at least 600 metres: a location with radius 250 gets a 600 m
            // fence, one with radius 900 keeps 900 m.
            val radius = Math.max(locationable.radius, 600).toFloat()

            // The request id is the location's idNum as a string, the same key removeGeofence
            // matches on; any exception, including a null list before init, is logged and the
            // geofence is skipped.
            geofenceList!!.add(Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setRequestId(locationable.idNum.toString())

                    // Set the circular region of this geofence.
                    .setCircularRegion(
                            locationable.location.latitude,
                            locationable.location.longitude,
                            radius
                    )

                    // Set the expiration duration of the geofence. This geofence gets automatically
                    // removed after this period of time.
                    .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)

                    // Set the transition types of interest. Alerts are only generated for these
                    // transition. We track entry and exit transitions in this sample.
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)

                    // Create the geofence.
                    .build())

        } catch (e: Exception) {
            LoggingHelper.d(e.message)
        }
    }

    fun removeGeofence(locationable: ILocation?) {
        // A null location is ignored; otherwise removal goes by its idNum string.
        locationable?.let { removeGeofence(it.idNum.toString()) }
    }

    /**
     * Removes every geofence whose request id matches, both from the list and from the geofencing
     * client. Once the list is empty the Google client is disconnected.
     */
    fun removeGeofence(idNum: String) {
        // Removal is sent to the geofencing client whether or not the id is in the local list.
        geofencingClient?.removeGeofences(listOf(idNum))
        geofenceList?.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val geofence = iterator.next()

                if (geofence.requestId == idNum) {
                    iterator.remove()
                }
            }
        }

        // When the last geofence is gone, the API client is disconnected, which also stops
        // onConnected from resubmitting geofences.
        if (geofenceList == null || geofenceList!!.isEmpty()) {
            disconnectGoogleClient()
        }
    }

    override fun onConnected(connectionHint: Bundle?) {
        // Geofences are submitted only when the system location mode is on; otherwise they wait in
        // the list for a later connection.
        if (isGpsAvailable) {
            startGeofances()
            LoggingHelper.d("startGeofances")
        }
    }

    /**
     * Collects all given locations before connecting, so one request carries the whole list.
     */
    fun addGeofencesAndConnect(locationable: List<ILocation>) {
        locationable.forEach {
            addGeofence(it)
        }

        connectGoogleClient()
        // Connecting may complete asynchronously; if the client already reports connected,
        // onConnected is invoked directly so the new geofences are submitted now.
        if (googleApiClient?.isConnected == true) {
            onConnected(null)
        }
        // Fused updates start only if the client is already connected at this point.
        turnOnGoogleClient()
    }

    fun startGeofances() {
        // Each call submits the entire current list, not just newly added geofences, using the
        // shared cached PendingIntent.
        if (geofenceList?.isNotEmpty() == true) {
            try {
                geofencingClient?.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
            } catch (securityException: SecurityException) {
                // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
                securityException.printStackTrace()
            }
        }
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        LoggingHelper.d("")
    }

    override fun onConnectionSuspended(cause: Int) {
        LoggingHelper.d("")
    }

    /**
     * The first call fixes the intent's target and extras; later changes to generalBundle have no
     * effect until init clears the cached intent.
     */
    private fun getGeofencePendingIntent(): PendingIntent {
        // Reuse the PendingIntent if we already have it.
        if (geofencePendingIntent != null) {
            return geofencePendingIntent!!
        }

        var intent = Intent(app(), GeofenceTransitionsIntentService::class.java)

        generalBundle?.let { bundle ->
            if (bundle.containsKey(KEY_CLASS_INTENT)) {
                // The class entry is taken out of the bundle before the bundle is copied into the
                // extras, so it does not travel as an extra and does not redirect a later intent.
                val cls = bundle.getSerializable(KEY_CLASS_INTENT) as Class<*>
                intent = Intent(app(), cls)

                bundle.remove(KEY_CLASS_INTENT)
            }

            intent.putExtras(bundle)
        }

        // On API 31 and up a mutability flag is required; FLAG_MUTABLE lets the geofencing service
        // fill transition details into the intent it delivers.
        val flags = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Request code 0 together with FLAG_UPDATE_CURRENT means an existing matching
        // PendingIntent gets its extras replaced.
        geofencePendingIntent = PendingIntent.getService(app(), 0, intent, flags)
        return geofencePendingIntent!!
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private fun getGeofencingRequest(): GeofencingRequest {
        val builder = GeofencingRequest.Builder()

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)

        // Add the geofences to be monitored by geofencing service.
        geofenceList?.let { builder.addGeofences(it) }

        // Return a GeofencingRequest.
        return builder.build()
    }

    /////////////////
    ///// everything to do with google client
    /////////////////
    fun connectGoogleClient() {
        googleApiClient?.connect()
        LoggingHelper.d("connectGoogleClient")
    }

    private fun disconnectGoogleClient() {
        googleApiClient?.disconnect()
    }

    fun enterGeofence(id: String?) {
        // Forwards an entry event to the registered listener; nothing happens when none is set.
        onGeofenceTriggeredListener?.onGeofenceEnter(id)
    }

    fun exitGeofence(id: String?) {
        onGeofenceTriggeredListener?.onGeofenceExit(id)
    }

    //////////////////
    ///// end of google client
    //////////////////

    /////////////////////////////////
    ////// everything to do with gps locations
    ////////////////////////////////

    private fun initLocation() {
        // All three sets are created before the receiver is registered, so a provider broadcast
        // never finds them null.
        onLocationChangedListeners = HashSet()
        ListToAddOnLocationChangedListeners = HashSet()
        ListToRemoveOnLocationChangedListeners = HashSet()

        initGpsLocation()
    }

    private fun initGpsLocation() {
        locationManager = app().getSystemService(Context.LOCATION_SERVICE) as LocationManager?

        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)

        // On API 33 and up the receiver is registered with an explicit exported flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            app().registerReceiver(gpsStatusReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
        } else {
            app().registerReceiver(gpsStatusReceiver, filter)
        }
    }

    fun addOnLocationChangedListener(onLocationChangedListener: OnLocationChangedListener?) {
        if (onLocationChangedListener != null) {
            // Staged only; the listener starts receiving events at the next dispatch.
            ListToAddOnLocationChangedListeners?.add(onLocationChangedListener)
        }
    }

    fun removeOnLocationChangedListener(onLocationChangedListener: OnLocationChangedListener?) {
        if (onLocationChangedListener != null) {
            ListToRemoveOnLocationChangedListeners?.add(onLocationChangedListener)

            // The live set is checked before the staged removal is applied, so turnOff runs only
            // if the live set is already empty (or null) at this moment.
            if (onLocationChangedListeners?.isEmpty() != false) {
                turnOff()
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun turnOnGps(requestGpsPermission: Boolean) {
        // Does nothing while the system location mode is off.
        if (!isGpsAvailable) {
            return
        }

        // Without a current activity, neither updates nor a permission request happen.
        app().currentActivity?.let { activity ->
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED) {

                val locationManager = locationManager
                // Requests GPS fixes at most every 1000 ms and only after at least 20 m of
                // movement.
                locationManager?.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MILLIS,
                        MINIMUM_DISTANCE, locationGpsListener
                )

            } else if (requestGpsPermission) {
                // Request code 10001 is the same one getLastKnownLocation uses and stores a bundle
                // for.
                ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                        10001
                )
            }
        }
    }

    private fun turnOffGps() {
        // Updates are removed when either permission is held, a looser check than turnOnGps, which
        // requires both.
        app().currentActivity?.let { activity ->
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED) {

                locationManager?.removeUpdates(locationGpsListener)
            }
        }
    }

    val isGpsAvailable: Boolean
        get() {
            val gpsStatus: Int = try {
                // A LOCATION_MODE above 0 means location is switched on in any mode; a missing
                // setting counts as 0, so the result is false.
                Settings.Secure.getInt(app().contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                0
            }

            return gpsStatus > 0
        }

    fun isGpsEnabled(): Boolean {
        // Unlike isGpsAvailable, this checks the GPS provider itself rather than the overall
        // location mode.
        val manager = app().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Checks whether location providers, Google Service Location and GPS, are available.
     * Returns true if at least one of them is available.
     * Otherwise, returns false.
     */
    protected val isLocationAvailable: Boolean
        get() = isGoogleServicesAvailable || isGpsAvailable

    /**
     * Starts fused updates only when the client is connected, Play services are available, an
     * activity exists, and fine or coarse permission is granted. A new callback is created on each
     * call and replaces the previous one, which is removed first.
     */
    @SuppressLint("MissingPermission")
    private fun turnOnGoogleClient() {
        // Nothing happens while the client is disconnected, so turnOn relies on an earlier
        // connection for the fused source.
        googleApiClient?.let {
            if (it.isConnected && isGoogleServicesAvailable && app().currentActivity != null) {
                val mLocationRequest = LocationRequest()
                // Interval and fastest interval are both 30000 ms, so fused fixes come about every
                // 30 seconds at high accuracy.
                mLocationRequest.interval = FAST_INTERVAL_CEILING_IN_MILLISECONDS
                mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                mLocationRequest.fastestInterval = FAST_INTERVAL_CEILING_IN_MILLISECONDS

                if (ActivityCompat.checkSelfPermission(app().currentActivity!!, Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(app().currentActivity!!, Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED) {
                    // No location permission granted
                    return
                }

                mFusedLocationClient?.lastLocation
                // Removing the old callback first means only one fused callback is ever delivering
                // into setLocation.
                fusedLocationCallback?.let { cb -> mFusedLocationClient?.removeLocationUpdates(cb) }
                fusedLocationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        for (location in locationResult.locations) {
                            // Every location in a batch goes through setLocation in order, so
                            // listeners are notified once per location and lastLocation ends on
                            // the newest.
                            setLocation(location)
                        }
                    }
                }
                mFusedLocationClient?.requestLocationUpdates(mLocationRequest, fusedLocationCallback!!, null)
            }
        }
    }

    /**
     * Checks whether Google Service Location is supported
     */
    protected val isGoogleServicesAvailable: Boolean
        get() {
            // Play services must report SUCCESS; outdated, missing or disabled services all count
            // as unavailable.
            val googleAPI = GoogleApiAvailability.getInstance()
            val result = googleAPI.isGooglePlayServicesAvailable(app())
            return result == ConnectionResult.SUCCESS
        }

    @SuppressLint("MissingPermission")
    fun setGoogleMapLocationEnable(googleMap: GoogleMap, enableLocation: Boolean) {
        app().currentActivity?.let {

            // Proceeds if any one of fine, coarse or background location is granted; with none
            // granted the map's my-location layer is left unchanged.
            if (ActivityCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(it, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                // No location permission granted
                return
            }

            googleMap.isMyLocationEnabled = enableLocation
        }
    }

    fun setBundleForRequestPermissionsResult(requestCode: Int, bundle: Bundle?) {
        // A null bundle leaves the stored map untouched; otherwise the whole map is replaced, so
        // only the latest request code keeps a bundle.
        if (bundle != null) {
            bundleForRequestPermissionsResult = HashMap()

            bundleForRequestPermissionsResult?.let {
                it[requestCode] = bundle
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(isShouldAskPermission: Boolean, onLocationListener: OnLocationListener?): Location? {
        if (app().currentActivity == null) {
            return null
        }

        // Stores an empty bundle under 10001, the request code used for the permission prompt
        // below.
        setBundleForRequestPermissionsResult(10001, Bundle())

        val permissionResultFine = ActivityCompat.checkSelfPermission(app().currentActivity!!, Manifest.permission.ACCESS_FINE_LOCATION)
        val permissionResultCoarse = ActivityCompat.checkSelfPermission(app().currentActivity!!, Manifest.permission.ACCESS_COARSE_LOCATION)

        // When asking is allowed and neither permission is granted, the prompt is shown and the
        // lookup ends; the listener is not called.
        if (isShouldAskPermission && permissionResultFine != PackageManager.PERMISSION_GRANTED && permissionResultCoarse != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                app().currentActivity!!, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 10001
            )
            return null
        }

        // With neither permission granted and no prompt allowed, nothing further happens and the
        // listener is never called.
        if (permissionResultFine == PackageManager.PERMISSION_GRANTED || permissionResultCoarse == PackageManager.PERMISSION_GRANTED) {
            // A new fused client is obtained here instead of using mFusedLocationClient, and the
            // same one is passed on for the retry.
            val mFusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(app())

            mFusedLocationClient.lastLocation
                    .addOnSuccessListener { location ->
                        lastLocation = location

                        // A cached last location can be null, for example right after location is
                        // switched on, so a fresh fix is requested instead.
                        if (location == null) {
                            restartFusedLocation(mFusedLocationClient, onLocationListener)
                        } else
                            onLocationListener?.onLocationSuccess(location)
                    }
                    .addOnFailureListener {
                        restartFusedLocation(mFusedLocationClient, onLocationListener)
                    }
        }

        return null
    }

    /**
     * Hook for subclasses; the base class shows nothing.
     */
    open fun showLocationProvidersAreOffDialog() {
        //empty method
    }

    override fun onLocationChanged(location: Location) {
        setLocation(location)
    }

    private fun callToOnProviderStatusChangedListeners(isProviderEnable: Boolean) {
        // Staged listener changes are merged first so the set is not modified while it is
        // iterated.
        updateOnLocationChangedListener()

        onLocationChangedListeners?.forEach {
            // Always reported as the GPS provider, whether the event came from the GPS listener or
            // the provider-change broadcast.
            it.onProviderStatusChanged(LocationProvider.GPS, isProviderEnable)
        }
    }

    /**
     * A null location still hides the dialog and notifies listeners, using the previous
     * lastLocation; if none exists yet, nobody is called.
     */
    fun setLocation(location: Location?) {
        location?.let {
            lastLocation = it
        }

        // Any fix, GPS or fused, hides the progress dialog shown by turnOn; the timeout keeps
        // running.
        app().dialogManager.hideProgressDialog(GPS_PROGRESS_BAR)
        callToOnLocationChangedListeners()
    }

    private fun callToOnLocationChangedListeners() {
        // Merging pending changes before iterating lets listeners add or remove themselves from
        // inside a callback without touching the set being iterated.
        updateOnLocationChangedListener()

        onLocationChangedListeners?.forEach {
            lastLocation?.let { location ->
                it.onLocationChanged(location)
            }
        }
    }

    private fun callToOnLocationCancelledListeners() {
        updateOnLocationChangedListener()

        onLocationChangedListeners?.forEach {
            it.onLocationCancelled(ERROR_TYPE_GPS_CANCELLED)
        }
    }

    /**
     * Merging happens only when the pending-add set exists; removals are applied after additions.
     */
    private fun updateOnLocationChangedListener() {
        ListToAddOnLocationChangedListeners?.let {
            onLocationChangedListeners?.addAll(it)
            ListToRemoveOnLocationChangedListeners?.let { toRemove ->
                onLocationChangedListeners?.removeAll(toRemove)
            }

            ListToAddOnLocationChangedListeners?.clear()
            ListToRemoveOnLocationChangedListeners?.clear()

        }
    }

    ////////
    ////// Time out Gps
    ///////

    private inner class TimeoutGps : Runnable {
        /**
         * Written by stopTimeoutTask on the caller's thread and read by the timeout thread.
         */
        private var isCancel: Boolean = false

        fun setCancel() {
            isCancel = true
        }

        /**
         * Sleeps five one-second steps, checking for cancellation after each, so cancellation is
         * noticed within about one second; an interruption skips the rest of the wait and goes
         * straight to stopping.
         */
        override fun run() {

            try {
                for (i in 0..4) {
                    Thread.sleep(1000)

                    if (isCancel) {
                        return
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            // Reached after about five seconds unless cancelled; stopping is handed to the UI
            // thread.
            onStopSearchGps()
        }

        private fun onStopSearchGps() {

            // If no activity is current, the stop is skipped entirely, including turnOff.
            app().currentActivity?.runOnUiThread {
                //first notify the listeners
                if (!isCancel) {
                    // The flag is checked again on the UI thread, so a cancel that arrived during
                    // the hand-off suppresses the cancellation event.
                    callToOnLocationCancelledListeners()
                }

                //now turnoff the gps
                turnOff()
            }
        }
    }

    /**
     * Listens for location provider changes.
     */
    private val gpsStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reports the overall location mode, not the GPS provider state alone, to every
            // listener.
            callToOnProviderStatusChangedListeners(isGpsAvailable)
        }
    }

    private fun startTimeoutTask() {
        // Any earlier timeout is cancelled first, so only one can end a search.
        stopTimeoutTask()

        timerTimeout = TimeoutGps()
        timerTimeout?.let {
            Thread(it).start()
        }
    }

    private fun stopTimeoutTask() {
        // Cancellation only sets a flag; the thread ends on its next one-second check.
        timerTimeout?.setCancel()
        timerTimeout = null
    }

    /**
     * will return true if a location provider is available and the search started.
     * otherwise, will return false.
     */
    fun turnOn(isShowProgressBar: Boolean, requestPermissions: Boolean): Boolean {
        // Starts both sources; each checks its own preconditions and quietly does nothing when
        // they fail.
        turnOnGoogleClient()
        turnOnGps(requestPermissions)

        // True when Play services are present or the location mode is on, even if neither source
        // actually started; for example, with Play services present but the client disconnected,
        // the result is still true.
        if (isLocationAvailable) {
            startTimeoutTask()

            if (isShowProgressBar) {
                app().dialogManager.showProgressBarDialog(GPS_PROGRESS_BAR)
            }

            return true
        }
        return false
    }

    fun turnOff() {
        // GPS updates are removed and the timeout stopped only while the location mode is on;
        // fused updates and the dialog are handled regardless.
        if (isGpsAvailable) {
            turnOffGps()
            stopTimeoutTask()
        }
        fusedLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
        fusedLocationCallback = null
        app().dialogManager.hideProgressDialog(GPS_PROGRESS_BAR)
    }

    fun haveLocationPermissionsGranted(): Boolean {
        val permissionResultFine = ContextCompat.checkSelfPermission(app().applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
        val permissionResultCoars = ContextCompat.checkSelfPermission(app().applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)

        // Requires both permissions, stricter than the either-one checks elsewhere.
        return permissionResultFine == PackageManager.PERMISSION_GRANTED && permissionResultCoars == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("MissingPermission")
    fun restartFusedLocation(fusedLocationProviderClient: FusedLocationProviderClient, onLocationListener: OnLocationListener?) {
        // Stops only when an activity exists and neither permission is granted; with no current
        // activity the request goes ahead without a check.
        if (app().currentActivity != null && (ActivityCompat.checkSelfPermission(app().currentActivity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(app().currentActivity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        ) {
            return
        }
        val mLocationRequest = LocationRequest()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Asks for a fix every 2000 ms, but the callback below removes itself after the first
        // result.
        mLocationRequest.fastestInterval = 2000
        mLocationRequest.interval = 2000
        // Callbacks run on the main looper.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest,
                object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        fusedLocationProviderClient.removeLocationUpdates(this)
                        if (onLocationListener != null) {
                            onLocationListener.onLocationSuccess(locationResult.lastLocation)
                            // lastLocation is updated only when a listener was supplied, after the
                            // listener is called.
                            lastLocation = locationResult.lastLocation!!
                        }
                    }

                    override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                        super.onLocationAvailability(locationAvailability)
                        // Reports failure whenever the provider says location is unavailable, even
                        // before any result has arrived.
                        if (!locationAvailability.isLocationAvailable) {
                            onLocationListener?.onLocationFailure()
                        }
                    }
                },
                Looper.getMainLooper())
    }

    override fun reset() {
        resetInstance()
        super.reset()
    }

    fun showLocationUnavailableDialog(onLocationProvidersStateChanged: OnLocationProvidersStateChanged) {
        // The callback is kept until location is found available here; when the dialog is shown it
        // stays stored.
        this.onLocationProvidersStateChanged = onLocationProvidersStateChanged

        // Uses the GPS provider check and Play services, a different test from
        // isLocationAvailable, which uses the location mode.
        if (!isLocationAvailble) {
            showLocationProvidersAreOffDialog()
        } else {
            callToLocationProvidersChangedListener()
        }
    }

    private fun callToLocationProvidersChangedListener() {
        // Fires at most once per stored callback, then clears it.
        if (onLocationProvidersStateChanged != null) {
            onLocationProvidersStateChanged!!.onStateChanged()
            onLocationProvidersStateChanged = null
        }
    }

    private val isLocationAvailble: Boolean
        get() = isGpsAvailble || isGoogleServicesAvailable

    @get:JvmName("getIsGoogleConnected")
    val isGoogleConnected: Boolean
        get() = googleApiClient?.isConnected == true

    open val isGpsAvailble: Boolean
        get() {
            // Open so subclasses can change the check; any exception from the provider query
            // counts as unavailable.
            val manager = app().getSystemService(Context.LOCATION_SERVICE) as LocationManager

            try {
                return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

    /**
     * The companion is the singleton holder, built with the no-argument constructor.
     */
    companion object : SingletonHolder<BaseLocationManager>({ BaseLocationManager() }) {
        const val GEO_FENCE_ID = "geofenceId"
        private const val KEY_CLASS_INTENT = "class_intent"
        // Geofences are never expired by the service; they last until removed.
        private const val GEOFENCE_EXPIRATION_IN_MILLISECONDS = Geofence.NEVER_EXPIRE

        const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 30000L
        const val FAST_INTERVAL_CEILING_IN_MILLISECONDS: Long = 30000L
        // Minimum movement in metres between GPS updates.
        private const val MINIMUM_DISTANCE = 20f
        private const val UPDATE_INTERVAL_MILLIS: Long = 1000
        // Passed to onLocationCancelled when the timeout ends a search.
        private const val ERROR_TYPE_GPS_CANCELLED = 1000
        private const val MAX_WAIT_TIME_FUSED_LOCATION_REQUEST: Long = 3000L
        private const val GPS_PROGRESS_BAR = "gps_progress_bar"

        fun getLocationAsString(location: Location): String {
            // Writes latitude then longitude joined by a comma, e.g. 32.1 and 34.8 give
            // "32.1,34.8", the format getLocationAsPoint reads.
            return location.latitude.toString() + "," + location.longitude
        }

        fun getLocationAsPoint(gpsPoint: String): DoubleArray {
            // Trailing empty parts are dropped, so "32.1,34.8," still parses; fewer than two parts
            // makes the index below throw.
            val pointArrayString = gpsPoint.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return doubleArrayOf(NumberUtils.getDoubleFromString(pointArrayString[0]), NumberUtils.getDoubleFromString(pointArrayString[1]))
        }
    }
}
