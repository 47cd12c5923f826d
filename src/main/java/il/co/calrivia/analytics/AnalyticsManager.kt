/*
 * Sends screen reports and named events to Firebase and Facebook from one shared manager. When a
 * fragment starts, its screen name goes to Firebase against the current activity. Each event call
 * builds a Bundle and is sent to every target listed in EventTypeEnum, and an empty list means all
 * targets. Each send is gated by isShouldReport, and Facebook sends also need the SDK to be
 * initialized.
 */
package il.co.calrivia.analytics

import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.fragments.BaseFragment
import il.co.calrivia.managers.BaseManager
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.LoggingHelper

open class AnalyticsManager constructor() : BaseManager() {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(app())
    init {
        app().facebookManager.init()
    }


    override fun onFragmentStart(fragment: BaseFragment) {
        super.onFragmentStart(fragment)
        // report the current screen to firebase
        startReport(fragment)
    }

    private fun startReport(fragment: BaseFragment) {
        if (isShouldReport) {
            // With no current activity the screen report is silently dropped.
            val activity: BaseFragmentActivity = app().currentActivity ?: return
            firebaseAnalytics.setCurrentScreen(activity, fragment.screenName, null)
        }
    }

    private fun sendLogEventFacebook(eventName: String, bundle: Bundle) {
        // Passing the sentinel selects the overload that logs without a numeric value.
        sendLogEventFacebook(eventName, KEY_NO_VALUE.toDouble(), bundle)
    }

    private fun sendLogEventFacebook(eventName: String, valueLong: Double, bundle: Bundle) {
        if (!FacebookSdk.isInitialized()) {
            LoggingHelper.e("Can't send event to Facebook as FacebookSdk was not initialized")
            return
        }
        if (isShouldReport) {
            val logger = AppEventsLogger.newLogger(app())
            // Any value equal to -1.0 matches the sentinel, so it is logged through the value-less
            // call.
            if (valueLong != KEY_NO_VALUE.toDouble()) {
                logger.logEvent(eventName, valueLong, bundle)
            } else {
                logger.logEvent(eventName, bundle)
            }
        }
    }

    fun sendLogEventFireBase(eventName: String, bundle: Bundle) {
        if (isShouldReport) {

            firebaseAnalytics.logEvent(eventName, bundle)
        }
    }


    fun logEvent(eventName: String, vararg eventTypesEnum: EventTypeEnum) {
        logEvent(eventName, Bundle(), *eventTypesEnum)
    }

    private fun logEvent(eventName: String, bundle: Bundle, vararg eventTypesEnum: EventTypeEnum) {
        LoggingHelper.d("report event $eventName")
        var eventTypesEnum = eventTypesEnum
        // no types given means report to all of them
        val isAllEventsType = eventTypesEnum.isEmpty()
        if (isAllEventsType) {
            // For example, logEvent("x") expands to FIREBASE, APPS_FLYER, FACEBOOK, so the event
            // goes to Firebase and then Facebook.
            eventTypesEnum = EventTypeEnum.values()
        }
        // A target listed twice sends the event twice.
        for (ete in eventTypesEnum) {

            if (ete == EventTypeEnum.FACEBOOK) {
                sendLogEventFacebook(eventName, bundle)
            } else if (ete == EventTypeEnum.FIREBASE) {
                sendLogEventFireBase(eventName, bundle)
            }


        }
    }

    fun logEvent(eventName: String, key: String?, value: String?, vararg eventTypesEnum: EventTypeEnum) {
        val bundle = Bundle()
        // The bundle carries exactly one key/value pair.
        bundle.putString(key, value)
        logEvent(eventName, bundle, *eventTypesEnum)
    }

    enum class EventTypeEnum {

        FIREBASE,
        APPS_FLYER,
        FACEBOOK
    }

    /**
     * Always true here, so every gated report goes ahead.
     */
    protected val isShouldReport: Boolean
        get() = true

    companion object : SingletonHolder<AnalyticsManager>(::AnalyticsManager) {
        const val EVENT_ALWAYS_SIGNED_IN = "always_signed_in"
        const val EVENT_SIGN_IN_CLIENTS="sign_in_clients"


        /**
         * Sentinel for "no value", compared as -1.0 in sendLogEventFacebook.
         */
        private const val KEY_NO_VALUE = -1
    }
}
