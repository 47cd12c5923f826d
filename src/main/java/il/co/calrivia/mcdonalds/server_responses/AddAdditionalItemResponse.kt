/*
 * Reads the reply to adding an item: the size choices, the size key chosen for the item, and the
 * updated cart. parseData fills sizeOptions first, then chosenSizeKey from itemArr, then cart from
 * cartArr. Each missing block is given an empty JSON object as the default.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.SizeOption
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import java.io.Serializable
import org.json.JSONObject

class AddAdditionalItemResponse : BaseServerRequestResponse(), Serializable {
    var sizeOptions: MutableList<SizeOption> = ArrayList()
    var cart: Cart? = null
    var chosenSizeKey: Int = 0

    override fun parseData(response: JSONObject?) {
        sizeOptions = parseSizeOptionsArr(Parser.jsonParse(response, "size_optionsArr", JSONObject()))
        val itemArr = Parser.jsonParse(response, "itemArr", JSONObject())
        val cartArr = Parser.jsonParse(response, "cartArr", JSONObject())
        // 0 is the default passed when MEIT_Size is absent.
        chosenSizeKey = Parser.jsonParse(itemArr, "MEIT_Size", 0)
        cart = Cart().createResponse(cartArr) as Cart
    }


    /**
     * Builds one SizeOption for each key whose value parses as a JSON object. Any entry that
     * throws is logged through FileUtils and skipped, so the other entries are kept. The method
     * also resets sizeOptions before filling it.
     */
    private fun parseSizeOptionsArr(jsonObject: JSONObject): MutableList<SizeOption> {
        sizeOptions = ArrayList()
        for (key in jsonObject.keys()) {
            try {
                val jSizeOption = jsonObject.getJSONObject(key)
                sizeOptions.add(SizeOption(jSizeOption))
            } catch (e: Exception) {
                FileUtils.saveException(e, LoggingHelper.getMethodName())
            }
        }
        return sizeOptions
    }
}
