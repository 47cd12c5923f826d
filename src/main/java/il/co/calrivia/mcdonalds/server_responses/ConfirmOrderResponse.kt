/*
 * Holds the server's reply to an order confirmation: parseData copies each field out of the JSON
 * reply, passing a fallback per key, and callers read the values through getters because every
 * setter is private. Being Serializable, a parsed instance can be handed on as it is.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse

import java.io.Serializable

import org.json.JSONObject

class ConfirmOrderResponse : BaseServerRequestResponse(), Serializable {

    var status: String? = null
        private set
    var errorMessage: String? = null
        private set
    var message: String? = null
        private set
    var orderIdForServer: String? = ""
        private set
    var timeout: String? = null
        private set
    var orderStatus: String? = null
        private set
    var isTableServiceEnabled = false
        private set

    /**
     * True only when timeout equals "1"; null, empty or any other value gives false.
     */
    val isTimeout: Boolean
        get() = TIMEOUT == this.timeout

    override fun parseData(response: JSONObject?) {

        status = Parser.jsonParse(response, "status", "0")
        errorMessage = Parser.jsonParse(response, "err", "")
        message = Parser.jsonParse(response, "message", "")
        orderIdForServer = Parser.jsonParse(response, "mcdonalds_order_id", "")
        timeout = Parser.jsonParse(response, "timeout", "")
        orderStatus = Parser.jsonParse(response, "order_status", "")
        isTableServiceEnabled = Parser.jsonParse(response, "table_service_enabled", false)!!
    }

    companion object {

        const val TIMEOUT = "1"
        const val serialversionuid = 4870421292026798987L
    }
}
