/*
 * Models a home-page banner entry parsed from server JSON and shown by the main fragment's
 * adapter. createSortResponse works as a factory: it ignores the receiver's own fields and returns
 * a new instance filled from the object's keys. createHomePageSale builds an image-only entry from
 * a URL without any JSON.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign
import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class HomePageSale : SortResponse() , MainFragmentNewDesign.MainFragmentAdapterItem {
    var sortOrder = 0
    var type = 0
    var title = ""
    var image = ""
    var imageNewDesign = ""
    var link = ""

    /**
     * Codes are set explicitly and not in declaration order, so match on type, never on ordinal;
     * IMAGE is 3.
     */
    enum class ItemType(val type: Int) {
        REGULAR_ITEM(2), ITEM_GROUP(1), IMAGE(3), WEB_VIEW(4), DEEP_LINK(5)
    }

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val tempType = 0
        val homePageSale = HomePageSale()
        homePageSale.title = jsonParse(jsonObject, "title", createTempString())
        homePageSale.type = jsonParse(jsonObject, "type", tempType)
        homePageSale.image = jsonParse(jsonObject, "image", createTempString())
        homePageSale.imageNewDesign = jsonParse(jsonObject, "image_new_design", createTempString())
        homePageSale.link = jsonParse(jsonObject, "link", createTempString())
        homePageSale.sortOrder = jsonParse(jsonObject, "sort_order", tempType)
        return homePageSale
    }

    /**
     * Every instance reports the banner view type, whatever its type field holds.
     */
    override fun getItemViewType(): Int {
        return MainFragmentNewDesign.MainFragmentAdapterItem.MainFragmentItemDataEnum.BANNER_ITEM.type
    }

    companion object {
        fun createHomePageSale(url: String?): HomePageSale {
            val homePageSale = HomePageSale()
            // A null url becomes the text "null" here, because toString on a nullable receiver
            // does not throw.
            homePageSale.imageNewDesign = url.toString()
            homePageSale.type = ItemType.IMAGE.type
            return homePageSale
        }
    }
}
