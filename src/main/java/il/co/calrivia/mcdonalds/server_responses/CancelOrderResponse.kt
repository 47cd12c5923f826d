/*
 * Reads the coin balance returned after cancelling an order from mcmoney_balance. It is empty when
 * absent and can be set only inside this class.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.Serializable
import org.json.JSONObject

class CancelOrderResponse : BaseServerRequestResponse(), Serializable {
    var mcCoinsBalance: String = ""
        private set


    override fun parseData(response: JSONObject?) {
        mcCoinsBalance = jsonParse(response, "mcmoney_balance", "")
    }
}
