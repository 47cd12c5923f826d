// Stand-in for the attribution SDK's licence-verification module (com.appsflyer.lvl, not served), which the SDK
// calls when it is there: this machine has no licensing service, so every check ends in onLvlFailure.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new IllegalStateException("No licensing service on this machine"));
    }
}
