/*
 * Holds a note's id, text and color. The JSON constructor fills all three, while the empty
 * constructor keeps the field defaults.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import java.io.Serializable
import org.json.JSONObject

class McDonaldsMoneyItemNote: Serializable {
    val DEFAULT_COLOR = "#FFFFFF"
    var id: String? = ""
    var text: String? = ""
    var color: String? = DEFAULT_COLOR

    constructor()
    constructor(jsonObject: JSONObject?) {
        id = jsonParse(jsonObject,"id", createTempString())
        text = jsonParse(jsonObject, "text", createTempString())
        color = jsonParse(jsonObject, "color", createTempString())
        color = jsonParse(jsonObject, "color", DEFAULT_COLOR)
        // An empty color string falls back to DEFAULT_COLOR, so a parsed "" still ends up as
        // #FFFFFF.
        if (color!!.isEmpty()) color = DEFAULT_COLOR
    }

}
