/*
 * Holds a delivery tip option, either parsed from JSON by createSortResponse or built by hand from
 * an amount.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class DeliveryTip : SortResponse {

    var title: String? = null
    var icon: String? = null
    var amount: Int = 0
    var isInput: Boolean = false

    constructor() : super()

    /**
     * Builds a tip from a typed amount: idNum is set to -1 and isInput to true, while parsed tips
     * keep isInput false.
     */
    constructor(amount: Int) : this() {
        this.amount = amount
        this.idNum = -1
        this.isInput = true
    }


    override fun createSortResponse(jsonObject: JSONObject): SortResponse = DeliveryTip().apply {
        title = jsonParse(jsonObject, "title", "")
        icon = jsonParse(jsonObject, "icon", "")
        amount = jsonParse(jsonObject,  "amount", 0)
    }
}
