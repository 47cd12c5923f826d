// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig, firebase-config, not served):
// there is no config service here, so a fetch fails and every key reads as empty; the caller keeps
// its defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig private constructor() {

    /**
     * The settings are dropped here, unlike the real class, which keeps them for its later
     * fetches.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    fun fetchAndActivate(): Task<Boolean> =
        Tasks.forException(IOException("No remote config service on this machine"))

    fun getString(key: String): String = ""

    internal companion object {
        val instance: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig() }
    }
}
