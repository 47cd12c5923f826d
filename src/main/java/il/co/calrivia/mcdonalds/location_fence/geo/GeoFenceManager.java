package il.co.calrivia.mcdonalds.location_fence.geo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.location_fence.wifi.WifiDetector;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.ArrayList;

/**
 * Registers and removes geofences around an order's selected store. Each add or remove stores its
 * request type and connects the API client, and the work itself runs in onConnected.
 */
public class GeoFenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    private PendingIntent geofenceRequestIntent;
    private BaseApplication baseApplication;

    private ArrayList<String> geofenceIdsToRemove;
    private ArrayList<Geofence> currentGeofences;

    /**
     * Holds 3600, so the expiration works out as 12 * 3600 * 1000 = 43200000 ms, which is twelve
     * hours.
     */
    private static final long SECONDS_PER_HOUR = 3600;
    private static final long MILLISECONDS_PER_SECOND = 1000;
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;
    private static final long GEOFENCE_EXPIRATION_TIME =
            GEOFENCE_EXPIRATION_IN_HOURS * SECONDS_PER_HOUR * MILLISECONDS_PER_SECOND;

    private GoogleApiClient googleApiClient;
    private boolean isRequestInProgress;

    private GeofencingClient geofencingClient;

    private REQUEST_TYPE requestType;

    public enum REQUEST_TYPE {
        ADD, REMOVE_BY_ID
    }

    public GeoFenceManager(BaseApplication baseApplication) {
        this.baseApplication = baseApplication;
        this.currentGeofences = new ArrayList<>();
        googleApiClient = new GoogleApiClient.Builder(baseApplication)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        geofencingClient = LocationServices.getGeofencingClient(this.baseApplication);
    }

    public void removeGeoFence(Order mOrder) {
        if (mOrder == null) {
            return;
        }
        // A null order is ignored; otherwise the fence is removed under the order's server id.
        removeGeofences(mOrder.getOrderIdForServer());

    }

    public void addGeofence(Order order) {
        if (order == null) {
            return;
        }

        // The server id is the geofence request id, so an order without one is skipped.
        if (order.getOrderIdForServer() == null || order.getOrderIdForServer().isEmpty()) {
            return;
        }

        String geoFenceId = order.getOrderIdForServer();
        // Double.valueOf throws if the store coordinates are null or not numeric.
        double latitude = Double.valueOf(order.getSelectedStore().getLatitude());
        double longitude = Double.valueOf(order.getSelectedStore().getLongtitude());
        float radius = order.getSelectedStore().getGeoFenceRadius();

        // Make sure that the minimum radius of the geofence is 40 meters:
        radius = radius < 40 ? 40 : radius;

        // Both enter and exit are needed: enter starts Wi-Fi detection and exit cancels it in
        // ReceiveTransitionsBroadcastReceiver.
        int transitionType = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;

        createAndAddGeofence(geoFenceId, latitude, longitude, radius, transitionType);
    }

    private void createAndAddGeofence(String id, double latitude, double longitude, float radius, int transitionType) {
        // Fences stay in this list until removed, so every later add request registers all fences
        // still in it again.
        currentGeofences.add(new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(GEOFENCE_EXPIRATION_TIME)
                .setTransitionTypes(transitionType)
                .build());
        addGeoFence();
    }

    /**
     * Method used to add the current geo fences.
     */
    private void addGeoFence() {
        // Start a request to add geo fence
        isRequestInProgress = false;
        // The flag was cleared just before this, so the in-progress check below always passes on
        // the add path.
        requestType = REQUEST_TYPE.ADD;

        // If Google Play Services is not available
        if (isNotServicesConnected()) {
            // When Play Services is missing, the add is dropped here and the geofence stays in the
            // list for the next request.
            LoggingHelper.d("Failed adding geo fence. google play services is not connected");
            return;
        }

        // If a request is not already pending, execute the request
        if (!isRequestInProgress) {
            isRequestInProgress = true;
            googleApiClient.connect();
        } else {
            LoggingHelper.d("Failed adding geo fence. another request is in progress");
        }
    }

    /**
     * method used for removing specific geo fences
     */
    private void removeGeofences(String idToRemove) {

        LoggingHelper.entering();

        // Each remove replaces the id list, so only the latest id is removed on connect.
        geofenceIdsToRemove = new ArrayList<>();
        geofenceIdsToRemove.add(idToRemove);
        for (int i = currentGeofences.size() - 1; i >= 0; i--) {
            if (currentGeofences.get(i).getRequestId().equals(idToRemove)) {
                currentGeofences.remove(i);
            }
        }

        // Start a request to remove geo fence
        requestType = REQUEST_TYPE.REMOVE_BY_ID;

        // If Google Play Services is not available
        if (isNotServicesConnected()) {
            LoggingHelper.d("servicesConnected");
            return;
        }

        // If a request is not already pending, execute the request
        if (!isRequestInProgress) {
            LoggingHelper.d("isRequestInProgress");
            // If a request is already pending, its connect callback runs with the request type and
            // ids set here.
            isRequestInProgress = true;
            googleApiClient.connect();
        } else {
            LoggingHelper.d("Failed adding geo fence. another request is in progress");
        }
    }

    /**
     * Create a PendingIntent that triggers ReceiveTransitionsBroadcastReceiver
     * when a geofence transition occurs.
     */
    private PendingIntent getTransitionPendingIntent() {
        // Create an explicit Intent
        Intent intent = new Intent(baseApplication, ReceiveTransitionsBroadcastReceiver.class);

        intent.setAction(ReceiveTransitionsBroadcastReceiver.ACTION_PROCESS_UPDATES);
        /*
         * Return the PendingIntent
         */
        int requestId = 0;
        int flags = 0;
        // On API 31 and later the intent is marked mutable so that event data can be attached;
        // every version updates an existing matching intent.
        if (Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request code is fixed at 0, so every call returns the same broadcast for this
        // receiver and action.
        return PendingIntent.getBroadcast(baseApplication, requestId, intent, flags);
    }

    /**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is not available, otherwise false
     */
    private boolean isNotServicesConnected() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(baseApplication);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(resultCode)) {
                // Needs a current activity; 2404 is the request code passed with the error dialog.
                googleAPI.getErrorDialog(baseApplication.getCurrentActivity(),
                        resultCode, 2404).show();
            }
            return true;
        } else {
            return false;
        }
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A device already inside a fence when it is added gets an immediate enter event.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(currentGeofences);
        return builder.build();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle dataBundle) {
        // requestType decides which action runs, so it must be set before connect() is called.
        switch (requestType) {
            case ADD:
                if (ActivityCompat.checkSelfPermission(baseApplication, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Ask for the missing location permissions and skip adding for now
                    ActivityCompat.requestPermissions(baseApplication.getCurrentActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                      Manifest.permission.ACCESS_COARSE_LOCATION}, 10001);
                    // The fence stays in the list unregistered; nothing here retries after the
                    // permission is granted.
                    break;
                }
                // The intent is kept so that a later remove can cancel it.
                geofencingClient.addGeofences(getGeofencingRequest(), geofenceRequestIntent = getTransitionPendingIntent());
                break;
            case REMOVE_BY_ID:
                LoggingHelper.d("REMOVE_BY_ID");
                geofencingClient.removeGeofences(geofenceIdsToRemove);
                if (geofenceRequestIntent != null && currentGeofences.isEmpty()) {
                    LoggingHelper.d("cancel");
                    // The shared intent serves every fence, so it is cancelled only once none
                    // remain.
                    geofenceRequestIntent.cancel();
                } else {
                    LoggingHelper.d("geofenceRequestIntent is null or still in use");
                }
                // Leaving the order also stops any Wi-Fi detection that an earlier enter event
                // started.
                disableWifiFence();
                break;
        }
        isRequestInProgress = false;
        googleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        isRequestInProgress = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        isRequestInProgress = false;
        // The client is kept, so a later add or remove can connect it again.
        googleApiClient.disconnect();
    }

    private void disableWifiFence(){
        WifiDetector.getInstance().cancel(baseApplication);
    }
}
