/*
 * Starts ScannerActivity once the camera permission is granted and hands its result back to a
 * callback supplied by the caller. launchScannerActivity stores the callback and asks
 * PermissionManager for CAMERA; the launch happens only in the granted branch. The result launcher
 * is registered in onActivityCreate for MainActivity only, so scanning needs that activity to have
 * been created first. Each launch replaces the stored callback, so the result goes to the latest
 * caller.
 */
package il.co.calrivia.mcdonalds.managers

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import il.co.calrivia.mcdonalds.activities.MainActivity
import il.co.calrivia.mcdonalds.activities.ScannerActivity
import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity
import il.co.calrivia.mcdonalds.utils.ArgumentSingletonHolder

class ScanManager(app: App) : BaseManager(app) {
    companion object :
        ArgumentSingletonHolder<ScanManager, App>(::ScanManager) {
        private const val SORT_ORDER: Int = 1036
    }

    override fun getSortOrder(): Int {
        return SORT_ORDER
    }

    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var scannerResultCallback: ScannerResultCallback? = null

    override fun onActivityCreate(activity: BaseFragmentActivity) {
        super.onActivityCreate(activity)
        if (activity is MainActivity) {
            resultLauncher =
                    activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                    // Only RESULT_OK is handled. A cancelled or other result reaches neither
                    // onSuccess nor onFailure, and neither does an OK result whose action matches
                    // neither string below.
                    if (it.resultCode == Activity.RESULT_OK) {
                        val data: Intent? = it.data
                        if (data?.action == "action_success") {
                            // A missing scanned_result extra is passed on as an empty string, so
                            // onSuccess never receives null.
                            scannerResultCallback?.let { callback ->
                                callback.onSuccess(
                                    data?.getStringExtra(
                                        "scanned_result"
                                    ) ?: ""
                                )
                            }
                        } else if (data?.action == "action_failure") {
                            scannerResultCallback?.onFailure()
                        }
                    }
                }
        }
    }

    fun launchScannerActivity(scannerResultCallback: ScannerResultCallback) {
        this.scannerResultCallback = scannerResultCallback
        app.permissionManager.requirePermissions(
            object : PermissionManager.RequirePermissionsResultListener {
                override fun onPermissionsGranted() {
                    val intent = Intent(app, ScannerActivity::class.java)
                    resultLauncher?.launch(intent)
                }
            },
            arrayOf(Manifest.permission.CAMERA)
        )
    }

    interface ScannerResultCallback {
        fun onSuccess(result: String)
        fun onFailure()
    }

}
