/*
 * Runs the app's rating prompt through the shared rating library and records what the user chose.
 * startRatingFlow first asks isRatingFlowOnCooldown, which reads the last flow's time and rating
 * from the rating_flow_file store and picks the high or low cooldown from the general declaration.
 * Only when that window has passed and an activity is current does the library flow start. When a
 * rating arrives, the listener saves the time and rating to the same store, so the next call sees
 * the new cooldown, then sends the rating to the server and to analytics. The three dialog
 * overrides give the library the app's own dialog classes.
 */
package il.co.calrivia.mcdonalds.managers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.renvavan.appratingsdk_android.RatingFlowManager
import com.renvavan.appratingsdk_android.SingletonHolder
import com.renvavan.appratingsdk_android.dialogs.RateInPlayStoreDialog
import com.renvavan.appratingsdk_android.dialogs.RateUsDialog
import com.renvavan.appratingsdk_android.dialogs.ThanksForRatingDialog
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.dialogs.McRateInPlaySoreDialog
import il.co.calrivia.mcdonalds.dialogs.McRateUsDialog
import il.co.calrivia.mcdonalds.dialogs.McThanksForRatingDialog
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment
import il.co.calrivia.mcdonalds.server_request_data.RateApplicationServerRequestData
import il.co.calrivia.mcdonalds.server_requests.RateApplicationServerRequest
import il.co.calrivia.mcdonalds.server_responses.RateApplicationServerResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse

class McRatingFlowManager private constructor(val context : Context) : RatingFlowManager(context) {

    companion object : SingletonHolder<McRatingFlowManager, Context>(::McRatingFlowManager) {
        /**
         * File and keys for the last flow's time and rating; onRatingReceived writes them and
         * isRatingFlowOnCooldown reads them, so both sides must use the same names.
         */
        const val FILE_NAME_RATING_FLOW = "rating_flow_file"

        const val KEY_LAST_RATING_FLOW_TS = "last_rating_flow_ts"
        const val KEY_LAST_RATING = "last_rating"
    }

    var didFlowEnd: MutableLiveData<Boolean> = MutableLiveData()

    fun startRatingFlow() {

        if (isRatingFlowOnCooldown()) return

        // With no current activity nothing is shown and nothing is recorded.
        app().currentActivity?.let { activity ->

            super.startRatingFlow(activity, 4f, object : RatingFlowListener {
                override fun onSentToPlayStore() {
                }

                override fun onRatingReceived(rating: Float) {

                    //Timestamp
                    app().writeToDisk(FILE_NAME_RATING_FLOW, KEY_LAST_RATING_FLOW_TS, app().timeManager.currentTimeWithOffsetInMs.toString())

                    //Rating
                    app().writeToDisk(FILE_NAME_RATING_FLOW, KEY_LAST_RATING, rating.toString())

                    //Server Request - Currently only supported when a valid order is on fragment
                    sendRatingToServerRequest(rating.toString())

                    // Analytics event parameters; user_id is put as null when there is no user or
                    // no user id.
                    val bundle = Bundle()
                    bundle.putString("rate", rating.toString())
                    bundle.putString("platform_app", "android")
                    bundle.putString("version_app", "9.0.2")
                    bundle.putString("user_id", app().userManager.user?.userID)
                    app().analyticsManager.sendEventToAnalytics("rate_us_inmanage", bundle, null, null)


                }
            })
        }


    }

    override fun getRateUsDialog(activity: Activity): RateUsDialog {
        return McRateUsDialog(activity)
    }

    override fun getRateInPlayStoreDialog(activity: Activity): RateInPlayStoreDialog {
        return McRateInPlaySoreDialog(activity)
    }

    override fun getThanksForRatingDialog(activity: Activity): ThanksForRatingDialog {
        return McThanksForRatingDialog(activity)
    }

    private fun sendRatingToServerRequest(rating: String) {

        // Ratings given anywhere other than a tracker screen are saved locally but never sent to
        // the server.
        val orderId = getViewedOrderId() ?: return

        val rateApplicationServerRequestData = RateApplicationServerRequestData(
            orderId,
            rating
        )

        // Both callbacks are empty, so neither a success nor a failure reply changes any state.
        val rateApplicationServerRequest = RateApplicationServerRequest(rateApplicationServerRequestData, object : OnServerRequestDoneListener<RateApplicationServerRequest, RateApplicationServerResponse>{

            override fun onSuccess(requestName: String, baseServerRequest: RateApplicationServerRequest, baseResponse: RateApplicationServerResponse) {

            }

            override fun onFailure(requestName: String, baseServerRequest: RateApplicationServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

            }

        })

        app().requestManager.addToRequestQueue(rateApplicationServerRequest)
    }

    private fun getViewedOrderId(): String? {
        // Reads the fragment showing at the moment of rating, so the id comes from whichever
        // tracker order is on screen then.
        return when (val fragment = app().currentActivity?.fragmentShowing) {
            is TrackerDeliveryFragment -> {
                fragment.order.orderIdForServer
            }
            is TrackerRestaurantFragment -> {
                fragment.order.orderIdForServer
            }
            else -> {
                null
            }
        }
    }

    fun isRatingFlowOnCooldown(): Boolean {
        // A missing timestamp counts as 0, which puts the flow past any cooldown; an unparsable
        // one returns false at once and also lets the flow run.
        val lastRatingFlowTs = try {
            app().readFromDisk(FILE_NAME_RATING_FLOW, KEY_LAST_RATING_FLOW_TS)?.toLong() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // A missing or unparsable rating counts as 0, so the low-rating cooldown applies.
        val lastRating = try {
            app().readFromDisk(FILE_NAME_RATING_FLOW, KEY_LAST_RATING)?.toFloat() ?: 0f
        } catch (e: Exception) {
            0f
        }

        // A rating of exactly 4 already takes the high-rating cooldown.
        val popUpCoolDownMs = if(lastRating >= 4f) {
            app().generalDeclaration?.highRatingPopupCoolDownDurationMs
        } else {
            app().generalDeclaration?.lowRatingPopupCoolDownDurationMs
        }

        //Still within the cooldown since the last rating flow: block.
        val currentTimeInMs = app().timeManager.currentTimeWithOffsetInMs
        // generalDeclaration must be loaded here, or the !! throws. Example: a last flow at 1,000
        // ms with rating 3 and a low cooldown of 5,000 ms blocks while the offset clock is at or
        // below 6,000.
        return currentTimeInMs <= (lastRatingFlowTs + popUpCoolDownMs!!)
    }

    private fun app() : McApplication {
        return McApplication.getApp()
    }
}
