/*
 * Extends MenuCategory with sort, image and pickup-channel strings plus a list of strings, all
 * read from JSON through Parser. The no-argument constructor gives the parent an empty JSONObject
 * and leaves every field at its default.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class RecommendedCategory : MenuCategory, Serializable {
    var sort: String = ""

    var image: String = ""

    var PickUpChannel_NA: String = ""

    var meitNumberArr: ArrayList<String> = ArrayList()

    constructor() : super(JSONObject())

    constructor(recommendedCategoryJson: JSONObject) : super(recommendedCategoryJson) {
        // Each string key is read with an empty string passed as its default.
        sort = Parser.jsonParse(recommendedCategoryJson, "sort", "")
        image = Parser.jsonParse(recommendedCategoryJson, "image", "")
        PickUpChannel_NA = Parser.jsonParse(recommendedCategoryJson, "PickUpChannel_NA", "")
        // createList returns an ArrayList; a missing "meit_number_arr" key parses
        // as an empty JSONArray, giving an empty list.
        meitNumberArr = Parser.createList(Parser.jsonParse(recommendedCategoryJson, "meit_number_arr", JSONArray()))
    }
}
