// Stand-in for the listener type of a store's install-referrer client (com.miui.referrer, not served), which the
// attribution SDK's own listener implements. The client itself is not here, so the SDK's presence check
// (Class.forName of GetAppsReferrerClient) finds none and skips that referrer, as on a device without that store.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
