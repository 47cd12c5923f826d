/*
 * On each broadcast, gets the application as a BaseApplication and queues a new
 * KeepAliveServerRequest on its request manager. The call to the server then goes through the
 * shared request queue.
 */
package il.co.calrivia.mcdonalds.geo_fencing.geo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.server_requests.KeepAliveServerRequest
import il.co.calrivia.utils.LoggingHelper

 class KeepSessionAliveReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        LoggingHelper.entering()

        // Throws ClassCastException if the application object is not a BaseApplication.
        val baseApplication = context.applicationContext as BaseApplication

        val keepAliveServerRequest = KeepAliveServerRequest()
        baseApplication.requestManager.addToRequestQueue(keepAliveServerRequest)
    }
}
