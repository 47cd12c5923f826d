/*
 * Reads the user's saved payment cards. The user_cardArr array becomes one flat list, and each key
 * of cardsArr becomes a map entry holding its own list of tokens.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetUserCardsServerResponse : BaseServerRequestResponse() {

    /**
     * Entries are added and never cleared, so keys from an earlier parse stay unless a new
     * response repeats them.
     */
    var savedPaymentTokens: HashMap<String, List<PaymentToken>> = HashMap()
    var savedCardsList: List<PaymentToken> = ArrayList()

    override fun parseData(response: JSONObject) {

        val cards = Parser.jsonParse(response, "cardsArr", JSONObject())

        savedCardsList = Parser.createList(Parser.jsonParse(response, "user_cardArr", JSONArray()), PaymentToken()) as List<PaymentToken>

        // Each key of cardsArr maps to an array of tokens.
        for (key in cards.keys()) {
            savedPaymentTokens[key] = Parser.createList(Parser.jsonParse(cards, key, JSONArray()), PaymentToken()) as List<PaymentToken>
        }

    }
}
