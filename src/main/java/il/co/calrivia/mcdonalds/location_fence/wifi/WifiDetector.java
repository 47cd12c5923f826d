/*
 * Turns periodic Wi-Fi scanning on and off. detect saves whether Wi-Fi is on now, schedules a
 * repeating wake-up alarm that broadcasts to WifiPerformScanReceiver, and starts
 * KeepSessionAliveManager. cancel undoes each of these steps and puts Wi-Fi back to the saved
 * state. Both methods get the alarm's PendingIntent from createPendingIntent, so cancel matches
 * the one detect scheduled. Call detect before cancel, because cancel only restores Wi-Fi when it
 * finds a saved value.
 */
package il.co.calrivia.mcdonalds.location_fence.wifi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.location_fence.geo.GeoFenceManager;
import il.co.calrivia.mcdonalds.location_fence.geo.KeepSessionAliveManager;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;

public class WifiDetector {

    private static WifiDetector wifiDetector;

    /**
     * The file name is GeoFenceManager's simple name, not this class's. cancel reads the saved
     * Wi-Fi state back from this same file and key.
     */
    private static String FILE_NAME = GeoFenceManager.class.getSimpleName();
    private static final String WIFI_STATE = "wifiState";
    private static final int SCAN_WIFI_REQUEST_CODE = 1;

    private WifiDetector(){}

    public static WifiDetector getInstance(){
        if(wifiDetector == null){
            wifiDetector = new WifiDetector();
        }
        return wifiDetector;
    }

    public void detect(BaseApplication baseApplication) {
        WifiManager wifiManager = (WifiManager) baseApplication.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null){
            // Stored as the text "true" or "false", which cancel compares against "true". Nothing
            // is written when the Wi-Fi service is unavailable, so cancel then has nothing to
            // restore.
            baseApplication.writeToDisk(FILE_NAME, WIFI_STATE, wifiManager.isWifiEnabled() ? "true" : "false");
        }
        int samplingWifiInSeconds = GetGeneralDeclarationResponse.getSamplingWifiInSeconds();

        AlarmManager alarmManager = (AlarmManager) baseApplication.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // In RTC time, 1000 ms after the epoch is already in the past, so the first broadcast
            // fires at once and then repeats at the sampling interval.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 1000L, samplingWifiInSeconds,
                    createPendingIntent(baseApplication, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        KeepSessionAliveManager.getInstance(baseApplication).startKeeping();
    }

    public void cancel(BaseApplication baseApplication) {
        AlarmManager alarmManager = (AlarmManager) baseApplication.getSystemService(Context.ALARM_SERVICE);
        // Built with the same request code, action, type and target as in detect, so it resolves
        // to the scheduled PendingIntent and cancelling it stops the alarm.
        PendingIntent pendingIntent = createPendingIntent(baseApplication, 0);
        pendingIntent.cancel();
        if (alarmManager!= null) {
            alarmManager.cancel(pendingIntent);
        }


        String wifiState = baseApplication.readFromDisk(FILE_NAME, WIFI_STATE);
        if(wifiState != null && !wifiState.isEmpty()){
            boolean isWifiEnabled = wifiState.equals("true");
            WifiManager wifiManager = (WifiManager) baseApplication.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager != null){
                wifiManager.setWifiEnabled(isWifiEnabled);
            }
        }

        KeepSessionAliveManager.getInstance(baseApplication).stopKeeping();
    }

    private PendingIntent createPendingIntent(Context context, int flag) {
        Intent intent = new Intent(context, WifiPerformScanReceiver.class);
        intent.setAction("alarmManager");
        intent.setType("alarmManager");

        // From API 23 the caller's flag is ignored and FLAG_IMMUTABLE is used. Below that, detect
        // passes FLAG_UPDATE_CURRENT and cancel passes 0.
        if(Build.VERSION.SDK_INT >= 23) {
            return PendingIntent.getBroadcast(context, SCAN_WIFI_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, SCAN_WIFI_REQUEST_CODE, intent, flag);
        }
    }
}
