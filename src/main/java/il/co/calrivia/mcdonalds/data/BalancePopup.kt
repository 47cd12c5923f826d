/*
 * Carries a balance popup's title, top and bottom content and button text, each read from a JSON
 * object with Parser.createTempString() passed as the default.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

class BalancePopup(balancePopupJson: JSONObject): Serializable {

    var title: String = Parser.jsonParse(balancePopupJson, "title", Parser.createTempString())
    var topContent: String = Parser.jsonParse(balancePopupJson, "top_content", Parser.createTempString())
    var bottomContent: String = Parser.jsonParse(balancePopupJson, "bottom_content", Parser.createTempString())
    var buttonText: String = Parser.jsonParse(balancePopupJson, "button_text", Parser.createTempString())

}
