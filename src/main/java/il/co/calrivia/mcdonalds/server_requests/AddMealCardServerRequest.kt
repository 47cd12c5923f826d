/*
 * Sends the addMealsCard call, with a plural request name while the class and data types use
 * MealCard. The options are fixed at RequestOptions(true, false, true), and the caller's listener
 * is passed through unchanged.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.AddMealCardRequestData
import il.co.calrivia.mcdonalds.server_responses.AddMealCardResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import org.json.JSONObject

class AddMealCardServerRequest(addMealCardRequestData: AddMealCardRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<AddMealCardServerRequest, AddMealCardResponse>) : BaseServerRequest("addMealsCard", addMealCardRequestData.getParams(), RequestOptions(true, false, true), onServerRequestDoneListener){
    /**
     * Parses the reply JSON into an AddMealCardResponse, the type the listener is declared to
     * receive.
     */
    override fun buildResponse(jsonObject: JSONObject) = AddMealCardResponse().createResponse(jsonObject)
}
