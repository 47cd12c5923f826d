/*
 * Puts an order id and a guess id into a new parameter map, sending the guess under the key
 * user_guess rather than under its property name.
 */
package il.co.calrivia.mcdonalds.server_request_data

class StartTriviaGameRequestData
    (val orderId: String = "",
     val guessId: String = "") : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val requestParams = HashMap<String, String>()

        requestParams["order_id"] = orderId
        requestParams["user_guess"] = guessId

        return requestParams
    }
}
