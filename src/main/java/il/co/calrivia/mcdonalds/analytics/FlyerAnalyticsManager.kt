/*
 * Sets up AppsFlyer when this manager is built and reports custom events to it. Construction
 * registers a conversion listener, then applies the currency, debug logging, deferred app link and
 * invite link settings, and calls start last. When the conversion data marks a first launch, that
 * data is turned into a string bundle and sent again through the app's analytics manager as a
 * Firebase event. sendEvent works the other way: it unpacks a Bundle into a map that AppsFlyer
 * accepts.
 */
package il.co.calrivia.mcdonalds.analytics

import android.os.Bundle

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener

import il.co.calrivia.mcdonalds.managers.McBaseManager
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.LoggingHelper

class FlyerAnalyticsManager : McBaseManager() {

    /**
     * Each value goes through toString, so a null value becomes the text "null" instead of being
     * dropped. For example, a Boolean true becomes "true".
     */
    private fun getAppsFlyerBundle(map: Map<String, Any?>): Bundle {
        val app = Bundle()
        for ((key, value) in map) {
            app.putString(key, value.toString())
        }
        return app
    }

    /**
     * Only non-null entries are copied. A null bundle gives an empty map, and the event is still
     * logged.
     */
    fun sendEvent(eventName: String, bundle: Bundle?) {
        val eventValue = HashMap<String, Any>()
        if (bundle != null) {
            val keys = bundle.keySet()
            if (keys != null) {
                for (key in keys) {
                    val value = bundle.get(key)
                    if (value != null) {
                        eventValue[key] = value
                    }
                }
            }
        }
        AppsFlyerLib.getInstance().logEvent(
            app().applicationContext,
            eventName, eventValue, object : AppsFlyerRequestListener {
                // Both the success and the error callback only write a debug line with the event
                // name and its values. Nothing is retried.
                override fun onSuccess() {
                    LoggingHelper.d("appsflyer success :$eventName\n$eventValue")
                }

                override fun onError(errorCode: Int, errorDesc: String) {
                    LoggingHelper.d("appsflyer failure :$eventName\n$eventValue")
                }
            })
    }

    companion object :
        SingletonHolder<FlyerAnalyticsManager>({ FlyerAnalyticsManager() }) {

        private const val KEY = "YOUR_APPSFLYER_DEV_KEY"
        private const val ONE_LINK = "YOUR_ONELINK_ID"
        const val SORT_ORDER = 8
    }

    /**
     * Runs on each construction, so building this manager registers the listener and starts
     * AppsFlyer.
     */
    init {
        AppsFlyerLib.getInstance()
            .init(KEY, object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(conversionData: Map<String, Any?>) {
                    // String forms are compared, so both a Boolean true and the text "true" count
                    // as a first launch. A missing key gives null, which becomes "null" and does
                    // not match.
                    if (conversionData["is_first_launch"].toString() == true.toString()) {
                        app().analyticsManager.sendSingleEventToAnalytics(
                            "open_from_deferred_deep_linking",
                            getAppsFlyerBundle(conversionData),
                            "firebase",
                            null
                        )
                    }
                }

                override fun onConversionDataFail(errorMessage: String?) {

                }

                override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {

                }

                override fun onAttributionFailure(errorMessage: String?) {

                }
            }, app().applicationContext)
        AppsFlyerLib.getInstance().setCurrencyCode("ILS")
        AppsFlyerLib.getInstance().setDebugLog(true)
        AppsFlyerLib.getInstance().enableFacebookDeferredApplinks(true)
        AppsFlyerLib.getInstance().setAppInviteOneLink(ONE_LINK)
        // Called after every setting above has been applied.
        AppsFlyerLib.getInstance().start(app().applicationContext)
    }

    fun sendTracking(eventName: String, eventValue: String?) {

    }
}
