/*
 * Runs a three-step rating flow built from the dialogs package. startRatingFlow shows a rate-us
 * dialog and reports the submitted rating to the optional listener. It then compares that rating
 * with a threshold to show either the Play Store prompt or the thanks dialog. Leaving the Play
 * Store prompt also ends in the thanks dialog. The three factory methods build a fresh dialog on
 * each call, so a subclass can swap any step's UI without changing the branching.
 */
package com.renvavan.appratingsdk_android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renvavan.appratingsdk_android.dialogs.DefaultRateInPlayStoreDialog
import com.renvavan.appratingsdk_android.dialogs.DefaultRateUsDialog
import com.renvavan.appratingsdk_android.dialogs.DefaultThanksForRatingDialog
import com.renvavan.appratingsdk_android.dialogs.RateInPlayStoreDialog
import com.renvavan.appratingsdk_android.dialogs.RateUsDialog
import com.renvavan.appratingsdk_android.dialogs.ThanksForRatingDialog

open class RatingFlowManager(private val context: Context) {

    /**
     * getInstance builds the manager with the first Context passed and returns that same object
     * afterwards, ignoring later arguments.
     */
    companion object : SingletonHolder<RatingFlowManager, Context>(::RatingFlowManager)

    fun startRatingFlow(
        activity: Activity,
        minRatingForPlayStoreRedirection: Float,
        ratingFlowListener: RatingFlowListener? = null
    ) {
        getRateUsDialog(activity).apply {
            setRateUsDialogListener(object : RateUsDialog.RateUsDialogListener {

                override fun onRatingSubmitted(rating: Float) {
                    ratingFlowListener?.onRatingReceived(rating)
                    // The comparison is inclusive: with a threshold of 4.0, a rating of 4.0 leads
                    // to the Play Store prompt and 3.5 to the thanks dialog.
                    if (rating >= minRatingForPlayStoreRedirection) {
                        showRateInPlayStoreDialog(activity, ratingFlowListener)
                    }
                    else {
                        showThanksForRatingDialog(activity)
                    }
                }
            })
            show()
        }
    }

    internal fun showRateInPlayStoreDialog(
        activity: Activity,
        ratingFlowListener: RatingFlowListener?
    ) {
        getRateInPlayStoreDialog(activity).apply {
            setRateUsDialogListener(object : RateInPlayStoreDialog.RateInPlayStoreDialogListener {

                override fun onRateInStore() {
                    ratingFlowListener?.onSentToPlayStore()
                    redirectToPlayStore(activity.packageName, activity)
                }

                override fun onDismiss() {
                    showThanksForRatingDialog(activity)
                }
            })
            show()
        }
    }

    internal fun showThanksForRatingDialog(activity: Activity) {
        getThanksForRatingDialog(activity).show()
    }

    internal fun redirectToPlayStore(packageName: String, activity: Activity) {
        // If no app handles the market scheme, startActivity throws and the same package is opened
        // as a Play Store web page instead.
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (e: Exception) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * Open so a subclass can return its own dialog; it is called once per flow step, so each show
     * uses a new instance.
     */
    protected open fun getRateUsDialog(activity: Activity): RateUsDialog =
        DefaultRateUsDialog(activity)

    protected open fun getRateInPlayStoreDialog(activity: Activity): RateInPlayStoreDialog =
        DefaultRateInPlayStoreDialog(activity)

    protected open fun getThanksForRatingDialog(activity: Activity): ThanksForRatingDialog =
        DefaultThanksForRatingDialog(activity)

    /**
     * Both callbacks have empty default bodies, so callers override only the events they need.
     */
    interface RatingFlowListener {
        fun onRatingReceived(rating: Float) {}
        fun onSentToPlayStore() {}
    }
}
