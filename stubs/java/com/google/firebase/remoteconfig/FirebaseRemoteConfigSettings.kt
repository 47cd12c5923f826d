// Stand-in for Firebase Remote Config's settings (com.google.firebase.remoteconfig, not served): the
// stand-in never fetches, so the fetch interval is taken and goes nowhere.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {

    class Builder {
        /**
         * Starts at 0 here, unlike the real builder, whose default minimum fetch interval is
         * twelve hours.
         */
        var minimumFetchIntervalInSeconds: Long = 0L

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings()
    }
}
