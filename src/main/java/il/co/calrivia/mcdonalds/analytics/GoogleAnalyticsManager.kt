/*
 * Sends Google Analytics event hits and screen-view hits through one tracker. The tracker is
 * created from the analytics XML configuration on first use. Both report paths set the screen name
 * on this shared tracker before sending, so the name stays on the tracker until the next call
 * changes it.
 */
package il.co.calrivia.mcdonalds.analytics

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

import il.co.calrivia.managers.BaseManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.LoggingHelper

class GoogleAnalyticsManager : BaseManager() {

    private var googleAnalyticsTracker: Tracker? = null

    /**
     * Synchronized so that concurrent first calls create and configure only one tracker. Later
     * calls return the cached tracker, which already has advertising ID collection turned on.
     */
    @Synchronized
    private fun getTracker(): Tracker {
        if (googleAnalyticsTracker == null) {
            googleAnalyticsTracker =
                GoogleAnalytics.getInstance(app()).newTracker(R.xml.analytics)
            googleAnalyticsTracker!!.enableAdvertisingIdCollection(true)
        }
        return googleAnalyticsTracker!!
    }

    /**
     * Passes an empty screen name, which replaces any screen name set earlier on the shared
     * tracker.
     */
    fun reportEvent(category: String, action: String, label: String) {
        reportEvent("", category, action, label)
    }

    fun reportEvent(screenName: String, category: String, action: String, label: String) {
        val tracker = getTracker()

        tracker.setScreenName(screenName)
        tracker.send(
            HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build()
        )
        // The hit is logged after send returns, with the screen name included even when it is
        // empty.
        LoggingHelper.d("screenName:$screenName category:$category action:$action label:$label")
    }

    fun reportScreen(screenName: String?) {
        val tracker = getTracker()

        tracker.setScreenName(screenName)
        // The screen-view hit carries no fields of its own, so it relies on the screen name set on
        // the line above.
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    companion object :
        SingletonHolder<GoogleAnalyticsManager>({ GoogleAnalyticsManager() }) {

        const val SORT_ORDER = 9
    }
}
