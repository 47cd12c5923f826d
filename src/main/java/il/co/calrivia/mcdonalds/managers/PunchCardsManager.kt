/*
 * Fetches the user's punch cards and, on success, stores the response in getPunchCardsResponse
 * before pushing PunchCardsSectionsFragment. A failed request is ignored.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.fragments.PunchCardsSectionsFragment
import il.co.calrivia.mcdonalds.server_requests.GetPunchCardsRequest
import il.co.calrivia.mcdonalds.server_responses.GetPunchCardsResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class PunchCardsManager : McBaseManager() {

    companion object : SingletonHolder<PunchCardsManager>(::PunchCardsManager)

    /**
     * Holds the last successful punch-card response; it stays null until the first success and is
     * replaced on each later one.
     */
    var getPunchCardsResponse: GetPunchCardsResponse? = null
    var redirectCoupon = ""
    var didShowCompletedStickersDialog = false

    fun sendGetPunchCardsRequest() {
        app().requestManager.addToRequestQueue(GetPunchCardsRequest(
            object : OnServerRequestDoneListener<
                    GetPunchCardsRequest, GetPunchCardsResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GetPunchCardsRequest,
                    baseResponse: GetPunchCardsResponse
                ) {
                    // The response is stored before the fragment is pushed, so it is already set
                    // when the fragment is created.
                    getPunchCardsResponse = baseResponse
                    // push punch cards fragment
                    app().currentActivity?.pushFragment(PunchCardsSectionsFragment())
                }

                // On failure, no screen is pushed and any earlier getPunchCardsResponse is kept
                // unchanged.
                override fun onFailure(
                    requestName: String,
                    baseServerRequest: GetPunchCardsRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                }
            }
        ))
    }
}
