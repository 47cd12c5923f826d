/*
 * Reads one JSON object into a serializable pair of an item number and a price, both filled once
 * in the init block through Parser.jsonParse.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

class McmoneyLinkedItem(jsonObject: JSONObject) : Serializable {

    var meitNumber: String = ""
    var mcmoneyPrice: Double = 0.0

    init {
        meitNumber = Parser.jsonParse(jsonObject, "mcmoney_item_meit_number", Parser.createTempString())
        mcmoneyPrice = Parser.jsonParse(jsonObject, "mcmoney_price", mcmoneyPrice)
    }

}
