/*
 * Holds the merchant, gateway and card settings needed to set up Google Pay, read from a nested
 * JSON configuration.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The no-argument constructor leaves every lateinit field unset, so reading one before it is
 * assigned throws UninitializedPropertyAccessException.
 */
class GooglePaySetupInformation() : Serializable {
    lateinit var merchantName: String
    lateinit var merchantId: String
    lateinit var environment: String
    lateinit var gatewayName: String
    lateinit var gatewayMerchantId: String
    lateinit var allowedAuthMethods: List<String>
    lateinit var allowedCardMethods: List<String>
    constructor(jsonObject: JSONObject): this() {
        merchantName = Parser.jsonParse(jsonObject, "businessName", "")
        merchantId = Parser.jsonParse(jsonObject, "merchantId", "")
        environment = Parser.jsonParse(jsonObject, "environment", "")
        // Gateway values come from tokenizationSpecification.parameters and the card lists from
        // baseCardPaymentMethod.parameters. Each level passes an empty object or array as the
        // fallback for a missing key.
        gatewayName = Parser.jsonParse(Parser.jsonParse(Parser.jsonParse(jsonObject, "tokenizationSpecification", JSONObject()), "parameters", JSONObject()), "gateway", "")
        gatewayMerchantId = Parser.jsonParse(Parser.jsonParse(Parser.jsonParse(jsonObject, "tokenizationSpecification", JSONObject()), "parameters", JSONObject()), "gatewayMerchantId", "")
        allowedAuthMethods = Parser.createList(Parser.jsonParse(Parser.jsonParse(Parser.jsonParse(jsonObject, "baseCardPaymentMethod", JSONObject()), "parameters", JSONObject()), "allowedAuthMethods", JSONArray()))
        // The card list is read from the allowedCardNetworks key.
        allowedCardMethods = Parser.createList(Parser.jsonParse(Parser.jsonParse(Parser.jsonParse(jsonObject, "baseCardPaymentMethod", JSONObject()), "parameters", JSONObject()), "allowedCardNetworks", JSONArray()))
    }
}
