/*
 * Reads a remote config flag that chooses between two upsell variants and exposes the choice as
 * isOldVersion. initRemoteConfig must run first, because it assigns the lateinit config instance,
 * sets a one-hour minimum fetch interval and starts the first fetch. After that,
 * fetchRemoteConfigData can be called again to refresh the flag.
 */
package il.co.calrivia.mcdonalds.managers

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.utils.ArgumentSingletonHolder

class ABTestingManager(app: McApplication) : McBaseManager() {
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig
    /**
     * Defaults to true and keeps its value until a successful fetch returns one of the two known
     * strings.
     */
    var isOldVersion = true

    fun getSortOrder(): Int {
        return 1044
    }

    companion object : ArgumentSingletonHolder<ABTestingManager, McApplication>(::ABTestingManager){
        const val OLD_VERSION = "Old Version"
        const val NEW_VERSION = "New Version"
    }

    fun fetchRemoteConfigData() {
        if (mFirebaseRemoteConfig != null) {
            mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val result = mFirebaseRemoteConfig.getString("upsaleVersion")
                        // Any other value, including a missing key, leaves isOldVersion unchanged.
                        when (result) {
                            OLD_VERSION -> isOldVersion = true
                            NEW_VERSION -> isOldVersion = false
                        }
                    }
                }
        }
    }

    fun initRemoteConfig(){
        mFirebaseRemoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600L
        }
        if (mFirebaseRemoteConfig != null) {
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            fetchRemoteConfigData()
        }
    }
}
