package il.co.calrivia.mcdonalds.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout

import il.co.calrivia.fragments.BaseFragment
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.Banner
import il.co.calrivia.mcdonalds.custom_views.McBottomTabBar
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.utils.LoggingHelper

import java.util.Locale

/**
 * Base fragment with McDonald's specific functionality.
 * Extends the common BaseFragment with McDonald's specific features like:
 * - Bottom navigation handling
 * - McHeader integration
 */
abstract class McBaseFragment : BaseFragment() {

    public override fun app(): McApplication {
        return super.app() as McApplication
    }

    /**
     * Override this method to specify which bottom navigation tab should be selected
     * Defaults to UNKNOWN - override for specific requirements
     */
    protected open fun getSelectedBottomTab(): UnifiedMcActivity.NavigationTabEnum {
        return UnifiedMcActivity.NavigationTabEnum.UNKNOWN
    }

    /**
     * Get the McHeader from the UnifiedMcActivity
     */
    protected open fun getHeader(): McHeader? {
        val activity = app().currentActivity
        return if (activity is UnifiedMcActivity) {
            activity.headerView
        } else {
            null
        }
    }

    /**
     * Get the Banner from the UnifiedMcActivity.
     */
    protected open fun getBanner(): Banner? {
        val activity = app().currentActivity
        return if (activity is UnifiedMcActivity) {
            activity.getBannerView()
        } else {
            null
        }
    }

    /**
     * Get the BottomTabBar from the UnifiedMcActivity
     */
    protected open fun getBottomBar(): McBottomTabBar? {
        val activity = app().currentActivity
        return if (activity is UnifiedMcActivity) {
            activity.getBottomNavigation()
        } else {
            null
        }
    }


    /**
     * Configure header with standard back button functionality
     * Fragments can override this for custom header behavior
     */
    open fun initHeader() {
        getHeader()?.initialize(
            McHeader.HeaderStyle.STANDARD,
            McHeader.IconActionType.BACK
        )
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize header and show the bottom navigation
        initHeader()
        hideBottomNavigation()
    }

    open fun hideBottomNavigation(hide:Boolean = false) {
        val bottomBar = getBottomBar()
        if (bottomBar != null) {
            if(hide) {
                bottomBar.visibility = View.GONE
                bottomBar.isEnabled = false
                bottomBar.isClickable = false
            }else{
                bottomBar.visibility = View.VISIBLE
                bottomBar.isEnabled = true
                bottomBar.isClickable = true
            }
        }

        // Update layout margin after bottom navigation visibility change
        updateLayoutMargin()
    }

    /**
     * Updates the bottom margin of the coordinator layout based on bottom navigation visibility
     */
    fun updateLayoutMargin() {
        val coordinatorLayout = getCoordinatorLayout()
        coordinatorLayout?.let { layout ->
            val layoutParams = layout.layoutParams

            // Handle only MarginLayoutParams (including FrameLayout.LayoutParams)
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { marginParams ->
                // Calculate bottom margin based on TabBar visibility
                val bottomBar = getBottomBar()
                marginParams.bottomMargin = if (bottomBar?.visibility == View.GONE){
                    0
                } else {
                    resources.getDimensionPixelSize(R.dimen.default_bottom_margin)
                }

                layout.layoutParams = marginParams
            }
        }
    }

    /**
     * Get the CoordinatorLayout from the UnifiedMcActivity
     */
    protected open fun getCoordinatorLayout(): CoordinatorLayout? {
        val activity = app().currentActivity
        return if (activity is UnifiedMcActivity) {
            activity.getCoordinatorLayout()
        } else {
            null
        }
    }

    protected override fun initStatusBarColor() {
        // Override this method in fragments to customize the status bar color
    }

    override fun onResume() {
        try {
            (app().currentActivity as UnifiedMcActivity)
                .setSelectedBottomTabUI(getSelectedBottomTab())
        } catch (e: Exception) {
            LoggingHelper.e(e.message)
        }
        super.onResume()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        try {
            (app().currentActivity as UnifiedMcActivity)
                .setSelectedBottomTabUI(getSelectedBottomTab())
        } catch (e: Exception) {
            LoggingHelper.e(e.message)
        }
        super.onViewStateRestored(savedInstanceState)
    }


