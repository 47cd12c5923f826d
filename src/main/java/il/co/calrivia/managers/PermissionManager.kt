/*
 * Wraps Android runtime permission requests for the current activity. The launcher is registered
 * in onActivityCreate, which must happen before requirePermissions can launch anything. Each
 * requirePermissions call stores its listener in a shared field, so only the latest caller
 * receives the launcher's result. SharedPreferences record which permissions were ever requested.
 * This record tells a permission that was never asked for apart from one denied permanently, since
 * in both cases the system reports that no rationale is needed.
 */
package il.co.calrivia.managers

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.singleton_holders.SingletonHolder

class PermissionManager : BaseManager() {

    companion object : SingletonHolder<PermissionManager>(::PermissionManager) {

        /**
         * Used as the request code when opening app settings, so the activity can match the
         * returned result.
         */
        const val REQUEST_CODE_LOCATION_PERMISSIONS = 90001
    }

    interface RequirePermissionsResultListener {

        fun onShowPermissionRationale(permissions: List<String>) {}
        fun onPermissionsGranted() {}
        fun onPermissionDeniedAllTheTime(permission: String) {}
        fun onPermissionsDenied(permissions: List<String>) {}
    }

    private var requestPermissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Overwritten by every requirePermissions call; an earlier caller still waiting on the
     * launcher will not be notified.
     */
    private var requirePermissionsResultListener: RequirePermissionsResultListener? = null

    override fun onActivityCreate(activity: BaseFragmentActivity) {
        super.onActivityCreate(activity)

        // AndroidX requires this registration before the activity is started, which is why it
        // happens at creation.
        requestPermissionLauncher = activity?.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { listResultsMap ->

            val deniedPermissionsToSendRationale = mutableListOf<String>()
            for (permissionResult in listResultsMap) {
                // The first denied permission without a rationale ends handling at once with
                // onPermissionDeniedAllTheTime, and later entries are ignored. For example,
                // {CAMERA: granted, LOCATION: denied with rationale} yields
                // onPermissionsDenied([LOCATION]).
                if (!permissionResult.value) {
                    // With no current activity the rationale check returns false, so the denial is
                    // reported as permanent.
                    if (!shouldShowPermissionsRationale(arrayOf(permissionResult.key))) {
                        requirePermissionsResultListener?.onPermissionDeniedAllTheTime(permissionResult.key)

                        return@registerForActivityResult
                    }
                    deniedPermissionsToSendRationale.add(permissionResult.key)
                }
            }

            if (deniedPermissionsToSendRationale.isEmpty()) {
                requirePermissionsResultListener?.onPermissionsGranted()
            } else {
                requirePermissionsResultListener?.onPermissionsDenied(deniedPermissionsToSendRationale)
            }
        }
    }

    /**
     * Checks in this order: already granted, then rationale still needed, then launching the
     * system request. A caller that gets onShowPermissionRationale is expected to call again with
     * rationaleShown = true to reach the launch.
     */
    fun requirePermissions(
        requirePermissionsResultListener: RequirePermissionsResultListener,
        permissions: Array<String>,
        rationaleShown: Boolean = false
    ) {

        // Marked even when the permissions turn out to be already granted.
        markPermissionsRequestedBefore(permissions)

        this.requirePermissionsResultListener = requirePermissionsResultListener

        if (hasPermissions(permissions)) {

            this.requirePermissionsResultListener?.onPermissionsGranted()
        } else if (!rationaleShown && shouldShowPermissionsRationale(permissions)) {

            this.requirePermissionsResultListener?.onShowPermissionRationale(
                getPermissionsThatRequireRationale(
                    permissions
                )
            )
        } else {

            // Does nothing if onActivityCreate has not registered a launcher.
            requestPermissionLauncher?.launch(permissions)
        }
    }

    /**
     * An empty array has no denied entries and so counts as granted.
     */
    fun hasPermissions(permissions: Array<String>): Boolean {
        val permissionsNeedRequest = getDeniedPermissions(permissions).toTypedArray()

        return permissionsNeedRequest.isEmpty()
    }

    fun shouldShowPermissionsRationale(permissions: Array<String>): Boolean {
        return getPermissionsThatRequireRationale(permissions).isNotEmpty()
    }

    /**
     * Needs all three checks, because a permission never requested is also ungranted and also has
     * no rationale.
     */
    fun didDenyAllTheTime(permission: String): Boolean {
        return !hasPermissions(arrayOf(permission)) && !shouldShowPermissionsRationale(arrayOf(permission)) && hasPermissionBeenRequestedBefore(
            permission
        )
    }

    private fun getPermissionsThatRequireRationale(permissions: Array<String>): List<String> {
        return permissions.filter {
            app().currentActivity?.shouldShowRequestPermissionRationale(it) == true
        }
    }

    private fun getDeniedPermissions(permissions: Array<String>): List<String> {
        val deniedPermissions = mutableListOf<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(app(), permission) == PackageManager.PERMISSION_DENIED) {

                deniedPermissions.add(permission)
            }
        }

        return deniedPermissions
    }

    private fun markPermissionsRequestedBefore(permissions: Array<String>) {
        for (permission in permissions) {
            // Each permission name becomes a key under the "permissionManager" group; if
            // sharedPreferences is null, nothing is recorded.
            app().sharedPreferences?.writeToDisk(
                "permissionManager",
                permission,
                true
            )
        }
    }

    private fun hasPermissionBeenRequestedBefore(permission: String): Boolean {
        return app().sharedPreferences?.readBooleanFromDisk(
            "permissionManager",
            permission,
            false
        ) == true
    }

    /**
     * Opens this app's details screen in system settings, where the user can grant a permission
     * that was permanently denied.
     */
    fun launchAppSettingsActivity() {

        app().currentActivity?.let {

            val uri = Uri.fromParts("package", it.packageName, null)
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = uri
            }
            it.startActivityForResult(intent, REQUEST_CODE_LOCATION_PERMISSIONS)
        }
    }

    override fun reset() {
        resetInstance()
        super.reset()
    }
}
