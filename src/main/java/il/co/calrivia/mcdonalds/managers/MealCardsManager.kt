/*
 * Handles company meal cards: it opens the companies cards screen and registers a new meal card
 * with the server. Each send method queues an AddMealCardServerRequest. On success it replaces the
 * user's stored meal cards when the response carries a list, then passes the returned card id and
 * the request's type id to the payment manager to pay with that card. Failures are not acted on.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.fragments.CompaniesCardsFragment
import il.co.calrivia.mcdonalds.server_request_data.AddMealCardRequestData
import il.co.calrivia.mcdonalds.server_requests.AddMealCardServerRequest
import il.co.calrivia.mcdonalds.server_responses.AddMealCardResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class MealCardsManager : McBaseManager() {

    companion object : SingletonHolder<MealCardsManager>(::MealCardsManager)

    fun pushMealCardsFragment(){

        val companiesCardsFragment = CompaniesCardsFragment()

        /**
         * Pushes onto whichever activity is current; when there is none, nothing opens.
         */
        app().currentActivity?.pushFragment(companiesCardsFragment)
    }

    fun sendAddMealCardRequest(addMealCardRequestData: AddMealCardRequestData) {
        val addMealCardsServerRequest = AddMealCardServerRequest(addMealCardRequestData, object : OnServerRequestDoneListener<AddMealCardServerRequest, AddMealCardResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: AddMealCardServerRequest, baseResponse: AddMealCardResponse) {
                // A response without a list leaves the user's existing cards unchanged; when there
                // is no user, the list is dropped.
                baseResponse.mealCards?.let {
                    app().userManager.user?.mealCards = it
                }

                // Payment is started after the card list step whether or not a list came back.
                app().mcPaymentManager.sendDoPaymentMealCards(baseResponse.cardId, addMealCardRequestData.typeId)
            }

            override fun onFailure(requestName: String, baseServerRequest: AddMealCardServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
            }
        })
        app().requestManager.addToRequestQueue(addMealCardsServerRequest)
    }

    /**
     * Builds and queues the same request, with the same success handling, as
     * sendAddMealCardRequest.
     */
    fun sendAddMealCardRequestMint(addMealCardRequestData: AddMealCardRequestData){
        val addMealCardsServerRequestMint = AddMealCardServerRequest(addMealCardRequestData, object : OnServerRequestDoneListener<AddMealCardServerRequest, AddMealCardResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: AddMealCardServerRequest, baseResponse: AddMealCardResponse) {
                baseResponse.mealCards?.let {
                    app().userManager.user?.mealCards = it
                }

                app().mcPaymentManager.sendDoPaymentMealCards(baseResponse.cardId, addMealCardRequestData.typeId)
            }

            override fun onFailure(requestName: String, baseServerRequest: AddMealCardServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
            }
        })
        app().requestManager.addToRequestQueue(addMealCardsServerRequestMint)
    }

}
