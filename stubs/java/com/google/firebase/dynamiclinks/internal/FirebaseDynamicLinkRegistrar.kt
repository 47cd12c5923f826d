// Stand-in for Firebase Dynamic Links' component registrar (the manifest names it; FirebaseApp lists its components):
// it takes the place of the library's own and provides the stand-in FirebaseDynamicLinks.
package com.google.firebase.dynamiclinks.internal

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class FirebaseDynamicLinkRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> =
        listOf(Component.builder(FirebaseDynamicLinks::class.java).factory { FirebaseDynamicLinks() }.build())
}
