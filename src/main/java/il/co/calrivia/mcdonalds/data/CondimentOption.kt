/*
 * Describes one selectable option of a condiment: an item id, title, image and extra price parsed
 * from JSON, tagged with the indices of its condiment and bundle. createResponse is called on a
 * prototype that already holds those indices, and the copy constructor duplicates every field.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.interfaces.AdditionalItemOption
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class CondimentOption() : BaseResponse(),
    AdditionalItemOption {


    override var id: String? = null
    override var title: String? = null
    override var imageUrl: String? = null
    override var extraMoney = 0.0

    var condimentIndex = -1
    var bundleIndex = -1

    constructor(condimentIndex: Int, bundleIndex: Int) : this() {
        this.condimentIndex = condimentIndex
        this.bundleIndex = bundleIndex
    }

    constructor(condimentOption: CondimentOption) : this() {
        this.bundleIndex = condimentOption.bundleIndex
        this.condimentIndex = condimentOption.condimentIndex
        this.id = condimentOption.id
        this.title = condimentOption.title
        this.imageUrl = condimentOption.imageUrl
        this.extraMoney = condimentOption.extraMoney
    }

    override fun createResponse(jsonObject: JSONObject): BaseResponse {
        val option = CondimentOption(condimentIndex, bundleIndex)
        option.id = Parser.jsonParse(jsonObject, "item_id", "")
        option.title = Parser.jsonParse(jsonObject, "title", "")
        option.imageUrl = Parser.jsonParse(jsonObject, "image", "")
        // The current 0.0 is passed as the default, and whatever Number comes back is converted to
        // Double.
        option.extraMoney = (Parser.jsonParse(jsonObject, "extra_money", option.extraMoney) as Number).toDouble()
        return option
    }

    override fun equals(other: Any?): Boolean {
        if(other !is CondimentOption)
            return false
        // Equality looks only at id, so lookups such as indexOf in Condiment match options across
        // copies.
        return this.id == other.id
    }

    /**
     * -1 is the value left when no bundle index was given.
     */
    fun isSubCondiment() = this.bundleIndex != -1
}
