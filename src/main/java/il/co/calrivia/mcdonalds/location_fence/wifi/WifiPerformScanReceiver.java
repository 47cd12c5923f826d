/*
 * Handles the alarm broadcast that WifiDetector schedules: it switches Wi-Fi on, starts a scan,
 * then announces the event with a custom action. The announcement goes through
 * sendImplicitBroadcast, which asks PackageManager for each receiver that matches the intent. Each
 * match gets its own copy addressed by component name. If nothing matches, nothing is sent.
 */
package il.co.calrivia.mcdonalds.location_fence.wifi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiPerformScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When the Wi-Fi service is unavailable, no enable, no scan and no announcement take
        // place.
        if((wifiManager != null)){
            wifiManager.setWifiEnabled(true);
            wifiManager.startScan();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("il.co.calrivia.mcdonalds.location_fence.geo.WifiScanner.orderStatusChangedReceiver");
            sendImplicitBroadcast(context, broadcastIntent);
        }
    }

    private void sendImplicitBroadcast(Context ctx, Intent i) {
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            // Each receiver gets a fresh copy, so setting the component on one copy does not
            // change the template used for the next match.
            Intent explicit = new Intent(i);
            ComponentName cn =
                    new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                            resolveInfo.activityInfo.name);

            explicit.setComponent(cn);
            ctx.sendBroadcast(explicit);
        }
    }
}
