package il.co.calrivia.mcdonalds.data

import androidx.annotation.DrawableRes
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

/**
 * A page of the More screen: a server content page ("content_pagesArr", ordered by sort_order) or
 * a page the app adds itself, told apart by route, with a drawable when it has no image.
 */
class ContentPage : SortResponse() {
    var id: String = ""
    var route: String = ""
    var title: String = ""
    /**
     * Nullable because pages the app adds itself may have no image URL. Their imgDrawableRes is
     * used instead, and 0 there means no resource.
     */
    var image: String? = null
    @DrawableRes
    var imgDrawableRes: Int = 0

    override fun createSortResponse(jsonObject: JSONObject): SortResponse = ContentPage().apply {
        id = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
        route = Parser.jsonParse(jsonObject, "route", Parser.createTempString())
        title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        image = Parser.jsonParse(jsonObject, "image", Parser.createTempString())
        // orderNum is what the sort goes by; a missing sort_order gives 0.
        orderNum = Parser.jsonParse(jsonObject, "sort_order", 0)
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
