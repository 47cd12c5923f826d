// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics, not served): stamps each
// hit with the current screen name and writes it to the log; nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private String screenName;

    Tracker() {
    }

    /** No advertising id is read: hits carry none. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put(HitBuilders.KEY_SCREEN_NAME, screenName);
        }
        Log.d(TAG, hit.toString());
    }
}
