/*
 * Reads the reply to adding a meal card: the new card's id (empty by default), whether SMS
 * validation is needed (false by default), and the card list that createList builds from
 * meal_cardsArr.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.parser.Parser.createList
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AddMealCardResponse : BaseServerRequestResponse() {
    var smsValidation: Boolean = false
    var cardId: String? = null
    var mealCards: ArrayList<MealCard>? = null

    override fun parseData(response: JSONObject?) {
        cardId = jsonParse(response, "card_id", "")
        smsValidation = jsonParse(response, "sms_validation", false)
        mealCards = createList(
            jsonParse(response, "meal_cardsArr", JSONObject()),
            MealCard
        ) as ArrayList<MealCard>
    }
}
