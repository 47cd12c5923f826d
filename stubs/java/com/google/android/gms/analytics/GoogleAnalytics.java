// Stand-in for Google Analytics' entry point (com.google.android.gms.analytics, play-services-analytics-impl,
// not served): hands out trackers that keep their hits on the device.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker's config resource names where hits would go; the stand-in sends none. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
