/*
 * Parses the reply to editing a user's card. It keeps the refreshed payment token list and copies
 * the meal card list onto the signed-in user.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class EditUserCardResponse : BaseServerRequestResponse() {

    /**
     * Because this is lateinit, reading it before parseData has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var updatedPaymentTokenList : List<PaymentToken>
    var mealCards : List<PaymentToken>? = null

    override fun parseData(response: JSONObject?) {
        updatedPaymentTokenList = Parser.createList(Parser.jsonParse(response, "itemsArr", JSONArray()), PaymentToken()) as List<PaymentToken>
        val mealCards = Parser.createList(Parser.jsonParse(response, "meal_cardsArr", JSONArray()), PaymentToken()) as List<PaymentToken>
        // Because of the safe call, nothing is stored when no user is set.
        McApplication.app.userManager.user?.savedMealCardsList = mealCards
    }
}
