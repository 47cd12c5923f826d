/*
 * Holds one gift card's code, balance, load amount and expiration date as strings.
 * createSortResponse reads these from a JSON object into a new MintGiftCard, leaving the receiver
 * untouched, and assigns all four lateinit fields.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class MintGiftCard : SortResponse() {

    lateinit var code: String
    lateinit var balance: String
    lateinit var loadAmount: String
    lateinit var expirationDate: String

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        return MintGiftCard().apply {
            code = Parser.jsonParse(jsonObject, "code", "")
            balance = Parser.jsonParse(jsonObject, "balance", "")
            loadAmount = Parser.jsonParse(jsonObject, "load_amount", "")
            expirationDate = Parser.jsonParse(jsonObject, "expiration_date", "")
        }
    }

}
