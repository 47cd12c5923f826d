/*
 * Parses one size option of a product from a server JSON object into a Serializable SortResponse.
 * createSortResponse builds and returns a new OptionSize, and leaves the receiver untouched.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.SortResponse
import java.io.Serializable
import org.json.JSONObject

class OptionSize : SortResponse(), Serializable {

    var size: Int = 0
    var pickupChannel: Int = 0
    var price: Double = 0.toDouble()
    var sort: Int = 0
    var weightType: String = ""
    var pricePer100: String = ""

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val optionSize = OptionSize()
        // The server's size_sort value goes to the base class through setOrderNum, not to the
        // local sort field, which this parse leaves at 0.
        optionSize.setOrderNum(jsonParse(jsonObject, "size_sort", 0))
        optionSize.size = jsonParse(jsonObject, "size", 0)
        optionSize.pickupChannel = jsonParse(jsonObject, "PickUpChannel_NA", 0)
        optionSize.price = jsonParse(jsonObject, "price", 0.toDouble())
        optionSize.weightType = jsonParse(jsonObject, "weight_type", createTempString())
        optionSize.pricePer100 = jsonParse(jsonObject, "price_per_100", createTempString())

        return optionSize
    }
}
