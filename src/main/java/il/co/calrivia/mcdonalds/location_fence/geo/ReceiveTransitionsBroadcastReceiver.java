/*
 * Handles geofence transition broadcasts. Entering a fence starts Wi-Fi detection and, unless
 * OrderStatusFragment.POPUP_SHOWED is set, handles a Wi-Fi scan at once. Leaving a fence cancels
 * detection. Other transition types, and intents that yield no event, cause no action.
 */
package il.co.calrivia.mcdonalds.location_fence.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment;
import il.co.calrivia.mcdonalds.location_fence.wifi.WifiDetector;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

public class ReceiveTransitionsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Action set on the explicit intent that targets this receiver; onReceive does not check it.
     */
    public static final String ACTION_PROCESS_UPDATES = "action_process_updates";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Get the geofencing event from the Intent
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);


        if (geofencingEvent == null) {
            return;
        }


        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        WifiDetector wifiDetector = WifiDetector.getInstance();
        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            wifiDetector.detect((BaseApplication) context.getApplicationContext());

            final WifiScanReceiver wst = new WifiScanReceiver();
            if (!OrderStatusFragment.POPUP_SHOWED) {
                try {
                    wst.handleWifiScan(context);
                } catch (Exception e) {
                    // Scan errors are saved to a file instead of escaping onReceive.
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                }

            }
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            // Undoes the detection started on entry.
            wifiDetector.cancel((BaseApplication) context.getApplicationContext());
        }
    }


}
