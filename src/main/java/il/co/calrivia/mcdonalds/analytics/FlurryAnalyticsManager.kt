/*
 * Sets up the Flurry agent when this manager is built and wraps the session start and end calls.
 * Any exception from either call, including a null context, is written to the error log instead of
 * being thrown to the caller.
 */
package il.co.calrivia.mcdonalds.analytics

import android.content.Context

import com.flurry.android.FlurryAgent

import il.co.calrivia.managers.BaseManager
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.LoggingHelper

class FlurryAnalyticsManager : BaseManager() {

    /**
     * Agent setup runs in the constructor, so it has already happened before either session method
     * can be called on this instance.
     */
    init {
        FlurryAgent.Builder().build(app(), KEY)
    }

    fun onStartSession(context: Context?) {
        try {
            // A null context fails the !! check inside the try, so it is only logged, like any
            // other failure.
            FlurryAgent.onStartSession(context!!)
        } catch (e: Exception) {
            LoggingHelper.e(e.toString())
        }
    }

    fun onEndSession(context: Context?) {
        try {
            FlurryAgent.onEndSession(context!!)
        } catch (e: Exception) {
            LoggingHelper.e(e.toString())
        }
    }

    companion object :
        SingletonHolder<FlurryAnalyticsManager>({ FlurryAnalyticsManager() }) {

        private const val KEY = "YOUR_FLURRY_API_KEY"
        const val SORT_ORDER = 7
    }

}
