/*
 * Runs Android runtime permission requests for the app and reports the outcome to one listener at
 * a time. requirePermissions checks what is already granted and may ask the caller to show a
 * rationale. Otherwise it starts the system request through a launcher that onActivityCreate
 * registers only for MainActivity. The launcher's callback then sorts the results into granted,
 * denied, or denied for good. The listener field is shared state: each requirePermissions call
 * replaces it, so the system result goes to the most recent caller.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import il.co.calrivia.mcdonalds.activities.MainActivity
import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity
import il.co.calrivia.mcdonalds.utils.ManagerSingletonHolder

class PermissionManager(app: App) : BaseManager(app) {
    companion object :
        ManagerSingletonHolder<PermissionManager, App>(::PermissionManager) {
        private const val SORT_ORDER: Int = 1037
    }

    override fun getSortOrder(): Int {
        return SORT_ORDER
    }

    /**
     * Stays null until a MainActivity is created; while it is null, requirePermissions cannot
     * start a system request and no result ever arrives.
     */
    private var requestPermissionLauncher: ActivityResultLauncher<Array<String>>? =
        null
    private var requirePermissionsResultListener: RequirePermissionsResultListener? =
        null

    override fun onActivityCreate(activity: BaseFragmentActivity) {
        super.onActivityCreate(activity)
        if (activity is MainActivity) {
            requestPermissionLauncher =
                    activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                    // Collects permissions that were refused but can still be explained. For
                    // example, CAMERA granted and LOCATION refused with a rationale available
                    // gives onPermissionsDenied([LOCATION]).
                    val list: MutableList<String> = mutableListOf()
                    for (entry: Map.Entry<String, Boolean> in it) {
                        if (!entry.value) {
                            // Denied with no rationale to show: the user won't be asked again
                            if (!shouldShowPermissionsRationale(arrayOf(entry.key))) {
                                requirePermissionsResultListener?.onPermissionDeniedAllTheTime(
                                    entry.key
                                )
                                // Stops at the first permanently refused permission, so entries
                                // after it are not checked and neither onPermissionsGranted nor
                                // onPermissionsDenied runs.
                                return@registerForActivityResult
                            }
                            list.add(entry.key)
                        }
                    }

                    if (list.isEmpty()) {
                        requirePermissionsResultListener?.onPermissionsGranted()
                    } else {
                        requirePermissionsResultListener?.onPermissionsDenied(list)
                    }
                }
        }
    }

    /**
     * Passing rationaleShown as true skips the rationale step, so a caller can request again after
     * showing its own explanation.
     */
    fun requirePermissions(
        requirePermissionsResultListener: RequirePermissionsResultListener,
        permissions: Array<String>,
        rationaleShown: Boolean = false
    ) {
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
            requestPermissionLauncher?.launch(permissions)
        }
    }

    fun hasPermissions(permissions: Array<String>) = getDeniedPermissions(permissions).isEmpty()

    fun shouldShowPermissionsRationale(permissions: Array<String>) =
        getPermissionsThatRequireRationale(permissions).isNotEmpty()

    private fun getPermissionsThatRequireRationale(permissions: Array<String>): List<String> {
        val list = mutableListOf<String>()
        for (permission: String in permissions) {
            // Before Android M, permissions are granted at install, so this list is always empty
            // there. The rationale is asked of app.currentActivity, not of the application
            // context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                app.currentActivity.shouldShowRequestPermissionRationale(permission)
            )
                list.add(permission)
        }
        return list
    }

    private fun getDeniedPermissions(permissions: Array<String>): List<String> {
        val list = mutableListOf<String>()
        for (permission: String in permissions) {
            // Checked against the application context, so the result does not depend on which
            // activity is current.
            val permissionCheck = ContextCompat.checkSelfPermission(app, permission)
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                list.add(permission)
            }
        }
        return list
    }

    /**
     * Every method has an empty default, so an implementer overrides only the outcomes it cares
     * about.
     */
    interface RequirePermissionsResultListener {
        fun onPermissionsGranted() {}
        fun onPermissionsDenied(permissions: List<String>) {}
        fun onPermissionDeniedAllTheTime(permission: String) {}
        fun onShowPermissionRationale(permissions: List<String>) {}
    }
}
