package il.co.calrivia.mcdonalds.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import il.co.calrivia.mcdonalds.custom_views.Banner
import il.co.calrivia.mcdonalds.data.BannerData
import il.co.calrivia.utils.LoggingHelper

/**
 * UnifiedMcBannerListener.kt
 *
 * Handles banner interaction events in the unified activity.
 * Processes button clicks and close events with appropriate actions
 * based on banner type and configuration.
 */
class UnifiedMcBannerListener(
    private val banner: Banner,
    private val activity: UnifiedMcActivity,
    private val bannerData: BannerData
) : Banner.BannerListener {

    /**
     * Hides the banner and records the close on the activity so it is not shown again.
     */
    override fun onClose() {
        banner.visibility = View.GONE
        activity.userClosedBanner = true
    }

    override fun onBtnClick() {
        // Set before acting, so the banner counts as closed even if handling below throws.
        activity.userClosedBanner = true
        try {
            // Types "1" and "2" send an up-sale request only once an order exists; other types
            // fall back to the button URL.
            if (bannerData.type == "1" || bannerData.type == "2") {
                activity.app().storeMenuManager.startOrderDependentTask {
                    activity.app().startUpManager.sendUpSaleRequest(bannerData.id, true)
                }
            } else if (bannerData.buttonUrl.isNotEmpty()) {
                // Other banner types: open the button URL
                val uri = Uri.parse(bannerData.buttonUrl)

                // An absolute URI with a scheme goes to an external viewer; nothing opens if there
                // is no current activity.
                if (uri.isAbsolute) {
                    // External URL
                    activity.app().currentActivity?.let { context ->
                        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                } else {
                    // Relative URI - pass it on as the startup deeplink intent
                    activity.intent.data = uri
                    // A relative URI is placed on the activity intent and handed to the deeplink
                    // manager instead of being opened now.
                    activity.app().deeplinkManager.startupIntent = activity.intent
                }
            }
        } catch (e: Exception) {
            // Covers parse and launch failures, such as no app able to handle the URI, so a click
            // never crashes the activity.
            LoggingHelper.e("showBanner - Error handling button click", e.toString())
        }
    }
}
