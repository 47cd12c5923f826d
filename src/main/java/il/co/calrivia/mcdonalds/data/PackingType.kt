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

    /**
     * Leaves every lateinit field unset; reading one before assignment throws, and compareTo needs
     * sortOrder.
     */
    constructor(){}

    constructor(jsonPackingDetail: JSONObject){
        this.id = jsonParse(jsonPackingDetail, "id", createTempString()) as String
        this.title = jsonParse(jsonPackingDetail, "title", createTempString()) as String
        this.subtitle = jsonParse(jsonPackingDetail, "sub_title", createTempString()) as String
        this.imageUrl = jsonParse(jsonPackingDetail, "image", createTempString()) as String
        this.imageUrlOff = jsonParse(jsonPackingDetail, "image_off", createTempString()) as String
        this.sortOrder = jsonParse(jsonPackingDetail, "sort_order", createTempString()) as String
    }

    /**
     * Compares sort_order numerically, so "10" sorts after "9"; a missing or non-numeric value
     * throws NumberFormatException.
     */
    override fun compareTo(other: PackingType): Int {
        return this.sortOrder.toInt().compareTo(other.sortOrder.toInt())
    }
}
