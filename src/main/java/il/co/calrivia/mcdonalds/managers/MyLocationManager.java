/*
 * Tracks the device location for the app through two sources at once, Android's LocationManager
 * (GPS and network providers) and the Google fused location client, and hands every fix to
 * registered OnLocationChangedListener objects. Callers register a listener, then start tracking
 * through fetchUserLocation or turnOn; permission prompts come back through
 * onRequestPermissionsResult, which restarts the matching source. Each start also launches a
 * TimeoutTask that stops that source and reports a cancellation if no fix arrives in time. All
 * sources share one listener list whose changes during a dispatch are queued and applied at the
 * start of the next dispatch. The class also offers helpers for geocoding, place lookup and
 * settings dialogs shown when providers are off or permissions are blocked.
 */
package il.co.calrivia.mcdonalds.managers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;

/**
 * Process-wide singleton reached through getInstance. It receives Google API client connection
 * callbacks itself, and BaseManager lifecycle hooks such as onActivityResume and
 * onRequestPermissionsResult drive its dialogs and permission flow.
 */
public class MyLocationManager extends BaseManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Both the GPS and network LocationManager registrations only report a new fix after the
     * device moves at least this far.
     */
    private static final float MINIMUM_DISTANCE = 3;//In meters
    /**
     * 3000 ms between updates for LocationManager and the fused request; the fused fastest
     * interval is derived from it as 3000 / 3 = 1000 ms.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 3 * 1000;

    /**
     * Request code used when opening the system location-source settings screen from the
     * providers-off dialog.
     */
    private static final int ACTION_LOCATION_SETTINGS = 1000;
    /**
     * Used twice: as the number of sleep slices in TimeoutTask and as the error code passed to
     * onLocationCancelled when the wait runs out.
     */
    private final static int TIMEOUT_ERROR = 1000;
    /**
     * Error code reported when a TimeoutTask notices it was cancelled before the wait finished.
     */
    private final static int CANCEL_ERROR = 1001;
    private static final int SORT_ORDER = 2;
    /**
     * Request code used when opening this app's details settings so the user can grant a blocked
     * permission.
     */
    private static final int ACTION_APP_PERMISSIONS = 1002;
    /**
     * Total wait in milliseconds before a started source is stopped for lack of a fix; setTimeout
     * changes it for timeouts started afterwards.
     */
    private int timeoutInMili = 10000;
    private static final int DEFULT_TIME_OUT = 10000;

    private GoogleApiClient googleApiClient;
    private LocationManager locationManager;
    /**
     * Read by restoreGoogleServiceStatus; while it is false, each delivered fix also stops the
     * fused updates.
     */
    private boolean wasGoogleServicesTurnedOn;
    private List<OnLocationChangedListener> onLocationChangedListeners;
    /**
     * Listeners queued by addOnLocationChangedListener while a dispatch loop is running; merged
     * into the main list by updateListeners.
     */
    private List<OnLocationChangedListener> onLocationChangedListenersToAdd;
    /**
     * Listeners queued for removal while a dispatch loop is running; removed from the main list by
     * updateListeners.
     */
    private List<OnLocationChangedListener> onLocationChangedListenersToRemove;
    /**
     * True only while one of the callTo...Listeners loops iterates the main list, so add and
     * remove calls are queued instead of changing the list mid-iteration.
     */
    private boolean isCallToListeners;
    private boolean isGoogleServicesTurnedOn;
    /**
     * Most recent fix from either source; stays null until the first fix arrives.
     */
    private Location lastLocation;
    /**
     * The single timeout currently tracked; startGpsSearchTimeout cancels the previous one before
     * replacing it.
     */
    private TimeoutTask timeoutTask;
    /**
     * One-shot callback stored by showLocationUnavailableDialog and cleared right after it is
     * invoked.
     */
    private OnLocationProvidersStateChanged onLocationProvidersStateChanged;
    private BaseDialog locationProvidersAlert;
    private static MyLocationManager myLocationManager;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Kept so the same callback can be removed later; only one fused callback is registered at a
     * time.
     */
    private LocationCallback fusedLocationCallback;
    /**
     * Stops the permission-needed dialog from being opened again while one is already on screen.
     */
    private boolean isLocationPopupShowing;

    /**
     * Fields requested for every place fetched by fetchPlaceById.
     */
    private final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);
    /**
     * Created lazily on the first fetchPlaceById call and reused afterwards.
     */
    private PlacesClient placesClient = null;


    /**
     * Creates the instance on the first call; later calls return that same instance and ignore the
     * app argument.
     */
    public static MyLocationManager getInstance(App app) {
        if (myLocationManager == null) {
            myLocationManager = new MyLocationManager(app);
        }

        return myLocationManager;
    }

    /**
     * Builds the Google API client with this object as its connection callbacks, creates the fused
     * client, then sets up the listener lists and the provider-change receiver. Nothing starts
     * tracking here.
     */
    private MyLocationManager(App app) {
        super(app);

        googleApiClient = new GoogleApiClient.Builder(app)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(app);


        initLocation();
    }

    /**
     * Fires a pending providers-changed callback when an activity resumes, which is how control
     * returns after the user comes back from the location settings screen.
     */
    @Override
    public void onActivityResume(BaseFragmentActivity baseFragmentActivity) {
        super.onActivityResume(baseFragmentActivity);

        callToLocationProvidersChangedListener();
    }


    private void initLocation() {
        initGoogleServiceLocation();
        initGpsLocation();
    }

    private void initGoogleServiceLocation() {
        onLocationChangedListeners = new ArrayList<>();
        onLocationChangedListenersToAdd = new ArrayList<>();
        onLocationChangedListenersToRemove = new ArrayList<>();
    }

    private void initGpsLocation() {
        // The receiver is registered on the App context and is not unregistered anywhere here, so
        // it lives as long as this singleton.
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        app.registerReceiver(gpsStatusReceiver, filter);
    }


    /**
     * Only starts connecting; onConnected later calls turnOnLocationGoogleServices to actually
     * request updates.
     */
    private void connectGoogleServices() {
        googleApiClient.connect();
    }

    /**
     * Only called from turnOffLocationListenerGoogleServices.
     */
    private void stopPeriodicUpdates() {
        LoggingHelper.entering();
        locationManager.removeUpdates(locationGpsListener);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        callToOnProviderStatusChangedListeners(LocationProvider.GPS, true);
    }

    //region listener oriented methods----------------------------------------------------------------------------------------------

    public void addOnLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
        // Adds when the listener is not in the main list, or when it is but is queued for removal,
        // so re-adding during a dispatch can undo a queued removal.
        if (!onLocationChangedListeners.contains(onLocationChangedListener)
                || onLocationChangedListenersToRemove.contains(onLocationChangedListener)) {
            if (!isCallToListeners) {
                this.onLocationChangedListeners.add(onLocationChangedListener);
            } else {
                this.onLocationChangedListenersToAdd.add(onLocationChangedListener);
            }
        }
    }

    /**
     * Outside a dispatch the listener is removed at once; inside one the removal is queued and the
     * list is not yet empty, so sources are not stopped by that call.
     */
    public void removeOnLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
        if (!isCallToListeners) {
            this.onLocationChangedListeners.remove(onLocationChangedListener);
        } else {
            this.onLocationChangedListenersToRemove.add(onLocationChangedListener);
        }

        // Once no listeners remain, both sources are stopped so the device does not keep searching
        // for nobody.
        if (onLocationChangedListeners.isEmpty()) {
            turnOffLocationListenerGoogleServices();
            turnOffGps();
        }
    }
    //endregion

    public void setTimeout(int timeoutInMili) {
        this.timeoutInMili = timeoutInMili;
    }

    /**
     * Cancels any running timeout first, so starting a second source replaces the first source's
     * timeout instead of running two.
     */
    private void startGpsSearchTimeout(LocationProvider locationProvider) {
        stopSearchGpsTimeout();
        timeoutTask = new TimeoutTask();
        timeoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locationProvider);
        LoggingHelper.d("the thread execute:" + timeoutTask.toString());
    }

    /**
     * Cancels without interrupting the sleeping thread; the task notices at its next sleep slice
     * and then skips its callback.
     */
    public void stopSearchGpsTimeout() {
        if (timeoutTask != null) {
            LoggingHelper.d("the thread stop:" + timeoutTask.toString());
            timeoutTask.cancel(false);
        }

        timeoutTask = null;
    }

    //region gps provider---------------------------------------------------------------------------------------------------------
    public void turnOnGps() {
        // Requests permission only when neither fine nor coarse is granted; request code 10001
        // leads back to turnOn from onRequestPermissionsResult after a grant.
        if (ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {


            ActivityCompat.requestPermissions(
                    app.getCurrentActivity(),
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 10001);

            return;
        }
        // The same listener is registered on both GPS and network providers, so fixes from either
        // end up in setLocation.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MILLIS, MINIMUM_DISTANCE, locationGpsListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL_MILLIS, MINIMUM_DISTANCE, locationGpsListener);
        // If neither provider delivers a fix within timeoutInMili, the task removes these
        // registrations and reports TIMEOUT_ERROR.
        startGpsSearchTimeout(LocationProvider.GPS);
    }

    public void turnOffGps() {
        locationManager.removeUpdates(locationGpsListener);
    }

    private LocationListener locationGpsListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            callToOnProviderStatusChangedListeners(LocationProvider.GPS, true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            callToOnProviderStatusChangedListeners(LocationProvider.GPS, false);
        }

        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }
    };

    /**
     * Fires on every system provider-change broadcast; it reports GPS availability to the
     * listeners and drops the running timeout.
     */
    private BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callToOnProviderStatusChangedListeners(LocationProvider.GPS, isGpsAvailble());
            stopSearchGpsTimeout();
        }
    };
    //endregion gps provider------------------------------------------------------------------------------------------------------

    //region google services provider---------------------------------------------------------------------------------------------
    public void turnOnLocationGoogleServices() {
        // When not connected, or the network provider is disabled, it only starts connecting; the
        // request is made later from onConnected.
        if (googleApiClient == null
                || !googleApiClient.isConnected()
                || !isGoogleServicesAvailable()) {
            connectGoogleServices();
        } else {
            LocationRequest mLocationRequestHighAccuracy = new LocationRequest();
            mLocationRequestHighAccuracy.setInterval(UPDATE_INTERVAL_MILLIS);
            mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // 3000 / 3 gives a fastest interval of 1000 ms, letting fixes requested by other apps
            // arrive faster than the 3000 ms interval.
            mLocationRequestHighAccuracy.setFastestInterval(UPDATE_INTERVAL_MILLIS / 3);

            int permissionFineLocation = ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCoarseLocation = ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION);

            // As with turnOnGps, the request is made only if neither permission is granted; code
            // 10002 calls this method again after a grant.
            if (permissionFineLocation != PackageManager.PERMISSION_GRANTED &&
                    permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        app.getCurrentActivity(),
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 10002);


                return;
            }

            // Removes the old callback first so repeated calls never leave two fused callbacks
            // delivering the same fixes.
            if (fusedLocationCallback != null) {
                mFusedLocationClient.removeLocationUpdates(fusedLocationCallback);
            }
            fusedLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    // Each location in a batch goes through setLocation in order, so the last one
                    // in the batch ends up in lastLocation.
                    for (Location location : locationResult.getLocations()) {
                        setLocation(location);
                    }
                }
            };
            mFusedLocationClient.requestLocationUpdates(mLocationRequestHighAccuracy, fusedLocationCallback, null /* Looper */);

            startGpsSearchTimeout(LocationProvider.GOOGLE_SERVICE);

            isGoogleServicesTurnedOn = true;
        }
    }

    public void turnOffLocationListenerGoogleServices() {
        // stopPeriodicUpdates removes only the LocationManager listener; the fused
        // LocationCallback registered in turnOnLocationGoogleServices is removed separately.
        if (googleApiClient.isConnected()) {
            stopPeriodicUpdates();
        }
        if (fusedLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(fusedLocationCallback);
            fusedLocationCallback = null;
        }
        isGoogleServicesTurnedOn = false;
    }

    /**
     * Requires both fine and coarse permissions on Android 6.0 and above; below that runtime
     * permissions do not exist and the result is always true.
     */
    public boolean haveLocationPermissionsGranted() {
        boolean permissionGranted = true;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionFineLocation = ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCoarseLocation = ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION);

            permissionGranted = permissionFineLocation == PackageManager.PERMISSION_GRANTED && permissionCoarseLocation == PackageManager.PERMISSION_GRANTED;
        }

        return permissionGranted;
    }

    public boolean isGpsAvailble() {
        // Fetches LocationManager again rather than using the field; any exception from the check
        // leaves the result false.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return gpsEnabled;
    }

    /**
     * Despite its name, this checks whether the network location provider is enabled, and returns
     * false on any exception.
     */
    private boolean isGoogleServicesAvailable() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = false;
        try {
            networkEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return networkEnabled;
    }

    /**
     * @return true if gps or google service is available
     */
    private boolean isLocationAvailble() {
        return isGpsAvailble() || isGoogleServicesAvailable();
    }

    /**
     * @return true if location permission request is blocked.
     */
    private boolean hasBlockedLocationPermissionRequests() {
        // shouldShowRequestPermissionRationale returns false once the user has chosen not to be
        // asked again, so permission missing plus no rationale for either permission is treated as
        // blocked.
        return !haveLocationPermissionsGranted()
                && !app.getCurrentActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                && !app.getCurrentActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    //region google services connection callbacks
    @Override
    public void onConnected(Bundle connectionHint) {
        // Starts the fused updates first, then tells listeners the Google source is on.
        turnOnLocationGoogleServices();
        callToOnProviderStatusChangedListeners(LocationProvider.GOOGLE_SERVICE, true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        callToOnProviderStatusChangedListeners(LocationProvider.GOOGLE_SERVICE, false);
    }
    //endregion google services connection callbacks

    //endregion google services provider------------------------------------------------------------------------------------------

    public Location getLastLocation() {
        return lastLocation;
    }

    //region location methods-----------------------------------------------------------------------------------------------------
//region call to listeners

    private void callToOnProviderStatusChangedListeners(final LocationProvider locationProvider, final boolean isTurnedOn) {
        // Dispatch pattern shared by all three callTo methods: set the flag, apply queued changes,
        // iterate, clear the flag. Changes queued during this loop wait for the next dispatch.
        isCallToListeners = true;
        updateListeners();

        for (OnLocationChangedListener onLocationChangedListener : onLocationChangedListeners) {
            onLocationChangedListener.onProviderStatusChanged(locationProvider, isTurnedOn);
        }
        isCallToListeners = false;
    }

    /**
     * A fix ends the wait, so the timeout is cancelled before listeners run and no cancellation is
     * reported for that search.
     */
    private void setLocation(Location currentLocation) {
        stopSearchGpsTimeout();

        lastLocation = currentLocation;
        callToOnLocationChangedListeners();
        // Runs after the listeners, so they see the fix before the fused updates may be stopped.
        restoreGoogleServiceStatus();
    }

    private void callToOnLocationChangedListeners() {
        isCallToListeners = true;
        updateListeners();

        for (OnLocationChangedListener onLocationChangedListener : onLocationChangedListeners) {
            onLocationChangedListener.onLocationChanged(lastLocation);
        }
        isCallToListeners = false;
    }

    private void callToOnLocationCancelledListeners(int error) {
        isCallToListeners = true;
        updateListeners();

        for (OnLocationChangedListener onLocationChangedListener : onLocationChangedListeners) {
            onLocationChangedListener.onLocationCancelled(error);
        }
        isCallToListeners = false;
    }


    /**
     * Additions are applied before removals, so a listener both queued to add and queued to remove
     * ends up removed.
     */
    private void updateListeners() {
        onLocationChangedListeners.addAll(onLocationChangedListenersToAdd);
        onLocationChangedListenersToAdd.clear();

        onLocationChangedListeners.removeAll(onLocationChangedListenersToRemove);
        onLocationChangedListenersToRemove.clear();
    }
//endregion

    private void restoreGoogleServiceStatus() {
        if (!wasGoogleServicesTurnedOn) {
            turnOffLocationListenerGoogleServices();
        }
    }


    //endregion

    //region lifecycle related methods----------------------------------------------------------------------------------------------

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }

    //region location provider changed listener------------------------------------------------------------------------------
    public interface OnLocationChangedListener {
        public void onLocationChanged(Location location);

        public void onProviderStatusChanged(LocationProvider locationProvider, boolean isTurnedOn);

        public void onLocationCancelled(int error);
    }

    public interface OnLocationProvidersStateChanged {
        public void onStateChanged();
    }

    //endregion location provider changed listener---------------------------------------------------------------------

    //region turn on/off--------------------------------------------------------------------------------------------------
    boolean turnOn() {
        if (isGpsAvailble()) {
            turnOnGps();
        }

        if (isGoogleServicesAvailable()) {
            turnOnLocationGoogleServices();
        }
        return isGpsAvailble() || isLocationAvailble();
    }

    /**
     * Stops both sources and the running timeout.
     */
    void turnOff() {
        turnOffGps();
        turnOffLocationListenerGoogleServices();
        stopSearchGpsTimeout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10001 comes from turnOnGps and fetchUserLocation, 10002 from
        // turnOnLocationGoogleServices; 10004 is not requested anywhere here and hands the result
        // to the order type manager.
        switch (requestCode) {
            case 10001:
                // Counts the grant if either the first or second result is granted, matching the
                // fine plus coarse pair requested together.
                if (grantResults != null &&
                        grantResults.length > 0 &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED
                                || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    // turnOn, not just turnOnGps, so both sources restart after the grant.
                    turnOn();
                } else if (hasBlockedLocationPermissionRequests() && !isLocationPopupShowing) {
                    showLocationPermissionNeededDialog();
                    isLocationPopupShowing = true;
                }

                break;
            // Same grant rule as 10001, but only the Google services source is restarted.
            case 10002:
                if (grantResults != null &&
                        grantResults.length > 0 &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED
                                || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    turnOnLocationGoogleServices();
                } else if (hasBlockedLocationPermissionRequests() && !isLocationPopupShowing) {
                    showLocationPermissionNeededDialog();
                    isLocationPopupShowing = true;
                }
                break;

            case 10004:
                // Only the first result is checked for this request code.
                if (grantResults != null &&
                        grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    app.getOrderTypeManager().getLocation();

                } else {
                    turnOffLocationListenerGoogleServices();
                    app.getOrderTypeManager().showChooseOrderTypeView();
                }
                break;
        }
    }

    //endregion turn on/off------------------------------------------------------------------------------------------------

    //region Alerts create

    public void showLocationUnavailableDialog(OnLocationProvidersStateChanged onLocationProvidersStateChanged) {
        // Replaces any callback still pending from an earlier call. If a provider is enabled the
        // callback runs immediately; otherwise it runs after the dialog is cancelled or after the
        // next activity resume.
        this.onLocationProvidersStateChanged = onLocationProvidersStateChanged;
        if (!isLocationAvailble()) {
            showLocationProvidersAreOffDialog();
        } else {
            callToLocationProvidersChangedListener();
        }
    }

    private void showLocationProvidersAreOffDialog() {
        // Texts come from the translations loaded for the current activity.
        AlertsTranslate alertsTranslate = GetGeneralDeclarationResponse.getTranslators(app.getCurrentActivity()).getAlertsTranslate();


        DialogButton dialogButton = new DialogButton(alertsTranslate.getBtnSettingsGeofencingUnavailable(),
                alertsTranslate.getBtnNoThanksGeofencingUnavailable(),
                true,
                new OnDialogClickListener() {
                    @Override
                    public void onDialogConfirmClicked(BaseDialog baseDialog) {
                        // The callback is not fired here; it stays stored until onActivityResume
                        // after the user returns from settings.
                        hideLocationProvidersAlert();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        app.getCurrentActivity().startActivityForResult(intent, ACTION_LOCATION_SETTINGS);
                    }

                    @Override
                    public void onDialogCancelClicked(BaseDialog baseDialog) {
                        // Declining still continues the flow, so the caller gets its callback even
                        // with providers off.
                        hideLocationProvidersAlert();
                        callToLocationProvidersChangedListener();
                    }
                });

        locationProvidersAlert = DialogHelper.showTwoChoiceDialog(app,
                "",
                alertsTranslate.getSubMessageLocationUnavailable(),
                dialogButton);
    }

    private void showLocationPermissionNeededDialog() {
        AlertsTranslate alertsTranslate = GetGeneralDeclarationResponse.getTranslators(app.getCurrentActivity()).getAlertsTranslate();


        DialogButton dialogButton = new DialogButton(alertsTranslate.getBtnSettingsGeofencingUnavailable(),
                alertsTranslate.getBtnNoThanksGeofencingUnavailable(),
                true,
                new OnDialogClickListener() {
                    @Override
                    public void onDialogConfirmClicked(BaseDialog baseDialog) {
                        hideLocationProvidersAlert();
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                        // Builds a package URI for this app so the settings screen opens on its
                        // details page, where permissions can be granted.
                        Uri uri = Uri.fromParts("package", app.getCurrentActivity().getPackageName(), null);
                        intent.setData(uri);
                        app.getCurrentActivity().startActivityForResult(intent, ACTION_APP_PERMISSIONS);
                        // Both buttons clear the flag so a later blocked result can show the
                        // dialog again.
                        isLocationPopupShowing = false;
                    }

                    @Override
                    public void onDialogCancelClicked(BaseDialog baseDialog) {
                        hideLocationProvidersAlert();
                        callToLocationProvidersChangedListener();
                        isLocationPopupShowing = false;
                    }
                });

        locationProvidersAlert = DialogHelper.showTwoChoiceDialog(app,
                "",
                alertsTranslate.getSubMessageLocationUnavailable(),
                dialogButton);
    }


    /**
     * Fires the stored callback once and clears it, so later resumes or cancels do not run it
     * again.
     */
    private void callToLocationProvidersChangedListener() {
        if (onLocationProvidersStateChanged != null) {
            onLocationProvidersStateChanged.onStateChanged();
            onLocationProvidersStateChanged = null;
        }
    }

    /**
     * Dismisses whichever alert was shown last, since both dialogs share this field.
     */
    private void hideLocationProvidersAlert() {
        if (locationProvidersAlert != null) {
            locationProvidersAlert.dismiss();
        }
    }

    //endregion


    public enum LocationProvider {
        GOOGLE_SERVICE, GPS
    }

    //region functions
    public Address getLocationInfo(LatLng position) {
        List<Address> addresses = new ArrayList<>();
        Geocoder geocoder = new Geocoder(App.getInstance().getCurrentActivity(), new Locale("he"));

        try {
            addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // the geocoder may return null when no backend service is available
        if (addresses != null && addresses.size() >= 1) {
            return addresses.get(0);
        }

        return null;
    }

    /**
     * Forward geocodes a free-text query in the default locale, returning the first match or null
     * under the same conditions.
     */
    public Address getLocationInfo(String query) {
        List<Address> addresses = new ArrayList<>();
        Geocoder geocoder = new Geocoder(App.getInstance().getCurrentActivity(), Locale.getDefault());

        try {
            addresses = geocoder.getFromLocationName(query, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() >= 1) {
            return addresses.get(0);
        }

        return null;
    }

    /**
     * Only a success listener is attached, so a failed fetch produces no callback to the caller.
     */
    public void fetchPlaceById(String placeId, OnSuccessListener<FetchPlaceResponse> fetchPlaceResponseOnSuccessListener) {
        if (placesClient == null) {
            placesClient = Places.createClient(app);
        }

        FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);

        placesClient.fetchPlace(request)
                .addOnSuccessListener(fetchPlaceResponseOnSuccessListener);
    }


    /**
     * Runs the providers-off dialog first; only after its callback does it register the listener
     * and start tracking.
     */
    public void fetchUserLocation(OnLocationChangedListener onLocationChangedListener){
        showLocationUnavailableDialog(new OnLocationProvidersStateChanged() {
            @Override
            public void onStateChanged() {
                if (onLocationChangedListener != null) {
                    addOnLocationChangedListener(onLocationChangedListener);
                }

                // Without either permission it asks with code 10001, whose grant path runs turnOn;
                // otherwise both sources start directly, with no check that each provider is
                // enabled.
                if (ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        ) {


                    ActivityCompat.requestPermissions(
                            app.getCurrentActivity(),
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION}, 10001);

                    return;
                }
                turnOnGps();
                turnOnLocationGoogleServices();
            }
        });
    }
    //endregion

    class TimeoutTask extends AsyncTask<LocationProvider, Void, Boolean> {
        private int error;

        @Override
        protected Boolean doInBackground(LocationProvider... params) {
            try {
                // Integer division: with the default 10000 ms each slice is 10 ms and 1000 slices
                // give about 10 s; any timeout below 1000 ms gives 0 ms slices.
                int THREAD_TIME_TO_SLEEP = timeoutInMili / TIMEOUT_ERROR;
                for (int i = 0; i < TIMEOUT_ERROR; i++) {
                    Thread.sleep(THREAD_TIME_TO_SLEEP);
                    if (isCancelled()) {
                        error = CANCEL_ERROR;
                        // onPostExecute is skipped for a cancelled task, so this code is not
                        // delivered to listeners.
                        return true;
                    }
                }

                // Stops only the source this timeout was started for, from the background thread.
                switch (params[0]) {
                    case GOOGLE_SERVICE:
                        turnOffLocationListenerGoogleServices();
                        break;

                    case GPS:
                        turnOffGps();
                        break;
                }


            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LoggingHelper.d("the thread finished" + toString());

            error = TIMEOUT_ERROR;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Guards against a cancel that arrived after the loop finished, so a late fix does not
            // also produce a cancellation report.
            if (isCancelled()) return;
            callToOnLocationCancelledListeners(error);
        }
    }
}
