/*
 * Watches the default network through a ConnectivityManager callback that is registered as soon as
 * the singleton is constructed. It forwards each connected/disconnected change to the application
 * and then to the current activity. A cached flag suppresses repeated events: for example, two
 * onAvailable calls in a row notify only once. The flag starts false, so the first available
 * network reports (false, true).
 */
package il.co.calrivia.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import il.co.calrivia.singleton_holders.SingletonHolder

class NetworkConnectionStateManager : BaseManager() {

    companion object : SingletonHolder<NetworkConnectionStateManager>(::NetworkConnectionStateManager)

    private var isConnected: Boolean = false

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Runs once per instance; after reset the next instance registers a fresh callback.
     */
    init {
        registerNetworkCallback()
    }

    private fun registerNetworkCallback() {

        try {
            val callback = object :
                ConnectivityManager.NetworkCallback() {

                override fun onAvailable(network: Network) {

                    if (!isConnected) {
                        notifyNetworkConnectionStateChanged(false, true)
                        isConnected = true
                    }
                }

                override fun onLost(network: Network) {

                    if (isConnected) {
                        notifyNetworkConnectionStateChanged(true, false)
                        isConnected = false
                    }
                }
            }
            (app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(callback)
            // Assigned only after registration succeeds, so if registration throws, reset has
            // nothing to unregister.
            networkCallback = callback
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun notifyNetworkConnectionStateChanged(previousState: Boolean?, connectionState: Boolean) {

        app().onNetworkConnectionStateChanged(previousState, connectionState)

        app().currentActivity?.onNetworkConnectionStateChanged(previousState, connectionState)
    }

    /**
     * Overwrites the cached flag with the request manager's value, which also changes which later
     * callback events are treated as changes.
     */
    fun isConnected(): Boolean {

        isConnected = app().requestManager.isOnline

        return isConnected
    }

    /**
     * Unregisters before dropping the instance, so the old callback stops notifying while a new
     * instance registers its own.
     */
    override fun reset() {
        networkCallback?.let {
            try {
                (app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        networkCallback = null
        resetInstance()
        super.reset()
    }
}
