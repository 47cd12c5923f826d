/*
 * Keeps a disk-stored blings counter that decides when the blings video plays, and fetches reward
 * popups to show after login. The counter lives under one storage name and key:
 * incrementBlingsCounter adds one, shouldShowBlingsVideo compares it with the general
 * declaration's video frequency and resets it on a hit, and logout removes it. The rewards
 * request, on success, waits two seconds and shows each returned message as a bottom sheet chosen
 * by reward type, then clears shouldShowBlingscPopups so later successes show nothing.
 */
package il.co.calrivia.mcdonalds.managers

import android.os.Handler

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.bottom_sheets.blings.BlingsCompensationBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.blings.BlingsMccoinsBottomSheet
import il.co.calrivia.mcdonalds.server_requests.GetRewardsForLoginPopUpRequest
import il.co.calrivia.mcdonalds.server_responses.GetRewardsForLoginPopUpResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class BlingsManager : McBaseManager() {

    /* region BLINGS STUFF */
    private val BLINGS_COUNTER_KEY = "counter"
    private val BLINGS_STORAGE_KEY = "blings"

    var blingProductSelected: String = ""
    var shouldStartFlow: Boolean = false
    /**
     * Cleared only inside the delayed popup block; nothing here sets it back to true.
     */
    var shouldShowBlingscPopups: Boolean = true
    companion object : SingletonHolder<BlingsManager>(::BlingsManager)

    fun incrementBlingsCounter() {
        /**
         * A missing or non-numeric stored value counts as 0, so the first call writes "1".
         */
        val sToInt: Int = app().readFromDisk(BLINGS_STORAGE_KEY, BLINGS_COUNTER_KEY)?.toIntOrNull() ?: 0
        app().writeToDisk(BLINGS_STORAGE_KEY, BLINGS_COUNTER_KEY, (sToInt + 1).toString())
    }
    fun shouldShowBlingsVideo(): Boolean {
        var shouldShowVideo = false
        // A null frequency becomes 0, so any non-negative counter passes; with frequency 3, a
        // counter of 3 shows the video and resets to 0.
        if (getBlingsShownCounterFromDisk() >= (app().generalDeclaration?.blingsVideoFrequency ?: 0)) {
            shouldShowVideo = true
            // The check consumes the hit: two calls in a row return true then false unless the
            // frequency is 0 or less.
            resetBlingsCounter()
        }
        return shouldShowVideo
    }
    fun resetBlingsCounter() {
        app().writeToDisk(BLINGS_STORAGE_KEY, BLINGS_COUNTER_KEY, "0")
    }
    /**
     * Same parsing as incrementBlingsCounter: null or non-numeric text reads as 0.
     */
    fun getBlingsShownCounterFromDisk(): Int {
        val s = app().readFromDisk(BLINGS_STORAGE_KEY, BLINGS_COUNTER_KEY)
        if (s == null) {
            return 0
        }
        return s.toIntOrNull() ?: 0
    }
    fun cleanBlingsOnUserLogout() {
        // Deletes the key rather than writing "0"; readers treat both as 0.
        app().removeFromDisk(BLINGS_STORAGE_KEY, BLINGS_COUNTER_KEY)
    }

    fun sendGetRewardsForLoginPopup() {
        val rewardsPopupReq =
            GetRewardsForLoginPopUpRequest(object : OnServerRequestDoneListener<GetRewardsForLoginPopUpRequest, GetRewardsForLoginPopUpResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GetRewardsForLoginPopUpRequest,
                    baseResponse: GetRewardsForLoginPopUpResponse
                ) {
                    // Checked when the response arrives; the flag is cleared later, when the
                    // delayed block runs.
                    if (shouldShowBlingscPopups) {
                        // popups are shown only once, after a short delay

                        Handler().postDelayed( {
                            shouldShowBlingscPopups = false
                            baseResponse.popupMessages?.forEach { rewardResponse ->
                                when(rewardResponse.rewardType) {
                                    GetRewardsForLoginPopUpResponse.BlingsRewardTypes.MCCOINS.value -> {
                                        val xBlingsDialog =
                                            BlingsMccoinsBottomSheet()
                                        xBlingsDialog.subTitleText = rewardResponse.popupMessage
                                        xBlingsDialog.show(true)
                                    }
                                    GetRewardsForLoginPopUpResponse.BlingsRewardTypes.COMPENSATION.value -> {
                                        val xBlingsDialog =
                                            BlingsCompensationBottomSheet()
                                        xBlingsDialog.subtitleText = rewardResponse.popupMessage
                                        xBlingsDialog.show(true)
                                    }
                                }
                            }
                        }, 2000L)
                    }
                }

                // Failures are ignored: no popup appears and the flag stays unchanged.
                override fun onFailure(
                    requestName: String,
                    baseServerRequest: GetRewardsForLoginPopUpRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {

                }
            })
        app().requestManager.addToRequestQueue(rewardsPopupReq)
    }
    /* endregion */
}
