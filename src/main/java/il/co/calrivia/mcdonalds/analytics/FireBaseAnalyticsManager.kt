/*
 * Forwards events to Firebase Analytics through one instance fetched when this manager is built.
 * Callers either pass three named string parameters, which are packed into a new bundle, or pass a
 * bundle of their own.
 */
package il.co.calrivia.mcdonalds.analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import il.co.calrivia.managers.BaseManager
import il.co.calrivia.singleton_holders.SingletonHolder

class FireBaseAnalyticsManager : BaseManager() {

    /**
     * Fetched in the constructor, so app() must already be usable when this manager is first
     * built.
     */
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(app())

    /**
     * Null names are stored as null entries under their keys rather than being left out.
     */
    fun logEvent(
        screenName: String?,
        categoryName: String?,
        actionName: String?,
        eventName: String
    ) {
        val bundle = Bundle()
        bundle.putString("screen_name", screenName)
        bundle.putString("category_name", categoryName)
        bundle.putString("action_name", actionName)
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    /**
     * The bundle is passed on unchanged, so a null bundle logs the event with no parameters.
     */
    fun sendEvent(eventName: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    companion object :
        SingletonHolder<FireBaseAnalyticsManager>({ FireBaseAnalyticsManager() }) {
        const val SORT_ORDER = 0
    }
}
