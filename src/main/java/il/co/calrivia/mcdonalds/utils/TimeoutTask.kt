/*
 * Runs a location timeout off the main thread: execute waits the given time, then stops the chosen
 * provider through the application's location manager and notifies its listeners with an error
 * code. Calling cancel during the wait skips stopping the provider, but listeners are still
 * notified, with CANCEL_ERROR instead of 0.
 */
package il.co.calrivia.mcdonalds.utils

import il.co.calrivia.managers.BaseLocationManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.LoggingHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TimeoutTask(private val timeoutInMili: Long = 10000) {

    companion object {
        private const val CANCEL_ERROR = 1001
    }

    private var job: Job? = null
    /**
     * Stays 0 unless a cancellation sets CANCEL_ERROR, and is passed on to the listeners.
     */
    private var error = 0

    fun execute(locationProvider: BaseLocationManager.LocationProvider) {
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                // wait out the timeout in 1000 steps, stopping early if the job was cancelled
                repeat(1000) {
                    // Integer division sets each step, so 10000 ms gives 10 ms steps, 2500 gives 2
                    // ms steps (2000 ms total), and anything below 1000 gives delay(0).
                    delay(timeoutInMili / 1000)
                    if (job?.isCancelled == true) {
                        error = CANCEL_ERROR
                        return@launch
                    }
                }
                when (locationProvider) {
                    BaseLocationManager.LocationProvider.GOOGLE_SERVICE -> turnOffLocationListenerGoogleServices()
                    BaseLocationManager.LocationProvider.GPS -> McApplication.app.locationManager.turnOffGps()
                }
            } catch (e: CancellationException) {
                error = CANCEL_ERROR
            }
            LoggingHelper.d("the coroutine finished ${this@TimeoutTask}")
            callToOnLocationCancelledListeners(error)
        }

    }

    fun cancel() {
        job?.cancel()
    }

    private fun turnOffLocationListenerGoogleServices() {
        if (McApplication.app.locationManager.isGoogleConnected) {
            McApplication.app.locationManager.stopPeriodicUpdates()
        }
    }

    private fun callToOnLocationCancelledListeners(error: Int) {
        McApplication.app.let {
            // The flag is set and updateListeners runs before onLocationCancelled is sent to each
            // listener.
            it.locationManager.isCallToListeners = true
            it.locationManager.updateListeners()
            if (it.locationManager.onLocationChangedListeners != null) {
                it.locationManager.onLocationChangedListeners!!
                    .forEach {
                        listener ->
                        listener.onLocationCancelled(error)
                    }
            }
        }
    }
}
