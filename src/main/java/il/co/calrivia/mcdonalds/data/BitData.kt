/*
 * Holds a payment id and an application link read from JSON, each with Parser.createTempString()
 * as default.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

class BitData (data: JSONObject): Serializable {
    val paymentId = Parser.jsonParse(data, "payment_id", Parser.createTempString())
    val applicationLink = Parser.jsonParse(data, "application_link", Parser.createTempString())
}
