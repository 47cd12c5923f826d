/*
 * Relays the androidx lifecycle events of whatever owner this observer is added to, passing each
 * one to a list of registered callbacks. It also keeps two flags that say whether that owner is
 * currently started or resumed. A single instance comes from the SingletonHolder companion. Every
 * event calls all callbacks first and updates the flag afterwards, so a callback running inside
 * onResume still sees isResumed false, and one inside onStop still sees isInForeground true.
 */
package il.co.calrivia.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import il.co.calrivia.singleton_holders.SingletonHolder
import java.util.concurrent.CopyOnWriteArrayList

class LifecycleObserver : DefaultLifecycleObserver {
    companion object : SingletonHolder<LifecycleObserver>({ LifecycleObserver() })


    var isResumed = false
        private set
    var isInForeground = false
        private set

    /**
     * Copy-on-write, so a callback may register or unregister while an event is being dispatched;
     * that dispatch keeps iterating the list as it was when the event began.
     */
    private val lifeCycleEventCallbacks = CopyOnWriteArrayList<LifeCycleEventCallback>()

    /**
     * The empty default bodies let an implementer override only the events it needs.
     */
    interface LifeCycleEventCallback {
        fun onCreate() {}
        fun onStart() {}
        fun onResume() {}
        fun onPause() {}
        fun onStop() {}
        fun onDestroy() {}
    }

    override fun onCreate(owner: LifecycleOwner) {
        lifeCycleEventCallbacks.forEach { it.onCreate() }
    }

    override fun onStart(owner: LifecycleOwner) {
        lifeCycleEventCallbacks.forEach { it.onStart() }
        isInForeground = true
    }

    override fun onResume(owner: LifecycleOwner) {
        lifeCycleEventCallbacks.forEach { it.onResume() }
        isResumed = true
    }

    override fun onPause(owner: LifecycleOwner) {
        lifeCycleEventCallbacks.forEach { it.onPause() }
        isResumed = false
    }

    override fun onStop(owner: LifecycleOwner) {
        lifeCycleEventCallbacks.forEach { it.onStop() }
        isInForeground = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        lifeCycleEventCallbacks.forEach { it.onDestroy() }
    }

    /**
     * A callback already in the list (by equals) is not added again, so it is called at most once
     * per event.
     */
    fun registerLifeCycleListener(lifeCycleEventCallback: LifeCycleEventCallback) {
        if (!lifeCycleEventCallbacks.contains(lifeCycleEventCallback))
            lifeCycleEventCallbacks.add(lifeCycleEventCallback)
    }

    fun unRegisterLifeCycleListener(lifeCycleEventCallback: LifeCycleEventCallback) {
        lifeCycleEventCallbacks.remove(lifeCycleEventCallback)
    }

}
