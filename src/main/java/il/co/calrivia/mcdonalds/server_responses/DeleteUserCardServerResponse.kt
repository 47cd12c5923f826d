/*
 * Parses the server's reply after a saved card is removed, rebuilding three payment-token lists
 * (regular cards, meal cards and PayPal) from their JSON arrays. Each array read falls back to an
 * empty JSONArray and is handed to Parser.createList along with a new PaymentToken instance.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONArray
import org.json.JSONObject

class DeleteUserCardServerResponse : BaseServerRequestResponse() {

    /**
     * The lists start empty and are replaced wholesale on each parse, never merged with earlier
     * contents.
     */
    var savedCardsList: MutableList<PaymentToken> = arrayListOf()

    var savedMealCardsList: MutableList<PaymentToken> = arrayListOf()

    var savedPaypalList: MutableList<PaymentToken> = arrayListOf()

    override fun parseData(response: JSONObject?) {
        savedCardsList = Parser.createList(
            Parser.jsonParse(response,
                "user_cardArr",
                JSONArray()),
            PaymentToken())
        savedMealCardsList = Parser.createList(
            Parser.jsonParse(response,
                "meal_cardsArr",
                JSONArray()),
            PaymentToken())
        savedPaypalList = Parser.createList(Parser.jsonParse(response, "paypal_cardArr", JSONArray()), PaymentToken())
    }
}
