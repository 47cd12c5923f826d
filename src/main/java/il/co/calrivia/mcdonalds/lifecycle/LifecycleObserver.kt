/*
 * Forwards each lifecycle event of the observed owner to every registered callback and tracks
 * whether that owner is created, started and resumed. onCreate sets isCreated and onDestroy clears
 * it before the callbacks run. The start, resume, pause and stop events update their flag only
 * after all callbacks return.
 */
package il.co.calrivia.mcdonalds.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import il.co.calrivia.mcdonalds.utils.SingletonHolder

class LifecycleObserver : DefaultLifecycleObserver {

    var isCreated: Boolean = false
        private set
    /**
     * Kept in registration order and free of duplicates, so each event reaches every callback
     * once, in that order.
     */
    private val lifeCycleEventCallbacks: MutableList<LifeCycleEventCallback> = mutableListOf()
    var isStarted: Boolean = false
        private set
    var isResumed: Boolean = false
        private set


    override fun onCreate(owner: LifecycleOwner) {
        isCreated = true
        for (callback in lifeCycleEventCallbacks) {
            callback.onCreate()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        for (callback in lifeCycleEventCallbacks) {
            callback.onStart()
        }
        // Set after the callbacks, so a callback's onStart still sees isStarted false; likewise
        // isResumed is still true inside onPause.
        isStarted = true
    }

    override fun onResume(owner: LifecycleOwner) {
        for (callback in lifeCycleEventCallbacks) {
            callback.onResume()
        }
        isResumed = true

    }

    override fun onPause(owner: LifecycleOwner) {
        for (callback in lifeCycleEventCallbacks) {
            callback.onPause()
        }
        isResumed = false
    }

    override fun onStop(owner: LifecycleOwner) {
        for (callback in lifeCycleEventCallbacks) {
            callback.onStop()
        }
        isStarted = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        isCreated = false
        for (callback in lifeCycleEventCallbacks) {
            callback.onDestroy()
        }
    }

    fun registerLifeCycleListener(lifeCycleEventCallback: LifeCycleEventCallback) {
        // Duplicates are judged by equals, so registering the same callback twice leaves one
        // entry.
        if (!lifeCycleEventCallbacks.contains(lifeCycleEventCallback)) {
            lifeCycleEventCallbacks.add(lifeCycleEventCallback)
        }
    }

    fun unRegisterLifeCycleListener(lifeCycleEventCallback: LifeCycleEventCallback) {
        // Removing a callback that was never registered leaves the list unchanged.
        lifeCycleEventCallbacks.remove(lifeCycleEventCallback)
    }

    /**
     * Every event has an empty default body, so implementers override only the events they need.
     */
    interface LifeCycleEventCallback {
        fun onCreate() { /* do nothing */
        }

        fun onStart() { /* do nothing */
        }

        fun onResume() { /* do nothing */
        }

        fun onPause() { /* do nothing */
        }

        fun onStop() { /* do nothing */
        }

        fun onDestroy() { /* do nothing */
        }
    }

    companion object : SingletonHolder<LifecycleObserver>(::LifecycleObserver)

}
