/*
 * Parses the banner the server sends. Each string field takes the value of the JSON key with the
 * same name in snake_case, such as "title_color" into titleColor. createResponse can be called on
 * any instance: it fills and returns a new BannerData and leaves the instance it was called on
 * unchanged.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

/**
 * The banner shown over the main screen. Types "1" and "2" offer an upsale by id; other types
 * open buttonUrl. Colours are colour strings such as "#FFFFFF".
 */
class BannerData : BaseResponse() {
    /**
     * Every field starts as an empty string, so a banner that has not been parsed has blank values
     * rather than nulls.
     */
    var id: String = ""
    var type: String = ""
    var title: String = ""
    var titleColor: String = ""
    var content: String = ""
    var contentColor: String = ""
    var contentImage: String = ""
    var backgroundType: String = ""
    var backgroundColor: String = ""
    var backgroundImage: String = ""
    var buttonContent: String = ""
    var buttonContentColor: String = ""
    var buttonBackgroundColor: String = ""
    var buttonUrl: String = ""

    /**
     * The JSON object may be null here. It is handed unchanged to Parser for each of the fourteen
     * keys, so this method makes no null check of its own.
     */
    override fun createResponse(jsonObject: JSONObject?): BaseResponse = BannerData().apply {
        id = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
        type = Parser.jsonParse(jsonObject, "type", Parser.createTempString())
        title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        titleColor = Parser.jsonParse(jsonObject, "title_color", Parser.createTempString())
        content = Parser.jsonParse(jsonObject, "content", Parser.createTempString())
        contentColor = Parser.jsonParse(jsonObject, "content_color", Parser.createTempString())
        contentImage = Parser.jsonParse(jsonObject, "content_image", Parser.createTempString())
        backgroundType = Parser.jsonParse(jsonObject, "background_type", Parser.createTempString())
        backgroundColor = Parser.jsonParse(jsonObject, "background_color", Parser.createTempString())
        backgroundImage = Parser.jsonParse(jsonObject, "background_image", Parser.createTempString())
        buttonContent = Parser.jsonParse(jsonObject, "button_content", Parser.createTempString())
        buttonContentColor = Parser.jsonParse(jsonObject, "button_content_color", Parser.createTempString())
        buttonBackgroundColor = Parser.jsonParse(jsonObject, "button_background_color", Parser.createTempString())
        buttonUrl = Parser.jsonParse(jsonObject, "button_url", Parser.createTempString())
    }

    companion object {
        /**
         * This value only matters for Java serialization, where it marks the version of this
         * class.
         */
        private const val serialVersionUID = 1L
    }
}
