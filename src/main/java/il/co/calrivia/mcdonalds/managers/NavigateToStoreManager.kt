/*
 * Sends the user to a store with Waze, or shows a bottom sheet that offers navigation.
 * openNavigationApp builds a Waze deep link from the store's location, and falls back to the Play
 * Store web page when no activity handles that link. launchWaze wraps openNavigationApp, and on
 * any exception that escapes it logs the error and asks whether to open Waze's market listing.
 */
package il.co.calrivia.mcdonalds.managers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.NavigateToStoreBottomSheet
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.FileUtils

class NavigateToStoreManager : McBaseManager() {
    companion object : SingletonHolder<NavigateToStoreManager>(::NavigateToStoreManager)

    fun launchWaze(activity: Activity, store: Store) {
        /**
         * openNavigationApp already catches ActivityNotFoundException. This catch therefore sees
         * only exceptions that escape it, including ones thrown while starting its Play Store
         * fallback.
         */
        try {
            openNavigationApp(store)
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is saved with the tag "launchWaze" before the dialog appears.
            FileUtils.saveException(e, "launchWaze")
            val btnYes = DialogButton(
                app().appManager.translations.getTranslation("mobile_alert_btn_yes"),
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=com.waze"
                        )
                    )
                    // NEW_TASK lets the activity start from a Context that is not an Activity,
                    // which is how app() is used here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    app().startActivity(intent)
                }
            )

            val btnNo = DialogButton(
                app().appManager.translations.getTranslation("mobile_alert_btn_no"),
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->

                }
            )

            app().dialogManager.showTwoChoiceDialog(
                "",
                app().appManager.translations.getTranslation("mobile_alert_message_not_found_application_waze"),
                btnYes,
                btnNo
            )
        }
    }

    fun showNavigateToStoreDialog(store: Store) {
        // Each call builds and shows a new bottom sheet for the given store.
        NavigateToStoreBottomSheet(
            store
        ).show()
    }

    fun openNavigationApp(store: Store?) {
        // Returns silently when the store or its navigation geo point is null.
        if (store?.storeNavigationGeoPoint == null) {
            return
        }
        try {
            // Launch Waze navigation to the store's location:
            val uri =
                "waze://?ll=" + store.location?.latitude + "," + store.location?.longitude + "&navigate=yes"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With no current activity nothing is launched and no exception is raised.
            app().currentActivity?.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // If Waze is not installed, open it in Google Play:
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.waze")
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app().startActivity(intent)
        }
    }
}
