/*
 * Holds one packing choice read from a JSON object, sortable by its server sort order. The JSON
 * constructor fills every lateinit field and the empty one fills none, so reading a field or
 * sorting on an empty-built instance throws.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import java.io.Serializable
import org.json.JSONObject

class PackingType : Comparable<PackingType>, Serializable {

    lateinit var id: String
    lateinit var title: String
    lateinit var subtitle: String
    lateinit var imageUrl: String
    lateinit var imageUrlOff: String
    private lateinit var sortOrder: String
    var isSelected: Boolean = false

    constructor(){}

    constructor(jsonPackingDetail: JSONObject){
        this.id = jsonParse(jsonPackingDetail, "id", createTempString())
        this.title = jsonParse(jsonPackingDetail, "title", createTempString())
        this.subtitle = jsonParse(jsonPackingDetail, "sub_title", createTempString())
        this.imageUrl = jsonParse(jsonPackingDetail, "image", createTempString())
        this.imageUrlOff = jsonParse(jsonPackingDetail, "image_off", createTempString())
        this.sortOrder = jsonParse(jsonPackingDetail, "sort_order", createTempString())
    }

    /**
     * Compares sort_order numerically, so "2" sorts before "10". A value that is not an integer
     * string makes toInt throw NumberFormatException.
     */
    override fun compareTo(other: PackingType): Int {
        return this.sortOrder.toInt().compareTo(other.sortOrder.toInt())
    }
}
