// Stand-in for Firebase Dynamic Links' public types (firebase-dynamic-links, served, but its short links are made and
// resolved by Google's link service, which can't be had here); they take the place of the library's own classes of
// these names. No service: a short link is the long link's domain with the deep link in its `link` parameter, and an
// incoming link is resolved by reading that parameter back. The preview's meta tags are taken and not shown anywhere.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseDynamicLinks internal constructor() {

    fun createDynamicLink(): DynamicLink.Builder = DynamicLink.Builder()

    /** The deep link the incoming link carries in its `link` parameter; a link without one fails. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData> {
        val deepLink = intent.data?.getQueryParameter("link")
            ?: return Tasks.forException(IllegalArgumentException("No dynamic link in ${intent.dataString}"))
        return Tasks.forResult(PendingDynamicLinkData(Uri.parse(deepLink)))
    }

    companion object {
        /** The default app's instance, which the registrar (internal.FirebaseDynamicLinkRegistrar) provides. */
        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = FirebaseApp.getInstance().get(FirebaseDynamicLinks::class.java)
    }
}

class DynamicLink private constructor() {

    class Builder internal constructor() {
        private var longLink: Uri? = null

        fun setLongLink(longLink: Uri): Builder = apply { this.longLink = longLink }

        fun setSocialMetaTagParameters(parameters: SocialMetaTagParameters): Builder = this

        /** The long link's scheme, host and path with its deep link only; a long link without one fails. */
        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val link = longLink
            val deepLink = link?.getQueryParameter("link")
                ?: return Tasks.forException(IllegalArgumentException("No deep link in $link"))
            return Tasks.forResult(ShortDynamicLink(link.buildUpon().clearQuery().appendQueryParameter("link", deepLink).build()))
        }
    }

    class SocialMetaTagParameters private constructor() {

        class Builder {
            fun setTitle(title: String): Builder = this

            fun setDescription(description: String): Builder = this

            fun setImageUrl(imageUrl: Uri): Builder = this

            fun build(): SocialMetaTagParameters = SocialMetaTagParameters()
        }
    }
}

class ShortDynamicLink internal constructor(val shortLink: Uri)

class PendingDynamicLinkData internal constructor(val link: Uri)