    /**
     * Handle configuration changes (rotation, font size changes, etc.)
     * Re-apply scaling prevention when configuration changes
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        preventScaling(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Prevent font and display scaling
        preventScaling(requireActivity())
    }

    private fun preventScaling(context: Context) {
        try {
            val resources = context.resources
            val configuration = Configuration(resources.configuration)
            val displayMetrics = resources.displayMetrics

            // Always set font scale to 1.0
            configuration.fontScale = 1.0f

            // Apply DENSITY_DEVICE_STABLE for all devices
            configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
            displayMetrics.density = 1f
            displayMetrics.scaledDensity = 1f


            // Detect Xiaomi devices
            if (isXiaomiDevice()) {
                configuration.densityDpi = resources.displayMetrics.densityDpi
                displayMetrics.density = resources.displayMetrics.density
                displayMetrics.scaledDensity = 1f * resources.displayMetrics.density
            }

            // Detect small screens
            else if (isDeviceSmall(context)) {
                displayMetrics.density = 1.0f
                displayMetrics.scaledDensity = 1.0f
                configuration.densityDpi = 420
                configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL

            }
            // Detect Pixel devices
            if (isPixelDevice()) {
                val densityDpi = resources.displayMetrics.densityDpi
                displayMetrics.density = 1.0f
                displayMetrics.scaledDensity = 1.0f
                configuration.densityDpi = 440
                configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL
            }

            // Detect Galaxy Ultra devices
            if (isGalaxyUltraDevice()) {
                val resolutionMode = getGalaxyUltraResolutionMode(app())
                when (resolutionMode) {
                    "HD+" -> {
                        displayMetrics.density = 1.0f
                        displayMetrics.scaledDensity = 1.0f

                        configuration.densityDpi = 300
                        configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL

                    }
                    "FHD+" -> {
                        displayMetrics.density = 1.0f
                        displayMetrics.scaledDensity = 1.0f

                        configuration.densityDpi = 400
                        configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL
                    }
                    else -> {
                        displayMetrics.density = 1.0f
                        displayMetrics.scaledDensity = 1.0f

                        configuration.densityDpi = 600
                        configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL
                    }

                }
            }

            // Apply configuration changes
            resources.updateConfiguration(configuration, displayMetrics)

            // Adjust root view layout
            view?.rootView?.let { rootView ->
                rootView.post {
                    rootView.layoutParams = rootView.layoutParams?.apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Detect Xiaomi devices
    private fun isXiaomiDevice(): Boolean {
        return Build.MANUFACTURER.lowercase(Locale.ROOT).contains("xiaomi")
    }

    // Detect Pixel devices
    private fun isPixelDevice(): Boolean {
        return Build.MANUFACTURER.lowercase(Locale.ROOT) == "google" &&
                Build.MODEL.lowercase(Locale.ROOT).contains("pixel")
    }

    fun isDeviceSmall(context: Context): Boolean {
        val displayMetrics = context.resources.displayMetrics
        val heightDp = displayMetrics.heightPixels / displayMetrics.density
        return heightDp <= 523 * 4
    }

    // Detect Galaxy Ultra devices
    private fun isGalaxyUltraDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
        val model = Build.MODEL.uppercase(Locale.ROOT)

        return manufacturer.contains("samsung") && (model.startsWith("SM-S938") || // S25 Ultra
                model.startsWith("SM-S928") || // S24 Ultra
                model.startsWith("SM-S918") || // S23 Ultra
                model.startsWith("SM-S908") || // S22 Ultra
                model.startsWith("SM-G998") || // S21 Ultra
                model.startsWith("SM-N986") || // Note 20 Ultra
                model.startsWith("SM-N975") || // Note 10+
                model.contains("ULTRA")) // Fallback for other Ultra models
    }

    // Dynamically get Galaxy Ultra resolution mode
    private fun getGalaxyUltraResolutionMode(context: Context): String {
        val displayMetrics = context.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        return when {
            width >= 1440 && height >= 2500 -> "QHD+" // Quad HD Plus
            width >= 1080 && height >= 2000 -> "FHD+" // Full HD Plus
            else -> "HD+" // Default to HD Resolution
        }
    }
}
