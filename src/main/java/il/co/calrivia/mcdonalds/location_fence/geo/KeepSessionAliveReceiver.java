/*
 * Runs on each alarm broadcast and sends one keep-alive request through the application object,
 * ignoring the intent's contents.
 */
package il.co.calrivia.mcdonalds.location_fence.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_requests.KeepAliveServerRequest;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

/**
 * Triggered by KeepSessionAliveManager class via alarm manager the call to keep alive.
 */
public class KeepSessionAliveReceiver extends BroadcastReceiver{

    public KeepSessionAliveReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LoggingHelper.entering();
        // Fails with ClassCastException unless the application context is a BaseApplication.
        BaseApplication baseApplication = (BaseApplication)context.getApplicationContext();
        KeepAliveServerRequest request = new KeepAliveServerRequest(baseApplication, null);
        baseApplication.sendRequest(request);
    }


}
