/*
 * Builds a sorted list of PackingType from a JSON object whose values each describe one option. It
 * can be filled either by parseData or by the secondary constructor, and both go through
 * getPackingTypeOptions.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.PackingType
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import org.json.JSONObject

class GetPackingOptionsResponse()
    : BaseServerRequestResponse(), Serializable {

    lateinit var packingTypeList: List<PackingType>

    override fun parseData(response: JSONObject) {
        getPackingTypeOptions(response)
    }

    /**
     * Lets a PackingType list be built straight from an object without going through the parseData
     * flow.
     */
    constructor(jsonObject: JSONObject) : this() {
        getPackingTypeOptions(jsonObject)
    }

    private fun getPackingTypeOptions(response: JSONObject) {
        packingTypeList = ArrayList()
        // When "itemsArr" is absent, the reply object itself serves as the source of options.
        val interJson = Parser.jsonParse<JSONObject>(response, "itemsArr", response)

        interJson?.keys()?.forEach {
            val subInterJson = Parser.jsonParse(interJson, it, JSONObject())
            (packingTypeList as ArrayList<PackingType>).add(PackingType(subInterJson))
        }

        // Sorting uses PackingType's natural ordering, whatever order the keys came in.
        Collections.sort(packingTypeList)
    }
}
