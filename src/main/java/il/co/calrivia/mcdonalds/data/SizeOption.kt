/*
 * Describes one size choice for an item, with price, labels and images, built from a JSON object
 * or left at defaults, and ordered by sortOrder.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

class SizeOption(): Serializable, Comparable<SizeOption> {
    var price: Double = 0.0
    var size: String? = null
    var sizeKey = 0
    var title: String? = null
    var subTitle: String? = null
    var imageUrl: String? = null
    var sortOrder: Int = 0
    var selectedImageUrl: String? = null
    var currency: String? = null

    /**
     * Each field reads its key through Parser.jsonParse with a fallback; numeric results are cast
     * to Number before conversion.
     */
    constructor(sizeOptionsJsonOption: JSONObject) : this() {
        price = (Parser.jsonParse(sizeOptionsJsonOption, "price", price) as Number).toDouble()
        size = Parser.jsonParse(sizeOptionsJsonOption, "size", "")
        sizeKey = (Parser.jsonParse(sizeOptionsJsonOption, "size_key", 0) as Number).toInt()
        title = Parser.jsonParse(sizeOptionsJsonOption, "title", "")
        subTitle = Parser.jsonParse(sizeOptionsJsonOption, "sub_title", "")
        imageUrl = Parser.jsonParse(sizeOptionsJsonOption, "image", "")
        // A missing sort_order gives -1, which sorts ahead of any zero or positive order.
        sortOrder = (Parser.jsonParse(sizeOptionsJsonOption, "sort_order", -1) as Number).toInt()
        selectedImageUrl =
            Parser.jsonParse(sizeOptionsJsonOption, "image_selected", "")
        currency = Parser.jsonParse(sizeOptionsJsonOption, "currency", "")
    }

    /**
     * Ascending by sortOrder: for example, 2 - 5 = -3 places order 2 before 5.
     */
    override fun compareTo(other: SizeOption): Int {
        return sortOrder - other.sortOrder
    }
}
