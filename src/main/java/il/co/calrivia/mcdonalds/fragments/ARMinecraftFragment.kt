/*
 * Shows an onboarding image for the AR Minecraft camera and asks for camera permission when the
 * image is tapped. When permission is granted, ARMinecraftCameraFragment is pushed onto the back
 * stack without clearing earlier fragments. A denial, or a permanent denial, shows the missing
 * camera permission dialog instead.
 */
package il.co.calrivia.mcdonalds.fragments

import android.Manifest
import android.view.View
import android.widget.ImageView
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.managers.PermissionManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils

class ARMinecraftFragment : McBaseFragment() {
    private var ivArMinecraft: ImageView? = null
    override fun getContentResource() = R.layout.fragment_ar_minecraft

    override fun initViews(v: View?) {
        v?:return
        ivArMinecraft = v.findViewById(R.id.ivArMinecraft)
    }

    override fun initTexts(translations: Translations?) {
        // The image URL is the media server base joined directly to the onboarding image path from
        // the general declaration.
        ImageUtils.loadImage(app().generalDeclaration?.mediaServer+app().generalDeclaration?.minecraftArOnboardingImage, ivArMinecraft)
    }

    override fun initListeners() {
        ivArMinecraft?.let { ivArMinecraft ->
            ivArMinecraft.setOnClickListener{
                // This listener object receives every permission outcome for the single CAMERA
                // permission requested below.
                app().permissionManager.requirePermissions(object : PermissionManager.RequirePermissionsResultListener{
                    override fun onPermissionsGranted() {
                        val fragment = ARMinecraftCameraFragment()
                        McApplication.app.currentActivity?.pushFragment(fragment,
                           PushFragmentOption(shouldAddToBackStack = true, shouldClearFragmentsBackstack = false, shouldAnimate = false))

                    }

                    override fun onPermissionsDenied(deniedPermissions: List<String>) {
                        app().moreManager.showMissingCameraPermissionDialog()
                    }

                    // When a rationale is due, the same listener is used to request CAMERA again.
                    override fun onShowPermissionRationale(permissionsRequested: List<String>) {
                        app().permissionManager.requirePermissions(
                            this,
                            arrayOf(Manifest.permission.CAMERA),true)
                    }

                    override fun onPermissionDeniedAllTheTime(deniedPermission: String) {
                        app().moreManager.showMissingCameraPermissionDialog()
                    }
                }, arrayOf(Manifest.permission.CAMERA), true)
            }
        }
    }

    override fun hideBottomNavigation(hide: Boolean) {
        // Passes true regardless of the argument, so the bottom navigation stays hidden.
        super.hideBottomNavigation(true)
    }

}
