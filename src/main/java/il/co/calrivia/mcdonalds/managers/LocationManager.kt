/*
 * Checks and requests the fine and coarse location permissions through the application's
 * permission manager, using one shared instance. askForPermissionIfMissing checks first and starts
 * a request only if the check fails. That request's rationale callback re-issues the same request
 * with its flag set.
 */
package il.co.calrivia.mcdonalds.managers

import android.Manifest
import il.co.calrivia.managers.BaseLocationManager
import il.co.calrivia.managers.PermissionManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.singleton_holders.SingletonHolder

class LocationManager : BaseLocationManager() {
    override fun app(): McApplication {
        return super.app() as McApplication
    }

    /**
     * The shared instance comes from SingletonHolder, built with the no-argument constructor.
     */
    companion object: SingletonHolder<LocationManager>(::LocationManager)

    fun hasLocationPermission(): Boolean {
        return app().permissionManager.hasPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    fun askForPermissionIfMissing() {
        if (!hasLocationPermission()) {
            requestLocationPermissions()
        }
    }

    /**
     * rationaleShown is false on the first call and is true only when re-issued from
     * onShowPermissionRationale, which is the only difference between the two calls.
     */
    private fun requestLocationPermissions(rationaleShown: Boolean = false) {
        app().permissionManager.requirePermissions(object: PermissionManager.RequirePermissionsResultListener {
            override fun onShowPermissionRationale(permissions: List<String>) {
                super.onShowPermissionRationale(permissions)
                requestLocationPermissions(true)
            }
        }, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), rationaleShown)
    }

}
