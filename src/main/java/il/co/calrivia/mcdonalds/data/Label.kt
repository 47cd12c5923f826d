/*
 * Holds one product label, with every property read once from the JSON object passed to the
 * constructor.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import java.io.Serializable
import org.json.JSONObject

class Label(json: JSONObject) : Serializable {

    companion object{
        /**
         * Each constant is a distinct bit. A bitwise value of 5, for example, carries bits 1 and
         * 4, the new and spicy flags.
         */
        const val LABEL_TYPE_NEW_BITWISE = 1
        const val LABEL_TYPE_RECOMMENDED_BITWISE = 2
        const val LABEL_TYPE_SPICY_BITWISE = 4
        const val LABEL_TYPE_EXTRA_SPICY_BITWISE = 8
    }

    var id: String = jsonParse(json, "id", createTempString())
    var title: String = jsonParse(json, "title", createTempString())
    var bitwise: Int = jsonParse(json, "bitwise",0)
    var image: String = jsonParse(json, "image", createTempString())
    var orderNum: Int = jsonParse(json, "order_num",0)
}
