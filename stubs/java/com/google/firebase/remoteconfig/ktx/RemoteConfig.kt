// Stand-in for Firebase Remote Config's Kotlin extensions (com.google.firebase.remoteconfig.ktx,
// not served): the shared FirebaseRemoteConfig stand-in and the settings builder.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.instance

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
