/*
 * Holds the texts of a dialog and its benefit type, read from JSON with "" passed as each default.
 * The JSON constructor delegates to the empty one, so the null property initializers run first and
 * its assignments are kept.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

class MealCardInfoDialog: Serializable {
    constructor()

    constructor(orderItemAsJsonObject: JSONObject) : this(){
        this.title = Parser.jsonParse(orderItemAsJsonObject, "title", "")
        this.content = Parser.jsonParse(orderItemAsJsonObject, "content", "")
        this.rightBtnText = Parser.jsonParse(orderItemAsJsonObject, "right_btn_text", "")
        this.leftBtnText = Parser.jsonParse(orderItemAsJsonObject, "left_btn_text", "")
        this.benefitType = Parser.jsonParse(orderItemAsJsonObject, "benefit_type", "")
    }

    private var title: String? = null
    private var content: String? = null
    private var rightBtnText: String? = null
    private var leftBtnText: String? = null
    private var benefitType: String? = null


}
