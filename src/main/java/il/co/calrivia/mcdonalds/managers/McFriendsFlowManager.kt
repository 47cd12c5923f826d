/*
 * Runs the friends-code flow through one shared instance. One request fetches a code from the
 * server, stores it and opens the redeem screen. A second request redeems a code for a benefit and
 * opens the redeemed screen. Both requests are queued on the application's request manager and
 * finish later in listener callbacks. Failures of the redeem request are published through
 * errorText for observers.
 */
package il.co.calrivia.mcdonalds.managers

import androidx.lifecycle.MutableLiveData

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.fragments.McFriendsCodeRedeemedFragment
import il.co.calrivia.mcdonalds.fragments.McFriendsRedeemCodeFragment
import il.co.calrivia.mcdonalds.server_request_data.GetBenefitFromMcFriendCodeRequestData
import il.co.calrivia.mcdonalds.server_requests.GetBenefitFromMcFriendCodeRequest
import il.co.calrivia.mcdonalds.server_requests.GetMcFriendsCodeRequest
import il.co.calrivia.mcdonalds.server_responses.GetBenefitFromMcFriendCodeResponse
import il.co.calrivia.mcdonalds.server_responses.GetMcFriendsCodeResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class McFriendsFlowManager : McBaseManager() {

    companion object: SingletonHolder<McFriendsFlowManager>(::McFriendsFlowManager)

    /**
     * Set only in the success callback of the code request; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var code: String
    private var errorText: MutableLiveData<String> = MutableLiveData()

    /**
     * Returns the mutable holder itself, so observers can subscribe to it and callers can also
     * write to it.
     */
    fun getErrorText(): MutableLiveData<String> = errorText

    fun showMcFriendsRedeemCodeFragment(dynamicLinkCode: String) {
        //Need to get a new code and then move to "Redeem code" fragment
        sendGenerateMcFriendsCodeRequest(dynamicLinkCode)
    }

    fun sendGenerateMcFriendsCodeRequest(dynamicLinkCode: String) {
        val request = GetMcFriendsCodeRequest(object: OnServerRequestDoneListener<GetMcFriendsCodeRequest, GetMcFriendsCodeResponse> {
            override fun onSuccess(requestName: String
                                   , baseServerRequest: GetMcFriendsCodeRequest
                                   , baseResponse: GetMcFriendsCodeResponse) {
                // Stored before building the fragment, so the field and the fragment carry the
                // same code.
                code = baseResponse.code
                val fragment = McFriendsRedeemCodeFragment(code, dynamicLinkCode)
                // With no current activity the fragment is not pushed, though the code is still
                // stored.
                val activity = app().currentActivity
                activity?.pushFragment(fragment)
            }

            override fun onFailure(requestName: String
                                   , baseServerRequest: GetMcFriendsCodeRequest
            , serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
            }
        })

        app().requestManager.addToRequestQueue(request)
    }

    /**
     * The code parameter shadows the field; this request sends the argument, not the stored value.
     */
    fun sendGenerateBenefitFromMcFriendsCodeRequest(code: String) {
        val requestData = GetBenefitFromMcFriendCodeRequestData(code)
        val request = GetBenefitFromMcFriendCodeRequest(requestData
            , object : OnServerRequestDoneListener<GetBenefitFromMcFriendCodeRequest, GetBenefitFromMcFriendCodeResponse> {
            override fun onSuccess(requestName: String
                                   , baseServerRequest: GetBenefitFromMcFriendCodeRequest
                                   , baseResponse: GetBenefitFromMcFriendCodeResponse) {
                val activity = app().currentActivity
                activity?.pushFragment(McFriendsCodeRedeemedFragment())
            }

            override fun onFailure(requestName: String
                                   , baseServerRequest: GetBenefitFromMcFriendCodeRequest
                                   , serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                // postValue lets this callback run on any thread; observers receive the content on
                // the main thread.
                errorText.postValue(serverRequestFailure.content)
            }
        })

        app().requestManager.addToRequestQueue(request)
    }

}
