/*
 * Holds the result of placing an order: status, message, preparation time, coin balance and
 * accumulation, a table-service flag and two payment links. It is filled either at construction
 * from a URL whose text after "json=" is a JSON object, or through parseData with a JSON object;
 * both paths read the same keys into the same fields. The class is Serializable with a fixed
 * serialVersionUID.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.Serializable
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

class MakeOrderResponse
@JvmOverloads
constructor(url: String = "") : BaseServerRequestResponse(), Serializable {

    var status: String? = null
        private set
    var message: String? = null
        private set
    var orderPreperationTimeSeconds: String? = null
        private set
    var mcmoneyBalance = ""
        private set
    var mcmoneyAccumulationAmount: String? = null
        private set
    var isTableServiceEnabled: Boolean = false
        private set
    var url3ds: String? = null
        private set
    // Unlike the other fields, this one has a public setter.
    var externalPaymentLink: String? = null

    // Both null and empty give false, so the 3-D Secure path applies only when "3ds_url" held
    // text.
    val is3DS: Boolean
        get() = !url3ds.isNullOrEmpty()

    companion object {
        private const val serialVersionUID = 4870421292026798987L
    }

    init {
        // The order result may arrive as JSON appended to the URL after "json="
        try {
            if (url.contains("json=")) {
                // The text after the first "json=" is used as is, with no URL decoding; if it is
                // not valid JSON, JSONObject throws before any field is assigned and the stack
                // trace is printed.
                val json = StringUtils.substringAfter(url, "json=")
                val jsonObject = JSONObject(json)
                status = Parser.jsonParse(jsonObject, "status", "")
                message = Parser.jsonParse(jsonObject, "message_txt", "")
                orderPreperationTimeSeconds = Parser.jsonParse(jsonObject, "seconds", "")
                mcmoneyBalance = Parser.jsonParse(jsonObject, "mcmoney_balance", "")
                mcmoneyAccumulationAmount = Parser.jsonParse(jsonObject, "mcmoney_accumulation_amount", "")
                isTableServiceEnabled = Parser.jsonParse(jsonObject, "table_service_enabled", false)
                url3ds = Parser.jsonParse(jsonObject, "3ds_url", "")
                externalPaymentLink = Parser.jsonParse(jsonObject, "external_payment_link", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun parseData(response: JSONObject) {
        status = Parser.jsonParse(response, "status", "")
        message = Parser.jsonParse(response, "message_txt", "")
        orderPreperationTimeSeconds = Parser.jsonParse(response, "seconds", "")
        mcmoneyBalance = Parser.jsonParse(response, "mcmoney_balance", "")
        mcmoneyAccumulationAmount = Parser.jsonParse(response, "mcmoney_accumulation_amount", "")
        isTableServiceEnabled = Parser.jsonParse(response, "table_service_enabled", false)
        url3ds = Parser.jsonParse(response, "3ds_url", "")
        externalPaymentLink = Parser.jsonParse(response, "external_payment_link", "")
    }
}
